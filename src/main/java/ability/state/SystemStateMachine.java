package ability.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import ability.events.ResponseCallbacks;
import ability.message.RemoteMessages;
import ability.message.RemoteMessages.Response;
import ability.state.device.info.DeviceInfo;
import app.ability.AbilityListener;
import app.ability.MessageConverter;
import app.log.Logger;
import app.wifi.AbilityHost;
import app.wifi.message.BaseMessageHandler;
import app.wifi.message.WifiMessageHandler;

/**
 * Handles the BLE and Wi-Fi group messages once a link is up. State 0 is idle, 1 busy (the camera
 * said so), 2 idle after a disconnect, 10 in a mode. Commands pass the mode handler and go to the
 * camera; responses go to the app, events through the mode handler first. While the camera is
 * busy, intercept holds the responses for the app and lets them go when it is idle again.
 */
public class SystemStateMachine extends AbilityHost {
    private Handler looperHandler;
    private AbilityListener listener;
    private final BaseMessageHandler modeHandler = new WifiMessageHandler(this);
    private volatile int state;

    /** Responses held while the camera is busy, with the listener each is for. */
    public class ResponseQueue {
        private final List<Object[]> held = new ArrayList<>();

        synchronized void hold(Response response, AbilityListener to) {
            held.add(new Object[] {response, to});
        }

        void release() {
            List<Object[]> out;
            synchronized (this) {
                out = new ArrayList<>(held);
                held.clear();
            }
            for (Object[] entry : out) {
                ((AbilityListener) entry[1]).onResponse((Response) entry[0]);
            }
        }

        public synchronized void reset() {
            held.clear();
        }
    }

    /** Lets held responses go when the camera stays busy longer than 10 s. */
    public class TimeoutTimer {
        private final Runnable expire = new Runnable() {
            @Override
            public void run() {
                Logger.log("camera busy too long, releasing held responses", Logger.WARN);
                responseQueue.release();
                if (state == 1) {
                    looperHandler.postDelayed(this, 10000);
                }
            }
        };

        void start() {
            looperHandler.removeCallbacks(expire);
            looperHandler.postDelayed(expire, 10000);
        }

        public void reset() {
            looperHandler.removeCallbacks(expire);
        }
    }

    /** The link's monitor, which AbilityInterface stops when the link goes down. */
    public class ConnectionMonitor {
        public void stop() {
        }
    }

    public final ResponseQueue responseQueue = new ResponseQueue();
    public final TimeoutTimer timeoutTimer = new TimeoutTimer();
    public final ConnectionMonitor connectionMonitor = new ConnectionMonitor();

    public static SystemStateMachine create(Looper looper) {
        final SystemStateMachine machine = new SystemStateMachine();
        machine.looperHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                machine.process(msg);
            }
        };
        return machine;
    }

    public void initialize(ResponseCallbacks channel, AbilityListener listener) {
        this.sender = channel;
        this.listener = listener;
        this.infoReceiver = new InfoReceiver() {
            @Override
            public void onInfo(Object info) {
                DeviceInfo.getInstance().update(info);
            }
        };
        modeHandler.enterPreviewMode();
    }

    public void transitionTo(int state) {
        Logger.log("system state machine goes to " + state, Logger.INFO);
        setState(state);
    }

    @Override
    public void setState(int state) {
        int old = this.state;
        this.state = state;
        if (state == 1) {
            timeoutTimer.start();
        } else if (old == 1) {
            timeoutTimer.reset();
            responseQueue.release();
        }
    }

    public int getState() {
        return state;
    }

    public boolean handleMessage(Message msg) {
        boolean isResponse = MessageConverter.parse(msg) instanceof Response;
        if (!isResponse && !modeHandler.handleMessage(msg)) {
            return false;
        }
        looperHandler.sendMessage(Message.obtain(msg));
        return true;
    }

    /** Holds a response for the app while the camera is busy; the events that end it pass. */
    public boolean intercept(Response response, AbilityListener to) {
        int id = response.getMessageId();
        if (state != 1 || id == 8480 || id == 8481 || id == 8499) {
            return false;
        }
        responseQueue.hold(response, to);
        return true;
    }

    private void process(Message msg) {
        Object payload = MessageConverter.parse(msg);
        if (payload instanceof Response) {
            if (RemoteMessages.getType(msg.what) == 0x100 && modeHandler.handleMessage(msg)) {
                modeHandler.dispatchMessage(msg);
            }
            listener.onResponse((Response) payload);
            return;
        }
        if (!modeHandler.dispatchMessage(msg) && RemoteMessages.getType(msg.what) == 0) {
            sender.send(msg);
        }
    }
}
