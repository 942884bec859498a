/*
 * Serializes a teacher's notice to families as a 0x1B command packet. The two constructors differ
 * only in whether image IDs are set, and getBytes picks the layout from that. With non-empty image
 * IDs it writes the "10000000" flag, a length-prefixed image ID string and then the reserve after
 * the date slot; otherwise the reserve follows the date directly. Each getBytes call replaces head
 * with one carrying a new number from Sequence, so serializing twice gives two different sequence
 * IDs.
 */
package com.branolor.woxiao_teacher.protocol;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class Notice_TeacherToFamily {
    public PacketHead head;
    private String session_Key;
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    private int send_UserID;
    private String send_UserName;
    private String send_Range;
    private String msg;
    private String sdate;
    private String reserve;

    private String imageIDs;

    /**
     * This constructor leaves imageIDs null, so getBytes takes the layout without the flag and
     * image list.
     */
    public Notice_TeacherToFamily(String session_Key,MessageFormate msg_Fmt,int send_UserID,String send_UserName,String send_Range,String msg,String sdate,String reserve){
        this.session_Key=session_Key;
        this.msg_Fmt=msg_Fmt;
        this.send_UserID=send_UserID;
        this.send_UserName=send_UserName;
        this.send_Range=send_Range;
        this.msg=msg;
        this.sdate= sdate;
        this.reserve=reserve;
    }

    public  Notice_TeacherToFamily (String session_Key,MessageFormate msg_Fmt,int send_UserID,String send_UserName,String send_Range,String msg,String sdate,String imageIDs,String reserve){
        this.session_Key=session_Key;
        this.msg_Fmt=msg_Fmt;
        this.send_UserID=send_UserID;
        this.send_UserName=send_UserName;
        this.send_Range=send_Range;
        this.msg=msg;
        this.sdate=sdate;
        this.reserve=reserve;
        this.imageIDs=imageIDs;
    }

    public byte[] getBytes(){
        if (imageIDs != null && !StringUtil.isEmpty(imageIDs)){
            byte[] msgBytes = this.msg.getBytes(this.msg_Fmt.getCharset());
            byte[] imageIDsBytes = this.imageIDs.getBytes(this.msg_Fmt.getCharset());
            // Compared with the plain layout below, this length adds 8 for the flag, 4 for the
            // image length prefix, and the encoded image ID bytes.
            head = new PacketHead(36 + 1 + 4 + 40 + 4 + this.send_Range.length() + 4 + msgBytes.length + 17 +8+4+imageIDsBytes.length+8, 0x1B, Sequence.getOne());
            BytesConcat bytesConcat = new BytesConcat(this.head.getPacketLength());
            bytesConcat.Concat(this.head.getBytes(), this.head.getBaseLength());
            // The session key fills a 36-byte slot and is encoded with the platform default
            // charset, whereas Push_Token and TerminalReadied encode it as ASCII.
            bytesConcat.Concat(this.session_Key.getBytes(), 36);
            bytesConcat.Concat(new byte[]{(byte) this.msg_Fmt.getValue()}, 1);
            bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID), 4);
            bytesConcat.Concat(this.send_UserName.getBytes(this.msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            // The prefix counts characters while the bytes come from the default charset, so the
            // two agree only when every range character encodes to one byte.
            bytesConcat.Concat(BitConverter.int2Bytes(this.send_Range.length()), 4);
            bytesConcat.Concat(this.send_Range.getBytes(), this.send_Range.length());
            bytesConcat.Concat(BitConverter.int2Bytes(msgBytes.length),4);
            bytesConcat.Concat(msgBytes,msgBytes.length);
            // The date slot is 17 zero bytes; sdate is not written.
            bytesConcat.Concat(new byte[17], 17);
            bytesConcat.Concat("10000000".getBytes(),8);
            bytesConcat.Concat(BitConverter.int2Bytes(imageIDsBytes.length),4);
            bytesConcat.Concat(imageIDsBytes,imageIDsBytes.length);
            // An empty reserve becomes 8 zero bytes and any other value is ASCII-encoded; a null
            // reserve makes this line throw NullPointerException.
            bytesConcat.Concat("".equals(this.reserve) ? new byte[8] : this.reserve.getBytes(MessageFormate.ASCII.getCharset()), 8);
            return bytesConcat.getBytes();
        }

        byte[] msgBytes = this.msg.getBytes(this.msg_Fmt.getCharset());
        // For example, a 3-character range and a 10-byte message give a body of
        // 36+1+4+40+4+3+4+10+17+8 = 127 bytes, and the 12 header bytes that PacketHead adds make a
        // 139-byte packet.
        this.head = new PacketHead(36 + 1 + 4 + 40 + 4 + this.send_Range.length() + 4 + msgBytes.length + 17 +8, 0x1B, Sequence.getOne());
        BytesConcat bytesConcat = new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(), this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(), 36);
        bytesConcat.Concat(new byte[]{(byte) this.msg_Fmt.getValue()}, 1);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID), 4);
        // The name goes into a fixed 40-byte slot in the message charset, with its placement set
        // by BytesConcat's right alignment.
        bytesConcat.Concat(this.send_UserName.getBytes(this.msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_Range.length()), 4);
        bytesConcat.Concat(this.send_Range.getBytes(), this.send_Range.length());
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

    public String getSend_Range() {
        return send_Range;
    }

    public void setSend_Range(String send_Range) {
        this.send_Range = send_Range;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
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
