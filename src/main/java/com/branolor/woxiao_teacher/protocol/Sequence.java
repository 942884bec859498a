/*
 * Issues sequence IDs from one static counter shared by every caller: 1, 2, up to 0x10000, then 0
 * and counting again.
 */
package com.branolor.woxiao_teacher.protocol;

public class Sequence {
    private static int _sequenceID=0;

    public static int getOne()
    {
        if (_sequenceID>0xFFFF)
            _sequenceID=0;
        else
            _sequenceID++;
        return _sequenceID;
    }
}
