package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Log out, command 0x0B. The body is only the 36-byte ASCII session key, so the packet is 48
 * bytes.
 */
public class Exit {
    public PacketHead head;
    private String session_Key;

    public Exit(String session_Key){
        this.session_Key=session_Key;
        this.head=new PacketHead(36,0x0B,Sequence.getOne());
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        return bytesConcat.getBytes();
    }
}
