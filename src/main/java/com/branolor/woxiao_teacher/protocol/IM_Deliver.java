package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * Chat message delivered to this teacher, command 0x0F. Body: message ID 8, source type 1 (the
 * sender's kind: 0 = family, 1 = teacher), sender ID 4, target ID 4, send type 1 (0 text, 1 image,
 * 2 voice), msg_Fmt 1, message length 4 and message (msg_Fmt charset), image-ID length 4 and image
 * ID (msg_Fmt charset), image length 4 and the raw image bytes, date 17 (ASCII
 * "yyyyMMdd HH:mm:ss"), reserve 8. Packet length is 68 plus the three variable parts.
 */
public class IM_Deliver {
    public PacketHead head;
    private long msg_ID;
    private byte[] msgIDBytes=new byte[8];
    private int sourceType;
    private int from_UserID;
    private int target_UserID;
    private int msg_SendType;
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    private String msg;
    private String imageID;
    private byte[] imageMSG;
    private String sDate;
    private String reserve;

    public IM_Deliver(byte[] bytes){
        int offset=0;
        this.head=new PacketHead(bytes);
        offset+=this.head.getBaseLength();
        this.msg_ID=BitConverter.bytes2Long(bytes,offset);
        System.arraycopy(bytes,offset,msgIDBytes,0,8);
        offset+=8;
        this.sourceType=bytes[offset];
        offset+=1;
        this.from_UserID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.target_UserID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.msg_SendType=bytes[offset];
        offset+=1;
        this.msg_Fmt=MsgFMTdeclare.MessageFormate.getMessageFormate(bytes[offset]);
        offset+=1;
        int msgLength=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.msg=new String(bytes,offset,msgLength,this.msg_Fmt.getCharset()).trim();
        offset+=msgLength;
        int imageIDLength=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.imageID=new String(bytes,offset,imageIDLength,this.msg_Fmt.getCharset()).trim();
        offset+=imageIDLength;
        int imageLength=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.imageMSG=new byte[imageLength];
        System.arraycopy(bytes,offset,this.imageMSG,0,imageLength);
        offset+=imageLength;
        this.sDate=new String(bytes,offset,17).trim();
        offset+=17;
        this.reserve=new String(bytes,offset,8).trim();
    }

    public PacketHead getHead() {
        return head;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public byte[] getMsgIDBytes() {
        return msgIDBytes;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getFrom_UserID() {
        return from_UserID;
    }

    public int getTarget_UserID() {
        return target_UserID;
    }

    public int getMsg_SendType() {
        return msg_SendType;
    }

    public String getMsg() {
        return msg;
    }

    public String getImageID() {
        return imageID;
    }

    public byte[] getImageMSG() {
        return imageMSG;
    }

    public String getsDate() {
        return sDate;
    }
}
