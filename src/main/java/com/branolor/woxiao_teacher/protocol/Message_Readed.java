package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Tells the server a message was read, command 0x43. Body: message ID 8 and target type 1, 21
 * bytes in all. No reply.
 */
public class Message_Readed {
    public PacketHead head;
    private long msg_ID;
    private int targetType;

    public Message_Readed(long msg_ID,int targetType,int sequence){
        this.msg_ID=msg_ID;
        this.targetType=targetType;
        this.head=new PacketHead(9,0x43,sequence);
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(BitConverter.long2Bytes(this.msg_ID),8);
        bytesConcat.Concat(new byte[]{(byte)this.targetType},1);
        return bytesConcat.getBytes();
    }
}
