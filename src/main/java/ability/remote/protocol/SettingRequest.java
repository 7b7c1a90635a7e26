package ability.remote.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Changes the remote playback: time offset on or off, the offset, and the action (0x2052; done 0x2152, reported as 14167). */
public class SettingRequest extends CommandMessage {
    public boolean enabled;
    public long timestamp;
    public int mode;

    public SettingRequest() { super(0x2052); }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setMode(int mode) { this.mode = mode; }
}
