package ability.message;

import ability.message.RemoteMessages.CommandMessage;
import ability.message.RemoteMessages.Response;

/** Battery level query (GET_BATTERY_LEVEL, 0x2250) and the change event the app hears. */
public class BatteryMessages {

    public static class BatteryStatusRequest extends CommandMessage {
        public BatteryStatusRequest() { super(0x2250); }
    }

    public static class BatteryStatusResponse extends Response {
        private final int level;

        public BatteryStatusResponse(int result, int level) {
            super(0x2250, result);
            this.level = level;
        }

        public int getLevel() { return level; }
    }

    /** Sent to the app when the level differs from the one in DeviceInfo (0x2104). */
    public static class BatteryStatusEvent extends Response {
        private final int level;

        public BatteryStatusEvent(int result, int level) {
            super(0x2104, result);
            this.level = level;
        }

        public int getLevel() { return level; }
    }
}
