/*
 * Base for the Wi-Fi connection states, keeping the state machine they drive and recognising
 * message 371, which each state's checkMessage accepts before testing its own cases.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.wifi.WifiStateMachine;
import app.wifi.base.State;

public abstract class BaseState extends State {
    private final boolean active = true;
    protected WifiStateMachine stateMachine = null;


    /**
     * The machine is stored in both stateMachine and the inherited owner field.
     */
    public BaseState(@NonNull WifiStateMachine sm) {
        this.stateMachine = sm;
        owner = sm;
    }

    @Override
    protected boolean isDisconnectDone(Message msg) {
        // EVENT_WIFI_DISCONNECT_DONE
        if (371 == msg.what) {
            return true;
        } else {
            return false;
        }
    }
}
