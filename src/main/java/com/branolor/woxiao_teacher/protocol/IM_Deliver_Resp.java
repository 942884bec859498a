package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Reply to a delivered chat message, command 0x10. Body: the 8 message-ID bytes as received and a
 * 1-byte result (0 stored or duplicate, 1 sender unknown and message dropped), 21 bytes in all.
 */
public class IM_Deliver_Resp {
    public PacketHead head;
    private int result;
    private byte[] msgIDBytes=new byte[8];

    public IM_Deliver_Resp(byte[] msgIDBytes,int result,int sequence){
        this.msgIDBytes=msgIDBytes;
        this.result=result;
        this.head=new PacketHead(9,0x10,sequence);
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.msgIDBytes,8);
        bytesConcat.Concat(new byte[]{(byte)this.result},1);
        return bytesConcat.getBytes();
    }
}
