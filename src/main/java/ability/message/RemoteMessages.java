package ability.message;

import java.io.Serializable;

/**
 * The ability message model. An id carries its group in id & 0xF000 (0 core link, 0x1000 BLE,
 * 0x2000 Wi-Fi, 0x7000 multi-connection) and its type in id & 0x0F00 (0 command, 0x100 event,
 * 0x200 query, 0x300 set). Commands go out through AbilityInterface.sendMessage; responses and
 * events come back as Response.
 */
public class RemoteMessages {

    public static int getMessageGroup(int id) {
        return id & 0xF000;
    }

    public static int getGroup(int id) {
        return getMessageGroup(id);
    }

    public static int getType(int id) {
        return id & 0x0F00;
    }

    /** An outgoing command; the id names what the camera is asked to do. */
    public static class CommandMessage implements Serializable {
        protected final int what;

        public CommandMessage(int what) {
            this.what = what;
        }

        public int getMessageType() {
            return what;
        }

        public int getWhat() {
            return what;
        }

        public boolean isMultiConnection() {
            return false;
        }
    }

    /** A response or event: its id, a result code (0 is success) and optional data. */
    public static class Response implements Serializable {
        protected int id;
        protected int result;
        protected Object data;
        private boolean relay;

        public Response(int id) {
            this.id = id;
        }

        public Response(int id, int result) {
            this.id = id;
            this.result = result;
        }

        public Response(int id, int result, Object data) {
            this(id, result);
            this.data = data;
        }

        public int getMessageId() { return id; }
        public int getEventId() { return id; }
        public int getMsgId() { return id; }
        public int getCommand() { return id; }
        public int getType() { return id; }

        public int getResultCode() { return result; }
        public int getResult() { return result; }
        public int getCode() { return result; }

        public Object getData() { return data; }

        public boolean isRelay() { return relay; }

        public void clearRelay() { relay = false; }
    }

    /** Multi-connection command: one request with a Wi-Fi form and a BLE form. */
    public static class MultiConnectionRequest extends CommandMessage {
        private final CommandMessage wifiMessage;
        private final CommandMessage bleMessage;

        public MultiConnectionRequest(int what, CommandMessage wifiMessage, CommandMessage bleMessage) {
            super(what);
            this.wifiMessage = wifiMessage;
            this.bleMessage = bleMessage;
        }

        @Override
        public boolean isMultiConnection() { return true; }

        public CommandMessage getWifiMessage() { return wifiMessage; }

        public CommandMessage getBleMessage() { return bleMessage; }
    }

    /** Switches the camera mode (0x2011, CONFIG_SET_MODE): app mode, photo and video type, live view. */
    public static class ModeSwitchCommand extends CommandMessage {
        private final int mode;
        private final int photoType;
        private final int videoType;
        private final boolean liveViewEnabled;

        public ModeSwitchCommand(int mode, int photoType, int videoType, boolean liveViewEnabled) {
            super(0x2011);
            this.mode = mode;
            this.photoType = photoType;
            this.videoType = videoType;
            this.liveViewEnabled = liveViewEnabled;
        }

        public int getMode() { return mode; }
        public int getPhotoType() { return photoType; }
        public int getVideoType() { return videoType; }
        public boolean isLiveViewEnabled() { return liveViewEnabled; }
    }
}
