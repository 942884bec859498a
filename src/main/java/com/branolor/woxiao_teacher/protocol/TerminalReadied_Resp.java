/*
 * Parses a terminal-ready response: reads the packet header, then takes the status from the byte
 * immediately after it.
 */
package com.branolor.woxiao_teacher.protocol;

public class TerminalReadied_Resp
{
    public PacketHead head;
    private int status;

    public TerminalReadied_Resp(byte[] bytes)
    {
        //包头
        this.head = new PacketHead(bytes);
        this.status = bytes[this.head.getBaseLength()];
    }

    public int getStatus() {
        return status;
    }
}
