package com.branolor.woxiao_teacher.protocol;

/**
 * Log-out reply or forced log-out, command 0x0C. Body: status 1, 13 bytes in all.
 */
public class Exit_Resp {
    public PacketHead head;
    private int status;

    public Exit_Resp(byte[] bytes){
        this.head=new PacketHead(bytes);
        this.status=bytes[this.head.getBaseLength()];
    }

    public int getStatus() {
        return status;
    }
}
