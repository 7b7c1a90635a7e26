package app.wifi;

import ability.events.ResponseCallbacks;
import app.CameraState;

/**
 * What a mode handler of the system state machine works with: the machine's state, the channel
 * that sends to the camera, the camera's state and the receiver of exchanged camera information.
 */
public abstract class AbilityHost {

    public interface InfoReceiver {
        void onInfo(Object info);
    }

    public ResponseCallbacks sender;
    public CameraState camera = CameraState.getInstance();
    public InfoReceiver infoReceiver;

    public abstract void setState(int state);
}
