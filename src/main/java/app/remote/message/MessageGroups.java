package app.remote.message;

import ability.message.RemoteMessages.CommandMessage;

/**
 * Groups of the camera XML command ids: id & 0xFFF00 (0x42100 property set, 0x42200 config,
 * 0x42300 buttons, 0x42400 AF defocus, 0x42500 all settings, 0x42600 AE push, 0x42700 latest
 * content, 0x42F00 keep-alive).
 */
public class MessageGroups {

    public static int getGroup(int id) {
        return id & 0xFFF00;
    }

    /** Keep-alive ping on the command channel. */
    public static class KeepAliveCommandMessage extends CommandMessage {
        public KeepAliveCommandMessage() { super(0x42F00); }
    }

    /** Keep-alive ping on the data channel. */
    public static class DataTransferCommandMessage extends CommandMessage {
        public DataTransferCommandMessage() { super(0x42F01); }
    }

    /** Asks the camera to connect its event server over Wi-Fi (0x7E, done 0x17E). */
    public static class ServerConnectRequest extends CommandMessage {
        public ServerConnectRequest() { super(0x7E); }
    }
}
