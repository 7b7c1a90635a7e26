package ability.message.protocol;

import app.ability.Protocol;

/** Sets the RTMP URL the camera broadcasts to (0x2322). */
public class RtmpRequest extends Protocol.BroadcastSettingCommand {
    public RtmpRequest(String url) { super(url); }
}
