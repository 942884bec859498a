/*
 * Serializes a session-resume request into one packet: getBytes builds a fresh head sized from the
 * body, then writes each field at its fixed width in the order the server reads them.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * Resume a session, command 0x03. Body: session key 36 (ASCII), OS version 20 (ASCII), app
 * version 4 (the versionCode), user type 1, extend-info length 4 and the extend info (UTF-8). Packet
 * length is 77 plus the extend-info bytes.
 */
public class Connect {
    public PacketHead head;
    private String session_Key;
    private String osVersion;
    private int appVersion;
    private int userType;
    private String extendInfo;

    public Connect(String session_Key,String osVersion,int appVersion,int userType,String extendInfo){
        this.session_Key=session_Key;
        this.osVersion=osVersion;
        this.appVersion=appVersion;
        this.userType=userType;
        this.extendInfo=extendInfo;
    }

    public byte[] getBytes(){
        // Encoded first because its byte count, not its character count, sets both the head length
        // and the 4-byte length field; two Chinese characters give 6 UTF-8 bytes, so the packet is
        // 77 + 6 = 83.
        byte[] extendBytes=this.extendInfo.getBytes(MessageFormate.UTF8.getCharset());
        // Each call builds a new head and calls Sequence.getOne again, so the public head field
        // reflects only the latest call and is null before the first.
        this.head=new PacketHead(36+20+4+1+4+extendBytes.length,0x03,Sequence.getOne());
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        bytesConcat.Concat(this.osVersion.getBytes(MessageFormate.ASCII.getCharset()),20);
        bytesConcat.Concat(BitConverter.int2Bytes(this.appVersion),4);
        // The cast keeps only the low 8 bits of userType, so values above 255 wrap around.
        bytesConcat.Concat(new byte[]{(byte)this.userType},1);
        bytesConcat.Concat(BitConverter.int2Bytes(extendBytes.length),4);
        bytesConcat.Concat(extendBytes,extendBytes.length);
        return bytesConcat.getBytes();
    }
}
