package ability.message.protocol;

import ability.message.RemoteMessages.Response;

/** Why the camera is about to disconnect (0x2102). */
public class DisconnectReason extends Response {
    private final int reason;

    public DisconnectReason(int result, int reason) {
        super(0x2102, result);
        this.reason = reason;
    }

    public int getReason() { return reason; }
}
