/*
 * Models the 12-byte header at the front of each packet here: total packet length, command ID and
 * sequence ID, each a 4-byte integer converted by BitConverter. One constructor builds an outgoing
 * header from a body length; the other parses the first 12 bytes of a received packet. Both keep
 * the encoded bytes that getBytes writes out.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class PacketHead {
    public static int BaseLength=12;
    private final int baseLength=12;
    private int packetLength=0;
    private int commandID=0;
    private int sequenceID=0;
    private byte[]packetlengthData=new byte[4];
    private byte[]commandData=new byte[4];
    private byte[]sequenceIDData=new byte[4];

    public PacketHead(int commandBodyLength,int commandID,int sequenceID){
        // The stored length includes the header, so a 36-byte body gives 48. This sum uses the
        // static BaseLength, while getBaseLength and getBytes use the final instance field.
        this.packetLength=BaseLength+commandBodyLength;
        this.commandID=commandID;
        this.sequenceID=sequenceID;
        this.packetlengthData=BitConverter.int2Bytes(this.packetLength);
        this.commandData=BitConverter.int2Bytes(this.commandID);
        this.sequenceIDData=BitConverter.int2Bytes(this.sequenceID);
    }

    public PacketHead(byte[]packet){
        // Field initializers run before this body, so getBaseLength already returns 12 here. A
        // packet shorter than that leaves every number 0 and every array zeroed.
        if(packet.length>=this.getBaseLength())
        {
            System.arraycopy(packet,0,this.packetlengthData,0,4);
            System.arraycopy(packet,4,this.commandData,0,4);
            System.arraycopy(packet,8,this.sequenceIDData,0,4);
            this.packetLength= BitConverter.bytes2Int(this.packetlengthData, 0);
            this.commandID=BitConverter.bytes2Int(this.commandData,0);
            this.sequenceID=BitConverter.bytes2Int(this.sequenceIDData,0);
        }
    }

    public int getPacketLength() {
        return packetLength;
    }

    public int getCommandID() {
        return commandID;
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public static boolean PacketValidate(byte[]packet)
    {
        // Returns true only if the declared length fits in the buffer and is at most 1024. A
        // declared 200 passes with 300 bytes received and fails with 150; a declared 2000 always
        // fails.
        int paclen=BitConverter.bytes2Int(packet,0);
        if(packet.length<paclen)
            return false;
        else if(paclen<=1024)
            return true;
        else
            return false;
    }

    public  int getBaseLength(){
        return this.baseLength;
    }

    public byte[] getBytes()
    {
        BytesConcat bytesConcat=new BytesConcat(this.baseLength);
        bytesConcat.Concat(this.packetlengthData,4);
        bytesConcat.Concat(this.commandData,4);
        bytesConcat.Concat(this.sequenceIDData,4);
        return bytesConcat.getBytes();
    }
}
