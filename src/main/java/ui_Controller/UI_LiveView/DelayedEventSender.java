package ui_Controller.UI_LiveView;

import java.util.Timer;
import java.util.TimerTask;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

/**
 * Schedules a delayed event.
 */
public class DelayedEventSender {
    /**
     * Sends a delay event after the passed period of time.
     * @param period the period.
     */
    public static void sendDelayedEvent(int period)
    {
        // The task runs on a Timer thread, so the event is posted off the main thread. A period of
        // 0 posts as soon as that thread runs.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBusHelper.post(new EventMessage(12838));
                timer.cancel();
            }
        }, period);

    }
}
