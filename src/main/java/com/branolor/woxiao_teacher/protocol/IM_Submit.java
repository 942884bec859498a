/*
 * Builds the wire packet for a chat message this teacher sends to one receiver. The constructor
 * only stores the fields. getBytes encodes the message text first, because its byte count sets
 * both the length field and the packet size. It then creates the head and writes each field in a
 * fixed order into a buffer sized to the packet.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Chat message from this teacher, command 0x0D. Body: session key 36 (ASCII), source type 1 (the
 * sender's kind, 1 = teacher), sender ID 4, receiver ID 4, msg_Fmt 1, message length 4, message
 * (msg_Fmt charset), date 17 (ASCII "yyyyMMdd HH:mm:ss"), reserve 8 (ASCII). Packet length is 87
 * plus the message bytes.
 */
public class IM_Submit {
    public PacketHead head;
    private int sourceType;
    private int send_UserID;
    private String session_Key;
    private int receive_UserID;
    private MessageFormate msg_Fmt;
    private String msg;
    private String sdate;
    private String reserve;

    public IM_Submit(int sourceType,int send_UserID,String session_Key,int receive_UserID,MessageFormate msg_Fmt,String msg,String sdate,String reserve){
        this.sourceType=sourceType;
        this.send_UserID=send_UserID;
        this.session_Key=session_Key;
        this.receive_UserID=receive_UserID;
        this.msg_Fmt=msg_Fmt;
        this.msg=msg;
        this.sdate=sdate;
        this.reserve=reserve;
    }

    public byte[] getBytes(){
        // The charset comes from msg_Fmt, so the same text can give different byte counts. For
        // example, "你好" is 6 bytes in UTF-8.
        byte[] msgBytes=this.msg.getBytes(this.msg_Fmt.getCharset());
        // The head is built here, not in the constructor, so head is null until getBytes runs.
        // Each call also takes a new sequence number. The first argument is the body size without
        // the head: 75 plus the message bytes, so the 6-byte example gives 81.
        this.head=new PacketHead(36+1+4+4+1+4+msgBytes.length+17+8,0x0D,Sequence.getOne());
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        // The session key always takes a 36-byte slot, read as ASCII.
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        bytesConcat.Concat(new byte[]{(byte)this.sourceType},1);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID),4);
        bytesConcat.Concat(BitConverter.int2Bytes(this.receive_UserID),4);
        // The numeric value of msg_Fmt is written, so the receiver can decode the text with the
        // same charset used above.
        bytesConcat.Concat(new byte[]{(byte)this.msg_Fmt.getValue()},1);
        // This is a byte count, not a character count.
        bytesConcat.Concat(BitConverter.int2Bytes(msgBytes.length),4);
        bytesConcat.Concat(msgBytes,msgBytes.length);
        bytesConcat.Concat(this.sdate.getBytes(MessageFormate.ASCII.getCharset()),17);
        bytesConcat.Concat(this.reserve.getBytes(MessageFormate.ASCII.getCharset()),8);
        return bytesConcat.getBytes();
    }
}
