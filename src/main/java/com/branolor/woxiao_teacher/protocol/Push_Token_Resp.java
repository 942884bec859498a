/*
 * Reads a push token reply's status, the signed byte right after the 12-byte header.
 */
package com.branolor.woxiao_teacher.protocol;

public class Push_Token_Resp {
    public PacketHead head;
    private int status;

    public Push_Token_Resp(byte[]bytes){
        this.head=new PacketHead(bytes);
        this.status=bytes[this.head.getBaseLength()];
    }

    public int getStatus() {
        return status;
    }
}
