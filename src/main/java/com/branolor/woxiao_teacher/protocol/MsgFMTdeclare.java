package com.branolor.woxiao_teacher.protocol;

import java.nio.charset.Charset;

/**
 * Message formats of the IM protocol: the 1-byte msg_Fmt field names the charset of a packet's
 * text. Wire values: 0 = ASCII (US-ASCII), 1 = UTF8 (UTF-8); any other value is read as UTF8.
 */
public class MsgFMTdeclare {

    public enum MessageFormate {
        ASCII(0, "US-ASCII"),
        UTF8(1, "UTF-8");

        private final int value;
        private final Charset charset;

        MessageFormate(int value, String charsetName) {
            this.value = value;
            this.charset = Charset.forName(charsetName);
        }

        public int getValue() {
            return value;
        }

        public Charset getCharset() {
            return charset;
        }

        public static MessageFormate getMessageFormate(byte value) {
            for (MessageFormate fmt : values()) {
                if (fmt.value == value)
                    return fmt;
            }
            return UTF8;
        }
    }
}
