/*
 * Keeps the link's state as a number in LinkStateMachine and maps it to one State object per
 * number. Each setState runs the new state's onEnter. Incoming messages are first offered to the
 * current state through checkMessage, then processed by it. Whatever it returns false for is
 * passed to the shared MainState.
 */
package app.wifi;

import android.os.Looper;
import android.os.Message;

import ability.state.LinkStateMachine;
import app.wifi.base.State;
import app.wifi.state.ConnectedState;
import app.wifi.state.ConnectingState;
import app.wifi.state.InitializedState;
import app.wifi.state.InitializingState;
import app.wifi.state.MainState;
import app.wifi.state.NotInitState;
import app.wifi.state.ScanningState;
import app.wifi.state.UnhandledState;

/**
 * The Wi-Fi link (camera access point): NotInit(9) -> Initializing(8) -> Initialized(7) ->
 * Connecting(3) -> Connected(2) -> Disconnecting(5) -> Initialized(7). The current state takes and
 * handles a message; what it leaves unhandled goes to the main state.
 */
public class WifiStateMachine extends LinkStateMachine {
    /**
     * Catch-all handler for messages the current state leaves unhandled; it is never returned by
     * current().
     */
    private final MainState mainState = new MainState(this);
    private final State notInit = new NotInitState(this);
    private final State initializing = new InitializingState(this);
    private final State initialized = new InitializedState(this);
    private final State connecting = new ConnectingState(this);
    private final State connected = new ConnectedState(this);
    private final State scanning = new ScanningState(this);
    /**
     * State 5 is served by UnhandledState, not by a state class of its own.
     */
    private final State disconnecting = new UnhandledState(this);

    /**
     * Builds the machine and attaches it to the given looper, so it handles messages on that
     * looper's thread.
     */
    public static WifiStateMachine create(Looper looper) {
        WifiStateMachine machine = new WifiStateMachine();
        machine.attach(looper);
        return machine;
    }

    /**
     * Resolves the stored number on every call, so no state object is cached. Any number not
     * listed, such as 9 or 0, gives notInit.
     */
    private State current() {
        switch (getState()) {
            case 8: return initializing;
            case 7: return initialized;
            case 3: return connecting;
            case 2: return connected;
            case 6: return scanning;
            case 5: return disconnecting;
            default: return notInit;
        }
    }

    @Override
    public void setState(int state) {
        // The parent must store the number first, because current() reads it back to decide whose
        // onEnter runs. Setting the same number again runs onEnter again.
        super.setState(state);
        current().onEnter();
    }

    @Override
    public String getStateName() {
        return current().getName();
    }

    @Override
    protected boolean accept(Message msg) {
        // Only the current state decides whether a message is taken; MainState has no say here.
        return current().checkMessage(msg);
    }

    @Override
    protected void process(Message msg) {
        // The fallback's own return value is ignored, so a message MainState also leaves unhandled
        // is dropped silently.
        if (!current().processMessage(msg)) {
            mainState.processMessage(msg);
        }
    }
}
