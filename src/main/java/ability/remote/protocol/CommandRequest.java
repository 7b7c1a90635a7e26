package ability.remote.protocol;

import ability.message.RemoteMessages.CommandMessage;
import app.ability.Protocol.OnlineVideoFrameListener;

/** Plays a camera video remotely (0x2050, answered 0x2150); its frames go to the listener. */
public class CommandRequest extends CommandMessage {
    public final String path;
    public final transient OnlineVideoFrameListener listener;
    public int type;

    public CommandRequest(String path, OnlineVideoFrameListener listener) {
        super(0x2050);
        this.path = path;
        this.listener = listener;
    }

    public void setType(int type) { this.type = type; }
}
