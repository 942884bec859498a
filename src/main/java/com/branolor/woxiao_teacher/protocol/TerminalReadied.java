/*
 * Builds the 0x24 packet whose body is only the session key, ASCII-encoded into a 36-byte slot, so
 * the packet is 12 + 36 = 48 bytes. The sequence number is taken from Sequence once, in the
 * constructor, so repeated getBytes calls resend the same one. A later setSession_Key changes the
 * key that getBytes writes but not the header.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare.MessageFormate;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class TerminalReadied {
    public PacketHead head;
    private String session_Key;

    public TerminalReadied(String session_Key)
    {
        this.session_Key=session_Key;
        this.head=new PacketHead(36,0x24,Sequence.getOne());
    }

    public byte[] getBytes(){
        BytesConcat bytesConcat=new BytesConcat(this.head.getPacketLength());
        bytesConcat.Concat(this.head.getBytes(),this.head.getBaseLength());
        bytesConcat.Concat(this.session_Key.getBytes(MessageFormate.ASCII.getCharset()),36);
        return bytesConcat.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }
}
