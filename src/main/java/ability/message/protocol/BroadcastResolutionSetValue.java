package ability.message.protocol;

import app.ability.Protocol;

/** Sets the app and camera broadcast resolutions (0x2323). */
public class BroadcastResolutionSetValue extends Protocol.BroadcastResolutionCommand {
    public BroadcastResolutionSetValue(int appResolution, int cameraResolution) {
        super(appResolution, cameraResolution);
    }
}
