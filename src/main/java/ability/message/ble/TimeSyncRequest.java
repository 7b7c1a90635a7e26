package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Sets the camera clock, yyyyMMddHHmmss (0x1320). */
public class TimeSyncRequest extends CommandMessage {
    public final String time;

    public TimeSyncRequest(String time) {
        super(0x1320);
        this.time = time;
    }
}
