package ability.message.protocol;

import ability.message.RemoteMessages.Response;

/** Firmware upload progress (0x2160): bytes sent so far. */
public class SentSize extends Response {
    private final long sentSize;

    public SentSize(int result, long sentSize) {
        super(0x2160, result);
        this.sentSize = sentSize;
    }

    public long getSentSize() { return sentSize; }
}
