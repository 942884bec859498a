/*
 * Decodes an incoming school notice in one pass, moving a running offset through the buffer after
 * the 12-byte PacketHead. Fixed-width slots (8-byte message ID, 1-byte format, 40-byte sender
 * name, 17-byte date, 8-byte flag and reserve) alternate with 4-byte length prefixes for the
 * message, image IDs and extension. Each prefix is clamped by boundedLength before it is used. The
 * format byte sets the charset for the name, message and extension, so it has to be read before
 * any of them.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

public class Notice_TeacherRecvFromSchool {
    public PacketHead head;
    private int sequenceID;
    private long MSG_ID;
    private byte[] msgIDBytes=new byte[8];
    private MsgFMTdeclare.MessageFormate MSG_FMT;
    private String send_UserName;
    private int MSG_length;
    private String MSG;
    private String sDate;
    private String ext_flag;
    private int imageIDs_length;
    private String imageIDs;
    private String reserve;
    private int extension_length;
    private String extension;

    public Notice_TeacherRecvFromSchool(byte[] bytes)  {
        int offset=0;
        this.head=new PacketHead(bytes);
        // The sequence ID is kept so a reply built with Notice_TeacherRecvFromSchool_Resp can
        // carry the same number.
        sequenceID=this.head.getSequenceID();
        offset+=this.head.getBaseLength();

        this.MSG_ID= BitConverter.bytes2Long(bytes,offset);
        // The ID is also kept as its raw 8 bytes, the form the reply constructor takes, so it can
        // be echoed without re-encoding the long.
        System.arraycopy(bytes,offset,msgIDBytes,0,8);
        offset+=8;
        this.MSG_FMT=MsgFMTdeclare.MessageFormate.getMessageFormate(bytes[offset]);
        offset+=1;
        this.send_UserName=new String(bytes,offset,40,this.MSG_FMT.getCharset()).trim();
        offset+=40;
        // offset+4 is where the message text begins, so the clamp measures the room left after the
        // length field itself.
        this.MSG_length=boundedLength(bytes,offset+4,BitConverter.bytes2Int(bytes,offset));
        offset+=4;
        // trim() removes every char up to U+0020, which includes trailing NUL padding.
        this.MSG=new String(bytes,offset,MSG_length,this.MSG_FMT.getCharset()).trim();
        offset+=MSG_length;
        // The date and the flag use the platform default charset, not the format's charset.
        this.sDate=new String(bytes,offset,17).trim();
        offset+=17;
        this.ext_flag=new String(bytes,offset,8);
        offset+=8;

        //根据扩展位字段选择变长
        if("10000000".equals(this.ext_flag))
        {
            //imageIDs字段
            this.imageIDs_length=boundedLength(bytes,offset+4,BitConverter.bytes2Int(bytes,offset));
            offset+=4;
            this.imageIDs=new String(bytes,offset,imageIDs_length);
            offset+=imageIDs_length;
            this.reserve=new String(bytes,offset,8);
        }
        else
        {
            // Without the flag the 4-byte image length slot is still skipped, so the reserve is
            // read where it would sit after an empty image list.
            this.imageIDs_length=0;
            this.imageIDs="";
            offset+=4;
            this.reserve=new String(bytes,offset,8);
        }



        // Both branches leave offset at the start of the reserve, so this one step moves past it
        // to the extension length.
        offset+=8;
        this.extension_length=boundedLength(bytes,offset+4,BitConverter.bytes2Int(bytes,offset));
        offset+=4;
        this.extension=new String(bytes,offset,extension_length,this.MSG_FMT.getCharset()).trim();
    }

    /**
     * Limits a declared length to what the buffer holds from offset on, and turns a negative one
     * into 0. For example, with a 100-byte buffer, data starting at 90 and a declared 50, it
     * returns min(50, 100 - 90) = 10. If offset is past the end, Math.max yields 0.
     */
    private static int boundedLength(byte[] bytes, int offset, int length) {
        if (length < 0) {
            return 0;
        }
        return Math.min(length, Math.max(0, bytes.length - offset));
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public long getMSG_ID() {
        return MSG_ID;
    }

    public String getMSG() {
        return MSG;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public String getsDate() {
        return sDate;
    }

    public String getReserve() {
        return reserve;
    }

    public byte[] getMsgIDBytes() {
        return msgIDBytes;
    }

    public void setMsgIDBytes(byte[] msgIDBytes) {
        this.msgIDBytes = msgIDBytes;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public int getExtension_length() {
        return extension_length;
    }

    public String getExtension() {
        return extension;
    }
}
