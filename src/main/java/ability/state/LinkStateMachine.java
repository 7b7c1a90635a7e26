package ability.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ability.events.ResponseCallbacks;
import ability.message.RemoteMessages.Response;
import app.ability.AbilityListener;
import app.ability.MessageConverter;
import app.log.Logger;

/**
 * Base of the link state machines. States: 2 connected, 3 connecting, 5 disconnecting, 6 scanning,
 * 7 initialized, 8 initializing, 9 not initialized. handleMessage takes a message on the caller's
 * thread when accept says so and processes it on the machine's looper thread; commands go to the
 * camera through handler.send, results go to the app through responder.respond.
 */
public abstract class LinkStateMachine {
    private Handler looperHandler;
    protected ResponseCallbacks channel;
    protected AbilityListener listener;
    private volatile int state = 9;

    /** Sends to the camera. */
    public class Sender {
        public void send(Object message) {
            channel.send(message);
        }
    }

    /** Passes a result to the app. */
    public class Responder {
        public void respond(Object result) {
            if (result instanceof Response) {
                listener.onResponse((Response) result);
            }
        }
    }

    public final Sender handler = new Sender();
    public final Responder responder = new Responder();

    protected void attach(Looper looper) {
        looperHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                process(msg);
            }
        };
    }

    public void initialize(ResponseCallbacks channel, AbilityListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        Logger.log(getClass().getSimpleName() + " state " + this.state + " -> " + state, Logger.DEBUG);
        this.state = state;
    }

    public boolean isConnected() {
        return state == 2;
    }

    public String getStateName() {
        switch (state) {
            case 2: return "CONNECTED";
            case 3: return "CONNECTING";
            case 5: return "DISCONNECTING";
            case 6: return "SCANNING";
            case 7: return "INITIALIZED";
            case 8: return "INITIALIZING";
            default: return "NOT_INIT";
        }
    }

    public boolean handleMessage(Message msg) {
        if (!accept(msg)) {
            return false;
        }
        looperHandler.sendMessage(Message.obtain(msg));
        return true;
    }

    /** Feeds an event back into this machine. */
    public void dispatch(Response event) {
        MessageConverter converter = new MessageConverter(event.getMessageId());
        converter.setPayload(event);
        handleMessage(converter.toMessage());
    }

    protected abstract boolean accept(Message msg);

    protected abstract void process(Message msg);
}
