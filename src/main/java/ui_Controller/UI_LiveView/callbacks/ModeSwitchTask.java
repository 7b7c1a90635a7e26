/*
 * Sends one request and waits off the UI thread for its answer, reporting the start and the
 * response through a LiveViewCallback. onPreExecute sends the request and takes the semaphore's
 * only permit. doInBackground reports the start, then blocks until onEvent sees a message with an
 * accepted code and releases the permit, and then reports the response. onPostExecute unregisters
 * from the EventBus, which the constructor joined. Instances come only from the builder.
 */
package ui_Controller.UI_LiveView.callbacks;

import android.os.AsyncTask;

import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import app.ability.AbilityInterface;
import ability.message.RemoteMessages.CommandMessage;

public class ModeSwitchTask extends AsyncTask<Object, Integer, Integer> {

    private LiveViewCallback callback;
    /**
     * Marker values passed through publishProgress; dispatchProgress uses them to tell the start
     * from the end.
     */
    private int progressStart = 171;
    private int progressEnd = 205;
    private Object request;
    private EventMessage response;
    private int responseId = -1;
    private Semaphore gate = new Semaphore(1);

    public static class ModeSwitchTaskBuilder {
        private ModeSwitchTask task = new ModeSwitchTask();

        public ModeSwitchTaskBuilder setCallback(LiveViewCallback callback) {
            task.callback = callback;
            return this;
        }

        public ModeSwitchTaskBuilder setRequest(CommandMessage request) {
            task.request = request;
            return this;
        }

        public ModeSwitchTaskBuilder setRequest(EventMessage request) {
            task.request = request;
            return this;
        }


        public ModeSwitchTaskBuilder setResponseId(int responseId) {
            task.responseId = responseId;
            return this;
        }

        /**
         * The callback, the response id and the request must all be set, or build throws.
         */
        public ModeSwitchTask build() {
            if(task.callback == null) {
                throw new RuntimeException("Update UI Callback is not set");
            }
            if(task.responseId == -1) {
                throw new RuntimeException("Response Message ID is not set");
            }
            if(task.request == null) {
                throw new RuntimeException("Request Message is not set");
            }
            return task;
        }
    }

    private ModeSwitchTask() {
        EventBusHelper.register(this);
    }

    protected Integer computeResult(Object ... params) {
        publishProgress(progressStart);
        // Blocks until onEvent releases the permit taken in onPreExecute
        try {
            // If the response has already arrived, its released permit lets this return at once.
            gate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        publishProgress(progressEnd);
        return 0;
    }

    @Override
    protected Integer doInBackground(Object[] objects) {
        return computeResult(objects);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onDone(result);
    }

    @Override
    protected void onPreExecute() {
        if(request instanceof CommandMessage) {
            AbilityInterface.getInstance().sendMessage((CommandMessage)request);
        }
        else if(request instanceof EventMessage) {
            EventBusHelper.post(request);
        }

        // Take the only permit so the background work waits for the response
        try {
            gate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void dispatchProgress(Integer ... args) {
        if(callback == null)
            return;

        // Runs on the UI thread through onProgressUpdate; any value other than the two markers
        // throws.
        if(args[0] == progressStart) {
            callback.onStart();
        }
        else if(args[0] == progressEnd) {
            callback.onResponse(response);
        }
        else {
            throw new RuntimeException("Unknown progress define");
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(EventMessage msg) {
        // Accepts either the configured response id or code 12838. The message is stored before
        // the release, so the background side reads it after waking.
        if(msg.getCode() == responseId || msg.getCode() == 12838) {
            response = msg;
            gate.release();
        }
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        dispatchProgress(values);
    }

    protected void onDone(Integer result) {
        // Runs once the background work returns, so later events no longer reach this task.
        EventBusHelper.unregister(this);
    }
}
