/*
 * Serializes a 0x1D push token packet. The body is a 36-byte session key and a 64-byte token, both
 * ASCII, then one user type byte, making the fixed 101-byte body. The header and its sequence
 * number are fixed when the three-argument constructor runs, not when getBytes is called.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class Push_Token {
    public PacketHead head;
    private String session_Key;
    private String token;
    private int userType;

    /**
     * No header is made here, so head stays null and getBytes needs the three-argument
     * constructor.
     */
    public Push_Token(){
    }

    public  Push_Token(String session_Key,String token,int userType){
        this.session_Key=session_Key;
        this.token=token;
        this.userType=userType;
        this.head=new PacketHead(101,0x1D,Sequence.getOne());
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        bytesConcat.Concat(this.token.getBytes(MessageFormate.ASCII.getCharset()),64);
        // Only the low 8 bits of userType are sent.
        bytesConcat.Concat(new byte[]{(byte)this.userType},1);
        return bytesConcat.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
