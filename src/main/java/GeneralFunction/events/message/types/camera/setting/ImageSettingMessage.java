package GeneralFunction.events.message.types.camera.setting;

import app.ability.Protocol;

/** Switches the camera to a mode, photo and video type with live view; frames go to the listener. */
public class ImageSettingMessage extends Protocol.LiveViewCommand {
    public ImageSettingMessage(int mode, int photoType, int videoType, Protocol.FrameListener listener) {
        super(mode, photoType, videoType, null, listener);
    }
}
