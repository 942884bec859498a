package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Homework from the teacher to a class's families, command 0x19. Body: session key 36 (ASCII),
 * msg_Fmt 1, sender ID 4, class ID 4, course ID 4, message length 4 and message (msg_Fmt
 * charset), date 17 (ASCII "yyyyMMdd HH:mm:ss"). Without images the reserve 8 follows (packet
 * length 90 plus the message bytes); with images come the 8 ASCII bytes "10000000", image-ID
 * length 4, image IDs ("id1|id2", msg_Fmt charset) and then the reserve 8 (102 plus message and
 * image-ID bytes).
 */
public class HomeWrok_TeacherToFamily {
    public PacketHead head;
    private String session_Key;
    private MessageFormate msg_Fmt;
    private int send_UserID;
    private int classID;
    private int courseID;
    private String msg;
    private String sdate;
    private String imageIDs;
    private String reserve;

    public HomeWrok_TeacherToFamily(String session_Key,MessageFormate msg_Fmt,int send_UserID,int classID,int courseID,String msg,String sdate,String reserve){
        this.session_Key=session_Key;
        this.msg_Fmt=msg_Fmt;
        this.send_UserID=send_UserID;
        this.classID=classID;
        this.courseID=courseID;
        this.msg=msg;
        this.sdate=sdate;
        this.reserve=reserve;
    }

    public HomeWrok_TeacherToFamily(String session_Key,MessageFormate msg_Fmt,int send_UserID,int classID,int courseID,String msg,String sdate,String imageIDs,String reserve){
        this(session_Key,msg_Fmt,send_UserID,classID,courseID,msg,sdate,reserve);
        this.imageIDs=imageIDs;
    }

    public byte[] getBytes(){
        byte[] msgBytes=this.msg.getBytes(this.msg_Fmt.getCharset());
        boolean withImages=this.imageIDs!=null && !"".equals(this.imageIDs);
        byte[] imageIDsBytes=withImages ? this.imageIDs.getBytes(this.msg_Fmt.getCharset()) : new byte[0];
        int bodyLength=36+1+4+4+4+4+msgBytes.length+17+8+(withImages ? 8+4+imageIDsBytes.length : 0);
        this.head=new PacketHead(bodyLength,0x19,Sequence.getOne());
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        bytesConcat.Concat(new byte[]{(byte)this.msg_Fmt.getValue()},1);
        bytesConcat.Concat(BitConverter.int2Bytes(this.send_UserID),4);
        bytesConcat.Concat(BitConverter.int2Bytes(this.classID),4);
        bytesConcat.Concat(BitConverter.int2Bytes(this.courseID),4);
        bytesConcat.Concat(BitConverter.int2Bytes(msgBytes.length),4);
        bytesConcat.Concat(msgBytes,msgBytes.length);
        bytesConcat.Concat(this.sdate.getBytes(MessageFormate.ASCII.getCharset()),17);
        if(withImages){
            bytesConcat.Concat("10000000".getBytes(MessageFormate.ASCII.getCharset()),8);
            bytesConcat.Concat(BitConverter.int2Bytes(imageIDsBytes.length),4);
            bytesConcat.Concat(imageIDsBytes,imageIDsBytes.length);
        }
        bytesConcat.Concat(this.reserve.getBytes(MessageFormate.ASCII.getCharset()),8);
        return bytesConcat.getBytes();
    }
}
