/*
 * Runs a once-per-second countdown on a Timer and hands each tick to a listener on the activity's
 * UI thread. The constructor picks one of two sets of ten frame drawables. start schedules the
 * task with no delay, and run counts from the total down to 1, then reports the end and cancels
 * both itself and its Timer. setListener has to be called before start, because run calls the
 * listener on every tick.
 */
package ui_Controller.UI_LiveView.callbacks;

import android.app.Activity;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    private int total;
    private int elapsed = 0;
    private Activity activity;
    private CountdownListener listener;
    private ArrayList<Integer> frames;
    private Timer timer;

    public interface CountdownListener {
        public void onTick(int seconds);
        public void onFinished();
    }

    public CountdownTask(int seconds, Activity activity, boolean white) {
        total = seconds;
        this.activity = activity;
        frames = new ArrayList<>();
        if(white) {
            frames.add(R.drawable.shooting_shutter_selftimer_white_1);
            frames.add(R.drawable.shooting_shutter_selftimer_white_2);
            frames.add(R.drawable.shooting_shutter_selftimer_white_3);
            frames.add(R.drawable.shooting_shutter_selftimer_white_4);
            frames.add(R.drawable.shooting_shutter_selftimer_white_5);
            frames.add(R.drawable.shooting_shutter_selftimer_white_6);
            frames.add(R.drawable.shooting_shutter_selftimer_white_7);
            frames.add(R.drawable.shooting_shutter_selftimer_white_8);
            frames.add(R.drawable.shooting_shutter_selftimer_white_9);
            frames.add(R.drawable.shooting_shutter_selftimer_white_10);
        }
        else {
            frames.add(R.drawable.shooting_shutter_selftimer_red_1);
            frames.add(R.drawable.shooting_shutter_selftimer_red_2);
            frames.add(R.drawable.shooting_shutter_selftimer_red_3);
            frames.add(R.drawable.shooting_shutter_selftimer_red_4);
            frames.add(R.drawable.shooting_shutter_selftimer_red_5);
            frames.add(R.drawable.shooting_shutter_selftimer_red_6);
            frames.add(R.drawable.shooting_shutter_selftimer_red_7);
            frames.add(R.drawable.shooting_shutter_selftimer_red_8);
            frames.add(R.drawable.shooting_shutter_selftimer_red_9);
            frames.add(R.drawable.shooting_shutter_selftimer_red_10);
        }
    }

    @Override
    public void run() {
        // Example with total 3: the runs at 0, 1 and 2 s report 3, 2 and 1, and the run at 3 s
        // finds elapsed equal to total and finishes.
        if(elapsed == total) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished();
                }
            });
            cancel();
        }
        else {
            // Captured into a final local before elapsed++, so the posted Runnable reports this
            // tick's value.
            final int seconds = total - elapsed;
            elapsed++;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTick(seconds);
                }
            });
        }
    }

    public int getFrame(int seconds) {
        // Takes 1 to 10 seconds: 1 maps to the first frame and 10 to the last.
        return frames.get(seconds - 1);
    }

    /**
     * Also ends the Timer thread that start created.
     */
    @Override
    public boolean cancel() {
        // timer is assigned only in start, so cancel expects start to have run.
        timer.cancel();
        return super.cancel();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer = new Timer();
        timer.scheduleAtFixedRate(this, 0, 1000);
    }
}
