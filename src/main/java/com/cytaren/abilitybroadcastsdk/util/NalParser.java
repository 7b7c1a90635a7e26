/*
 * Classifies an H.264 NAL unit by the low five bits of byte 4, the header byte right after a
 * four-byte start code. Types 5 and 7 give 0 (key frame); 1–4, 6, 8 and 10–12 give 1; type 9 makes
 * it search for the next 00 00 00 01 start code and classify the NAL there; null, input shorter
 * than five bytes and any other type give -1.
 */
package com.cytaren.abilitybroadcastsdk.util;

public class NalParser {
    public int parseNalType(byte[] userData) {
        if (userData == null || userData.length<5) return -1;

        switch(userData[4] & 0x1f) {
            case 7:
            case 5:
                return 0; // key frame
            case 8:
            case 6:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
                return 1; // non-key frame
            case 9:
                // find the next 00 00 00 01 start code and parse the NAL that follows it
                byte[] seiData = null;
                int count = 0;
                int start = 0;
                // count holds the run of zero bytes and start the index of its first zero. For 00
                // 00 00 01 09 F0 00 00 00 01 65, i=6..8 raise count to 3, i=9 copies bytes 6..10
                // and 0x65 & 0x1f = 5, so the result is 0.
                for (int i = 5 ; i < userData.length ; i++) {
                    if (count == 0 && userData[i] == 0) {
                        count ++;
                        start = i;
                        continue;
                    }
                    if (count < 3 && userData[i] == 0) {
                        count ++;
                        continue;
                    }
                    if (count == 3 && userData[i] == 1 && start + 5 <= userData.length) {
                        seiData = new byte[5];
                        System.arraycopy(userData, start, seiData, 0, 5);
                        break;
                    }
                    count = 0;
                    start = 0;
                }
                // The copy is only five bytes long, so a second type 9 finds nothing to scan and
                // returns -1, which limits recursion to one level; no start code found also
                // returns -1.
                return parseNalType(seiData);
        }
        return -1;
    }

    /**
     * -1 counts as not a key frame.
     */
    public boolean isKeyFrame(byte[] data) {
        return (parseNalType(data) == 0);
    }
}
