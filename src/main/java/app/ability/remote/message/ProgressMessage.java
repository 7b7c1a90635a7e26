/*
 * Carries one download progress report: the reply result and the byte count received so far, fixed
 * at construction.
 */
package app.ability.remote.message;

import ability.message.RemoteMessages.Response;

/** Download progress (0x2162): bytes received so far. */
public class ProgressMessage extends Response {
    private final long receivedSize;

    public ProgressMessage(int result, long receivedSize) {
        super(0x2162, result);
        this.receivedSize = receivedSize;
    }

    public long getReceivedSize() { return receivedSize; }
}
