package com.branolor.woxiao_teacher.protocol;

/**
 * Reply to a homework send, command 0x1A. Body: status 1 (0 = sent), 13 bytes in all.
 */
public class HomeWrok_TeacherToFamily_Resp {
    public PacketHead head;
    private int status;

    public HomeWrok_TeacherToFamily_Resp(byte[] bytes){
        this.head=new PacketHead(bytes);
        this.status=bytes[this.head.getBaseLength()];
    }

    public int getStatus() {
        return status;
    }
}
