package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Starts the BLE scan (0x24); each camera seen comes as 0x124. */
public class BleScanStartRequest extends CommandMessage {
    public boolean active;

    public BleScanStartRequest() { super(0x24); }

    public BleScanStartRequest setActive(boolean active) {
        this.active = active;
        return this;
    }
}
