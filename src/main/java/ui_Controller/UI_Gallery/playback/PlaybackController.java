/*
 * Tracks playback state for a MediaController without touching a player: a play flag, a fixed
 * duration and the latest dragged seek value, with every change reported through the
 * MediaController's setter and notify methods. attachView builds a ControlButtons group wired to
 * this class's listener and syncs its icons, while seekListener and playClickListener are public
 * for a view to install. Play and pause presses report event 0 with the state before the press,
 * then flip the flag and swap the button icon. While the seek bar is dragged, a Timer reports the
 * dragged time every 500 ms, and release sends one final requestSeek.
 */
package ui_Controller.UI_Gallery.playback;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.medion.panorama360.R;

import GeneralFunction.Logger;
import ui_Controller.UI_Gallery.controls.ControlButtons;
import ui_Controller.UI_Gallery.controls.media.MediaController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PlaybackController 負責播放/拖動/工作列事件的業務邏輯。
 */
public class PlaybackController {
    private static final String TAG = "a";

    // 工作列 UI
    private ControlButtons controls = null;
    /**
     * Fixed at construction and used to turn seek progress into time, with progress treated as
     * thousandths of the duration.
     */
    private int duration = 0;
    private boolean playing = false;
    private boolean seeking = false;
    /**
     * Last progress value the user dragged to; read by the timer task and on release.
     */
    private int seekProgress = 0;

    // 投影模式 (2、3、5、6) 與互動模式 (1、3)
    private int projectionMode = 5;
    private int interactionMode = 1;

    private Timer timer;

    /**
     * Every UI update and event from this class goes through this MediaController.
     */
    private MediaController callback;

    public PlaybackController(MediaController callback,int duration,
                              int interactionMode , int projectionMode) {
        this.callback = callback;
        this.duration = duration;
        this.interactionMode = interactionMode;
        this.projectionMode = projectionMode;
    }

    private void log(String str, int level) {
        Logger.log(TAG, str, level);
    }

    private void togglePlayState() {
        // The flag flips first, so updatePlayButton sets the icon for the new state: the pause
        // icon while playing and the play icon while paused.
        playing = !playing;
        updatePlayButton();
    }

    public void play() {
        playing = true;
        // Sets the flag and icon directly without sending event 0, unlike handlePlayPause.
        callback.setPlayerButtonRes(R.drawable.gallery_video_pause);
        callback.notifyVisibilityChanged(playing);
    }

    public void pause() {
        playing = false;
        callback.setPlayerButtonRes(R.drawable.gallery_video_play);
        callback.notifyVisibilityChanged(playing);
    }

    private void updatePlayButton() {
        boolean previous = playing;
        if(!previous) {
            callback.setPlayerButtonRes(R.drawable.gallery_video_play);
        } else {
            callback.setPlayerButtonRes(R.drawable.gallery_video_pause);
        }
        // 通知 View 顯示狀態變更 (MediaController 會決定是否更新 UI)
        callback.notifyVisibilityChanged(previous);

    }

    public void showDuration(){
        callback.setEndTimeText(duration);
    }


    public void attachView(View parentView, Context context) {
        controls = new ControlButtons();
        // Controls exist only after this call, so setControlsEnabled and any mode press need
        // attachView first; the icons are synced after binding because the button fields are null
        // before it.
        controls.attach(parentView, context, buttonListener);
        // sync icons
        controls.setDragIcon(interactionMode);
        controls.setProjectionIcon(projectionMode);
    }
    public void setControlsEnabled(boolean enabled) {
        controls.setControlsVisible(enabled);
    }

    /**
     * 3 becomes 1 and 1 becomes 3 with the drag icon updated; any other value returns 0 with no
     * icon change.
     */
    private int toggleInteractionMode(int currentInteractionType) {
        log("viewType" + currentInteractionType, 3);
        switch (currentInteractionType) {
            case 3:
                controls.setDragIcon(1);
                return 1;
            case 1:
                controls.setDragIcon(3);
                return 3;
            default:
                break;
        }
        return 0;
    }

    /**
     * Same 2, 5, 6, 3 cycle as the gallery controller, returning 0 for unknown modes.
     */
    private int nextProjectionMode( int currentViewMode) {

        switch (currentViewMode) {
            case 2:
                controls.setProjectionIcon(5);
                return 5;
            case 5:
                controls.setProjectionIcon(6);
                return 6;
            case 6:
                controls.setProjectionIcon(3);
                return 3;
            case 3:
                controls.setProjectionIcon(2);
                return 2;
            default:
                break;
        }

        return 0;
    }

    //////SeekBar///////
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Progress 500 of a 90,000 ms duration gives 0.5 and 45,000 ms; the time text
                // updates for every change, but only user changes mark a pending seek.
                double a =  progress / 1000.0;
                int  c =  ((int) (duration * a));
                callback.setCurrentTimeText(c);
            // 更新 UI 的時間顯示，不直接呼叫 player 的 seek
            if (fromuser) {
                seeking = true;
                seekProgress = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            // -1 is sent before any real position at the start of every drag.
            callback.requestSeek(-1);
            // One timer per drag: its task runs on the Timer's own background thread, first after
            // 500 ms and then every 500 ms, reporting the latest dragged time.
            if(timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        double a =  seekProgress / 1000.0;
                        int  c =  ((int) (duration * a));
                        callback.notifySeekFinished(c);
                    }
                }, 500, 500);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // The final seek is sent only if the user actually moved the bar during this drag.
            if(seeking){
                double a =  seekProgress / 1000.0;
                int  c =  ((int) (duration * a));
                callback.requestSeek(c);
                seeking = false;
            }
            // A cancelled Timer cannot be reused, so it is dropped and the next drag builds a new
            // one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    };

    ///play/////

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            handlePlayPause();
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            log("v.getId() is selct:" + v.getId(), 2);
            log("v.getTag() :" + v.getTag(), 2);

            log("additionalButtonListener" + Thread.currentThread().getName(), 2);

            // Tags come from ControlButtons: 0 and 3 advance a mode and send it with events 1 and
            // 4, 1 and 2 send events 2 and 3 with no argument, and any other tag is ignored.
            switch((int)v.getTag()) {
                case 0:
                    projectionMode = nextProjectionMode( projectionMode);
                    callback.notifyEvent(1,  projectionMode);
                    break;
                case 1:
                    callback.notifyEvent(2);
                    break;
                case 2:
                    callback.notifyEvent(3);
                    break;
                case 3:
                    interactionMode = toggleInteractionMode(interactionMode);
                    callback.notifyEvent(4, interactionMode);
                    break;
                default:
                    break;
            }
        }
    };

    private void handlePlayPause() {
        // Event 0 carries the state before the press, 1 if it was playing and 0 if paused, and
        // only then is the flag flipped.
        int current = playing ? 1 : 0;
        callback.notifyEvent(0 ,current);
        togglePlayState();
    }

    public void pauseIfPlaying() {
        // Goes through handlePlayPause, so the MediaController gets event 0 with 1 just as for a
        // tap on a playing button.
        if (playing) {
            handlePlayPause();
        }
    }
}
