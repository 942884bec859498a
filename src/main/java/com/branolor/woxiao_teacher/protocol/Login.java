/*
 * Builds the login packet from the stored credentials, versions and extend info. getBytes encodes
 * the extend info first, because its length is needed for both the head and a length field. It
 * then writes the fixed-width fields in order.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Login, command 0x01. Body: login name 64 (UTF-8, zero-padded), password 64 (UTF-8, plain text),
 * OS version 20 (ASCII), app version 4 (the versionCode), user type 1, extend-info length 4 and the
 * extend info (UTF-8). Packet length is 169 plus the extend-info bytes.
 */
public class Login {
    public PacketHead head;
    private String loginName;
    private String password;
    private String osVersion;
    private int appVersion;
    private int userType;
    private String extendInfo;

    public Login(String loginName,String password,String osVersion,int appVersion,int userType,String extendInfo){
        this.loginName=loginName;
        this.password=password;
        this.osVersion=osVersion;
        this.appVersion=appVersion;
        this.userType=userType;
        this.extendInfo=extendInfo;
    }

    public byte[] getBytes(){
        byte[] extendBytes=this.extendInfo.getBytes(MessageFormate.UTF8.getCharset());
        // The fixed body part is 64+64+20+4+1+4 = 157 bytes. An empty extendInfo gives a 157-byte
        // body.
        this.head=new PacketHead(64+64+20+4+1+4+extendBytes.length,0x01,Sequence.getOne());
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.loginName.getBytes(MessageFormate.UTF8.getCharset()),64);
        bytesConcat.Concat(this.password.getBytes(MessageFormate.UTF8.getCharset()),64);
        // osVersion is encoded as ASCII into 20 bytes, unlike the two UTF-8 fields before it.
        bytesConcat.Concat(this.osVersion.getBytes(MessageFormate.ASCII.getCharset()),20);
        bytesConcat.Concat(BitConverter.int2Bytes(this.appVersion),4);
        // Only the low 8 bits of userType reach the wire.
        bytesConcat.Concat(new byte[]{(byte)this.userType},1);
        bytesConcat.Concat(BitConverter.int2Bytes(extendBytes.length),4);
        bytesConcat.Concat(extendBytes,extendBytes.length);
        return bytesConcat.getBytes();
    }
}
