package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Releases BLE (0x22, done 0x22 | 0x100). */
public class BleDeinitRequest extends CommandMessage {
    public BleDeinitRequest() { super(0x22); }
}
