/*
 * Parses the reply to a family notice. Only one status byte is read, right after the 12-byte
 * header; msg_ID is not read from the packet and stays 0 unless set.
 */
package com.branolor.woxiao_teacher.protocol;

public class Notice_TeacherToFamily_Resp {
    public PacketHead head;
    private long msg_ID;
    private int status;


    public Notice_TeacherToFamily_Resp(byte[] bytes)
    {
        int offset=0;
        this.head=new PacketHead(bytes);
        offset+=this.head.getBaseLength();
        // Java bytes are signed, so a status byte of 0x80 or above becomes a negative int.
        this.status=bytes[offset];
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }
}
