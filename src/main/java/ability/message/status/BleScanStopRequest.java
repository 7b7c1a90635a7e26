package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Stops the BLE scan (0x25, done 0x25 | 0x100). */
public class BleScanStopRequest extends CommandMessage {
    public BleScanStopRequest() { super(0x25); }
}
