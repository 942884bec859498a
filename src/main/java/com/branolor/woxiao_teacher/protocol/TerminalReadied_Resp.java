package com.branolor.woxiao_teacher.protocol;

public class TerminalReadied_Resp
{
    public PacketHead head;
    private int status;

    public TerminalReadied_Resp(byte[] bodyBuffer)
    {
        //包头
        this.head = new PacketHead(bodyBuffer);
        this.status = bodyBuffer[this.head.getBaseLength()];
    }

    public int getStatus() {
        return status;
    }
}
