package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;

/**
 * Resume reply, command 0x04. Body: status 1 (0 = success) and the session key 36 (ASCII), 49
 * bytes in all.
 */
public class Connect_Resp {
    public PacketHead head;
    private int status;
    private String session_Key;

    public Connect_Resp(byte[] bytes){
        this.head=new PacketHead(bytes);
        this.status=bytes[this.head.getBaseLength()];
        this.session_Key=new String(bytes,this.head.getBaseLength()+1,36,MessageFormate.ASCII.getCharset()).trim();
    }

    public int getStatus() {
        return status;
    }

    public String getSession_Key() {
        return session_Key;
    }
}
