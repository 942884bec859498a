package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Reply to a delivered homework, command 0x18. Body: the 8 message-ID bytes as received and a
 * 1-byte result (0 stored or duplicate, 1 not stored), 21 bytes in all.
 */
public class HomeWork_Resp {
    public PacketHead head;
    private int result;
    private byte[] msgIDBytes=new byte[8];

    public HomeWork_Resp(byte[] msgIDBytes,int result,int sequence){
        this.msgIDBytes=msgIDBytes;
        this.result=result;
        this.head=new PacketHead(9,0x18,sequence);
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.msgIDBytes,8);
        bytesConcat.Concat(new byte[]{(byte)this.result},1);
        return bytesConcat.getBytes();
    }
}
