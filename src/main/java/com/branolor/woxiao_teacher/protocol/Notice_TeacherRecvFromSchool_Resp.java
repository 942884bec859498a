/*
 * Builds the 0x41 acknowledgement for a received school notice: the 12-byte header, the 8 raw
 * message ID bytes, then one status byte.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

public class Notice_TeacherRecvFromSchool_Resp {
    public PacketHead head;
    private int status;

    private long msg_ID;
    private byte[] msgIDBytes=new byte[8];

    /**
     * The caller supplies the sequence rather than drawing one from Sequence, so the reply can
     * carry the ID of the packet it answers; msgIDBytes is stored as given, not copied.
     */
    public Notice_TeacherRecvFromSchool_Resp(byte[] msgIDBytes,int status,int sequence)
    {
        this.msgIDBytes=msgIDBytes;
        this.status=status;
        this.head=new PacketHead(21,0x41,sequence);
    }


    public byte[] getBytes()
    {
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(head.getBytes(),head.getBaseLength());
        bytesConcat.Concat(this.msgIDBytes,8);
        // Only the low 8 bits of status are written.
        bytesConcat.Concat(new byte[]{(byte)status},1);
        return bytesConcat.getBytes();
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
