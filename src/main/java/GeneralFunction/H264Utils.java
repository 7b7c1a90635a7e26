/*
 * Classifies an H.264 NAL unit that begins with a 4-byte start code, using the nal_unit_type in
 * byte 4. The result is 0 for types 5 and 7, 1 for the other listed types, and -1 otherwise. For
 * type 9 it finds the next start code and classifies the NAL unit behind it. isKeyFrame is simply
 * the test for 0.
 */
package GeneralFunction;

public class H264Utils {

    public static int getFrameType(byte[] rnalu) {
        int type = -1;

        // Five bytes are needed to reach the type byte after the start code.
        if (rnalu == null || rnalu.length < 5) {
            return type;
        }

        // The low five bits of byte 4 are the type. For example 0x65 & 0x1F = 5, which gives 0.
        switch (rnalu[4] & 0x1F) {
            case 5:
            case 7:
                type = 0;
                break;

            case 9:
                // look for the next start code and check the NAL unit behind it
                byte[] picture_parameter_set_rbsp = null;
                int byteCount = 0;
                int offset = 0;
                // Counts three zero bytes followed by 0x01 and copies 5 bytes starting at the
                // first zero, giving the same start-code layout for the recursive call. For
                // example 00 00 00 01 41 gives 1. If no start code is found, the null array makes
                // the result -1.
                for (int i = 5; i < rnalu.length; i++) {
                    if (byteCount == 0 && rnalu[i] == 0x00) {
                        byteCount++;
                        offset = i;
                    } else if (byteCount < 3 && rnalu[i] == 0x00) {
                        byteCount++;
                    } else if (byteCount == 3 && rnalu[i] == 0x01 && i + 1 < rnalu.length) {
                        picture_parameter_set_rbsp = new byte[5];
                        System.arraycopy(rnalu, offset, picture_parameter_set_rbsp, 0, 5);
                        break;
                    } else {
                        byteCount = 0;
                        offset = 0;
                    }
                }
                type = getFrameType(picture_parameter_set_rbsp);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
                type = 1;
                break;

            default:
                break;
        }

        return type;
    }

    public static boolean isKeyFrame(byte[] rnalu) {
        return getFrameType(rnalu) == 0;
    }
}
