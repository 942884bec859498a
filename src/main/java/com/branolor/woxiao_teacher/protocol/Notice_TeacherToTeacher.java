/*
 * Serializes a teacher-to-teacher notice as a 0x3E command packet. Its layout matches the family
 * notice except for a 1-byte send mode after the sender name and a length-prefixed target ID
 * string in place of the range. Non-null, non-empty image IDs select the layout with the
 * "10000000" flag, the image list and a trailing reserve; otherwise the reserve follows the
 * 17-byte date slot. getBytes rebuilds head on every call with the next value from Sequence, so
 * each serialization uses up a sequence number.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class Notice_TeacherToTeacher {
    public PacketHead head;
    private String session_Key;
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    private int send_UserID;
    private String send_UserName;
    private int send_Mode;
    private String send_TargetIDs;
    private String msg;
    private String sdate;
    private String reserve;
    private String imageIDs;
    /**
     * Leaves imageIDs null, which getBytes treats as having no images.
     */
    public Notice_TeacherToTeacher(String session_Key,MsgFMTdeclare.MessageFormate msg_Fmt,int send_UserID,String send_UserName,int send_Mode,String send_TargetIDs,String msg,String sdate,String reserve){
        this.session_Key=session_Key;
        this.msg_Fmt=msg_Fmt;
        this.send_UserID=send_UserID;
        this.send_UserName=send_UserName;
        this.send_Mode=send_Mode;
        this.send_TargetIDs=send_TargetIDs;
        this.msg=msg;
        this.sdate= sdate;
        this.reserve = reserve;
    }

    public  Notice_TeacherToTeacher (String session_Key,MsgFMTdeclare.MessageFormate msg_Fmt,int send_UserID,String send_UserName,int send_Mode,String send_TargetIDs,String msg,String sdate,String imageIDs,String reserve){
        this.session_Key=session_Key;
        this.msg_Fmt=msg_Fmt;
        this.send_UserID=send_UserID;
        this.send_UserName=send_UserName;
        this.send_Mode=send_Mode;
        this.send_TargetIDs=send_TargetIDs;
        this.msg=msg;
        this.sdate= sdate;
        this.reserve = reserve;
        this.imageIDs=imageIDs;
    }

    public byte[] getBytes(){
        // A null or empty imageIDs both fall through to the plain layout below.
        if (imageIDs != null && !"".equals(imageIDs)){
            byte[] msgBytes = this.msg.getBytes(this.msg_Fmt.getCharset());
            byte[] imageIDsBytes = this.imageIDs.getBytes(this.msg_Fmt.getCharset());
            // The length adds up the slots in write order: 36 key, 1 format, 4 sender ID, 40 name,
            // 1 mode, 4 plus the target IDs, 4 plus the message, 17 date, 8 flag, 4 plus the
            // images, 8 reserve.
            this.head = new PacketHead(36 + 1 + 4 + 40 + 1 + 4 + this.send_TargetIDs.length()+ 4 + msgBytes.length + 17 + 8 + 4 + imageIDsBytes.length + 8, 0x3E, Sequence.getOne());
            BytesConcat bytesConcat = new BytesConcat(this.head.getPacketLength());
            bytesConcat.Concat(this.head.getBytes(), this.head.getBaseLength());
            bytesConcat.Concat(this.session_Key.getBytes(), 36);
            bytesConcat.Concat(new byte[]{(byte) this.msg_Fmt.getValue()}, 1);
            bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID), 4);
            bytesConcat.Concat(this.send_UserName.getBytes(this.msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            // Only the low 8 bits of send_Mode fit this one-byte slot.
            bytesConcat.Concat(new byte[]{(byte) this.send_Mode}, 1);
            bytesConcat.Concat(BitConverter.int2Bytes(this.send_TargetIDs.length()), 4);
            // The prefix counts characters while these bytes use the default charset, so they
            // match only when each target ID character encodes to a single byte.
            bytesConcat.Concat(this.send_TargetIDs.getBytes(), this.send_TargetIDs.length());
            bytesConcat.Concat(BitConverter.int2Bytes(msgBytes.length),4);
            bytesConcat.Concat(msgBytes,msgBytes.length);
            // The 17-byte date slot is left zero whatever sdate holds.
            bytesConcat.Concat(new byte[17], 17);
            bytesConcat.Concat("10000000".getBytes(),8);
            bytesConcat.Concat(BitConverter.int2Bytes(imageIDsBytes.length),4);
            bytesConcat.Concat(imageIDsBytes,imageIDsBytes.length);
            // An empty reserve is sent as 8 zero bytes, anything else as its ASCII bytes.
            bytesConcat.Concat("".equals(this.reserve) ? new byte[8] : this.reserve.getBytes(MessageFormate.ASCII.getCharset()), 8);
            return bytesConcat.getBytes();
        }

        byte[] msgBytes = this.msg.getBytes(this.msg_Fmt.getCharset());
        // For example, target IDs "12,34" (5 characters) and a 6-byte message give a body of
        // 36+1+4+40+1+4+5+4+6+17+8 = 126 bytes, or 138 bytes with the header.
        this.head = new PacketHead(36 + 1 + 4 + 40 + 1 + 4 + this.send_TargetIDs.length()+ 4 + msgBytes.length + 17 + 8, 0x3E, Sequence.getOne());
        BytesConcat bytesConcat = new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(), this.head.getBaseLength());
        // The session key is encoded with the platform default charset into its 36-byte slot.
        bytesConcat.Concat(this.session_Key.getBytes(), 36);
        bytesConcat.Concat(new byte[]{(byte) this.msg_Fmt.getValue()}, 1);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID), 4);
        bytesConcat.Concat(this.send_UserName.getBytes(this.msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
        bytesConcat.Concat(new byte[]{(byte) this.send_Mode}, 1);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_TargetIDs.length()), 4);
        bytesConcat.Concat(this.send_TargetIDs.getBytes(), this.send_TargetIDs.length());
        bytesConcat.Concat(BitConverter.int2Bytes(msgBytes.length),4);
        bytesConcat.Concat(msgBytes,msgBytes.length);
        bytesConcat.Concat(new byte[17], 17);
        bytesConcat.Concat("".equals(this.reserve) ? new byte[8] : this.reserve.getBytes(MessageFormate.ASCII.getCharset()), 8);
        return bytesConcat.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public MessageFormate getMsg_Fmt() {
        return msg_Fmt;
    }

    public void setMsg_Fmt(MessageFormate msg_Fmt) {
        this.msg_Fmt = msg_Fmt;
    }

    public int getSend_UserID() {
        return send_UserID;
    }

    public void setSend_UserID(int send_UserID) {
        this.send_UserID = send_UserID;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
    }

    public int getSend_Mode() {
        return send_Mode;
    }

    public void setSend_Mode(int send_Mode) {
        this.send_Mode = send_Mode;
    }

    public String getSend_TargetIDs() {
        return send_TargetIDs;
    }

    public void setSend_TargetIDs(String send_TargetIDs) {
        this.send_TargetIDs = send_TargetIDs;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(String imageIDs) {
        this.imageIDs = imageIDs;
    }
}
