/*
 * Parses a delivered homework packet in its constructor by walking one offset through the body in
 * field order, and each field's position depends on the lengths of those before it, so the reads
 * must stay in this order. The getters then return the decoded values, and the raw message-ID
 * bytes are kept so they can be echoed back in a HomeWork_Resp.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * Homework delivered to this user, command 0x17. Body: message ID 8, msg_Fmt 1, sender ID 4,
 * school name 40 (msg_Fmt charset), section ID 4, course ID 4, student name 40 (msg_Fmt charset),
 * message length 4 and message (msg_Fmt charset), date 17 (ASCII "yyyyMMdd HH:mm:ss"), reserve 8.
 * Packet length is 142 plus the message bytes.
 */
public class HomeWork {
    public PacketHead head;
    private int sequenceID;
    private long msg_ID;
    /**
     * A verbatim copy of the 8 ID bytes, so HomeWork_Resp echoes exactly what arrived, whatever
     * bytes2Long makes of them.
     */
    private byte[] msgIDBytes=new byte[8];
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    private int send_UserID;
    private String schoolName;
    private int sectID;
    private int courseID;
    private String studName;
    private String MSG;
    private String sDate;
    private String reserve;

    public HomeWork(byte[] bytes){
        int offset=0;
        this.head=new PacketHead(bytes);
        // Copied out of the head so it can be passed as the sequence of the matching
        // HomeWork_Resp.
        sequenceID=this.head.getSequenceID();
        offset+=this.head.getBaseLength();
        this.msg_ID=BitConverter.bytes2Long(bytes,offset);
        // Both the long and the raw copy come from the same offset, before it advances.
        System.arraycopy(bytes,offset,msgIDBytes,0,8);
        offset+=8;
        // Decoded before any text, because the school name, the student name and the message all
        // use its charset.
        this.msg_Fmt=MsgFMTdeclare.MessageFormate.getMessageFormate(bytes[offset]);
        offset+=1;
        this.send_UserID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.schoolName=new String(bytes,offset,40,this.msg_Fmt.getCharset()).trim();
        offset+=40;
        this.sectID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.courseID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.studName=new String(bytes,offset,40,this.msg_Fmt.getCharset()).trim();
        offset+=40;
        // With a 30-byte message, the date starts at 12+8+1+4+40+4+4+40+4+30 = 147 and the reserve
        // at 164, for a packet of 172 = 142 + 30.
        int msgLength=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.MSG=new String(bytes,offset,msgLength,this.msg_Fmt.getCharset()).trim();
        offset+=msgLength;
        // No charset is passed, so the date and the reserve use the platform default, unlike the
        // message fields; trim strips their padding.
        this.sDate=new String(bytes,offset,17).trim();
        offset+=17;
        this.reserve=new String(bytes,offset,8).trim();
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public byte[] getMsgIDBytes() {
        return msgIDBytes;
    }

    public int getSend_UserID() {
        return send_UserID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getSectID() {
        return sectID;
    }

    public int getCourseID() {
        return courseID;
    }

    public String getStudName() {
        return studName;
    }

    public String getMSG() {
        return MSG;
    }

    public String getsDate() {
        return sDate;
    }
}
