package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * Login reply, command 0x02. Body: status 1 (0 = success), session key 36 (ASCII), user ID 4,
 * error-text length 4 and the error text (UTF-8). Packet length is 57 plus the text bytes.
 */
public class Login_Resp {
    public PacketHead head;
    private int status;
    private String session_Key;
    private int userID;
    private String err_msg;

    public Login_Resp(byte[] bytes){
        int offset=0;
        this.head=new PacketHead(bytes);
        offset+=this.head.getBaseLength();
        this.status=bytes[offset];
        offset+=1;
        this.session_Key=new String(bytes,offset,36,MessageFormate.ASCII.getCharset()).trim();
        offset+=36;
        this.userID=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        int errLength=BitConverter.bytes2Int(bytes,offset);
        offset+=4;
        this.err_msg=new String(bytes,offset,errLength,MessageFormate.UTF8.getCharset()).trim();
    }

    public int getStatus() {
        return status;
    }

    public String getSession_Key() {
        return session_Key;
    }

    public int getUserID() {
        return userID;
    }

    public String getErr_msg() {
        return err_msg;
    }
}
