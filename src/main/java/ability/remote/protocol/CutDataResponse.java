/*
 * One chunk of cut video data with its result code.
 */
package ability.remote.protocol;

import ability.message.RemoteMessages.Response;

/** One chunk of a cut video (0x2142). */
public class CutDataResponse extends Response {
    private final byte[] data;

    public CutDataResponse(int result, byte[] data) {
        super(0x2142, result);
        this.data = data;
    }

    /**
     * The size is the array length, so a 4096-byte chunk reports 4096, and a null chunk throws
     * here.
     */
    public int getSize() { return data.length; }

    public byte[] getData() { return data; }
}
