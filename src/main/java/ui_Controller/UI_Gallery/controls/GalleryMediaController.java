/*
 * Media-controller panel for gallery playback: it inflates the controller layout, binds a seek
 * bar, three time labels, a play/pause button and a ControlButtons group, and drives a
 * SourceLoader.Player directly. User input comes in through the seek listener, the play button,
 * dispatchKeyEvent and the ControlButtons click listener; play, pause and seek go straight to the
 * player, while projection, interaction, snapshot and edit requests go to the host through
 * Callback. getRefreshInterval reads the player to refresh the progress bar, the time labels and
 * the play icon. The flags userSeeking, resumeAfterSeek and followProgress tie these paths
 * together, so a drag freezes refreshes and toggles until it ends.
 */
package ui_Controller.UI_Gallery.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.medion.panorama360.R;

import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.events.EventMessage;
import GeneralFunction.Logger;
import GeneralFunction.player.source.SourceLoader;
import ui_Controller.UI_Gallery.controller.BaseMediaController;

import java.util.Formatter;
import java.util.Locale;

public class GalleryMediaController extends BaseMediaController {

    /** Log TAG */
    private static final String TAG = "b";

    private Activity activity;
    private SourceLoader.Player player;
    // Control Panel / Media Controller 的 UI
    private ImageButton playButton = null;
    private ProgressBar progressBar = null;
    private TextView endTimeView, currentTimeView, splashView;
    private View controllerView;
    // media controller
    public GalleryMediaController(Context context) {
        super(context);

    }

    private void log(String str, int level) {
        Logger.log(TAG, str, level);
    }
    // media controller
    public GalleryMediaController(Activity activity, View anchorView, Callback callback, FrameLayout rootp) {
        // this(activity) routes through the Context constructor to super; the thread check then
        // throws RuntimeException off the main thread before any field is set.
        this(activity);
        ensureMainThread();
        // activity must be set before attachTo, because makeControllerView uses it to get the
        // inflater and bindTimeViews passes it to ScreenAdapter.
        this.activity = activity;
        attachTo(anchorView, rootp);
        setEnabled(true);
        setMediaControllerCallback(callback);
    }

    public void setMediaPlayer(SourceLoader.Player player) {
        this.player = player;
    }


    // Runtime state
    private boolean userSeeking = false;
    /**
     * Set only when a drag begins while playing, so onStopTrackingTouch restarts only playback
     * that the drag itself paused.
     */
    private boolean resumeAfterSeek = false;
    /**
     * When false, getRefreshInterval leaves the bar where it is; togglePlayPause sets it to the
     * new playing state, and updatePlayButton sets it back to true whenever the player is playing.
     */
    private boolean followProgress = true;

    /**
     * Created in setupControllerView, so formatTime cannot run before the controller view has been
     * made; one Formatter is shared and reused by every formatTime call.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * projectionMode cycles 5, 6, 3, 2 and back to 5 on each projection press; interactionMode
     * alternates between 1 and 3.
     */
    private int projectionMode = 5;
    private int interactionMode = 1;

    // Controller panel buttons and layouts
    ControlButtons controls = null;

    private  Callback callback = null;

    public void setMediaControllerCallback( Object callback) {
        ensureMainThread();
        // The argument is cast to Callback, so passing any other type throws ClassCastException.
        this.callback = (Callback)callback;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View makeControllerView() {
        log("++++makeControllerView+++++", 1);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        controllerView = inflater.inflate(R.layout.custom_media_controller, null);
        setupControllerView(controllerView);
        // Returning true consumes every touch on the panel, so touches on its empty areas do not
        // fall through to views behind it.
        controllerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return controllerView;
    }

    private void setupControllerView(View controllerView) {
        log("initControllerView", 3);

        formatBuilder = new StringBuilder();
        // The formatter writes into formatBuilder using the device's default locale for the
        // digits.
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        bindSeekBar(controllerView);
        bindControls(controllerView);
        bindTimeViews(controllerView);
        bindPlayButton(controllerView);
    }

    private void bindPlayButton(View controllerView) {
        playButton = (ImageButton) controllerView.findViewById(R.id.IB_Media_Control);
        playButton.setImageResource(R.drawable.gallery_video_play);

        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }
    }

    private void bindTimeViews(View controllerView) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Text size scales with the longer screen side: on a 1920 by 1080 screen max is 1920, and
        // the integer division 1920 / 38 gives 50 px, which is passed to ScreenAdapter.pxToSp.
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        float textSize = ScreenAdapter.pxToSp(activity, max / 38);

        endTimeView = (TextView) controllerView.findViewById(R.id.TV_EndTime);
        endTimeView.setTextSize(textSize);

        currentTimeView = (TextView) controllerView.findViewById(R.id.TV_CurrentTime);
        currentTimeView.setTextSize(textSize);

        splashView = (TextView) controllerView.findViewById(R.id.TV_splash);
        splashView.setTextSize(textSize);
    }

     private void bindSeekBar(View controllerView) {
         progressBar = (SeekBar) controllerView.findViewById(R.id.SB_Mediacontroller_Progress);

         if (progressBar != null) {
             if (progressBar instanceof SeekBar) {
                 log("initControllerView!23", 3);
                 ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);
             }
             // A max of 1000 makes progress thousandths of the duration; both the seek listener
             // and getRefreshInterval scale by 1000 to match.
             progressBar.setMax(1000);
         }
     }

     ///////SeekBar//////

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Progress set in code, such as getRefreshInterval's setProgress, arrives with
            // fromuser false and returns here, so refreshing the bar never triggers a seek.
            if (!fromuser || player == null) {
                return;
            }
            // The long cast keeps the multiply from overflowing int: a 50-minute duration of
            // 3,000,000 ms times 1000 is 3e9, past Integer.MAX_VALUE. Progress 250 of a 200,000 ms
            // clip gives 50,000 ms.
            long newPosition = ((long) player.getDuration() * progress) / 1000L;
            if (player != null) {
                // The player seeks on every change, so dragging scrubs live rather than waiting
                // for release.
                player.seekTo((int) newPosition);
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            show();
            // While userSeeking is true, getRefreshInterval returns 0 without moving the bar and
            // togglePlayPause does nothing.
            userSeeking = true;
            if (player.isPlaying()) {
                player.pause();
                resumeAfterSeek = true;
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // userSeeking is cleared before restarting, so the next refresh can move the bar and
            // the play icon again.
            userSeeking = false;
            if (resumeAfterSeek) {
                player.start();
                resumeAfterSeek = false;
            }
            updatePlayButton();
            show();
        }
    };


    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        ensureMainThread();
        final int keyCode = event.getKeyCode();
        // Action 0 is ACTION_DOWN; only the first down of a press acts, so the matching up event
        // and auto-repeats are still consumed but do not toggle playback twice.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == 0;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show();
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePlayButton();
                show();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayButton();
                show();
            }
            return true;
        }
        // Volume and camera keys go to the base class without showing the panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return super.dispatchKeyEvent(event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uniqueDown) {
                // Back is handed to the activity on the first down only; the up event is still
                // consumed.
                activity.onBackPressed();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is consumed with no action.
            return true;
        }
        // Any other key shows the panel and is still passed on to the base class.
        show();
        return super.dispatchKeyEvent(event);
    }

    public void onMediaEvent(EventMessage msg) {
        // Only this message code pauses playback; all other codes are ignored.
        if (msg.getCode() == 4354) {
            if (player != null && player.isPlaying()) {
                player.pause();
                updatePlayButton();
                show();
            }
        }
    }

    @Override
    protected int getRefreshInterval() {
        // Returning 0 with no UI change while dragging keeps the refresh from pulling the bar away
        // from the user's finger.
        if (player == null || userSeeking) {
            return 0;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Clamping keeps the bar at most 1000, and a zero duration becomes 1 so the division below
        // cannot divide by zero.
        if (position > duration) {
            position = duration;
        }
        if (duration == 0L) {
            duration = 1L;
        }

        updatePlayButton();

        if (progressBar != null && duration > 0L) {
            // For example, position 30,000 ms of a 120,000 ms duration gives 1000 * 30000 / 120000
            // = 250, a quarter of the bar.
            long pos = 1000L * position / duration;
            if (followProgress) {
                progressBar.setProgress((int) pos);
            }
        }
        if (endTimeView != null) {
            endTimeView.setText(formatTime((int) duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime((int) position));
        }
        // Returns the clamped current position in milliseconds.
        return (int) position;
    }

    /**
     * 65,000 ms gives 65 s and "01:05"; 3,725,000 ms gives 1 h 2 min 5 s and "1:02:05". Hours are
     * not wrapped, so long clips keep growing the hour field.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so it is cleared first or each result would
        // carry the previous text.
        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void togglePlayPause() {
        // Ignored during a drag so the pause made in onStartTrackingTouch is not undone.
        if (userSeeking) {
            return;
        }
        if (player.isPlaying()){
            player.pause();
        }
        else {
            player.start();
        }
        updatePlayButton();
        // Read after the toggle: pausing freezes the bar where it is, and resuming lets it follow
        // the position again.
        followProgress = player.isPlaying();
    }

    private void updatePlayButton() {
        // Does nothing before makeControllerView has bound the play button.
        if (controllerView == null || playButton == null) {
            return;
        }

        boolean bIsPlaying = player.isPlaying();
        if (bIsPlaying) {
            followProgress = true;
        }
        // The tag caches the drawable ID now shown, so the icon is reset and onPlayingChanged
        // fires only on a real state change, or on the first call while the tag is still null;
        // otherwise the else branch returns early.
        if (bIsPlaying && (playButton.getTag() == null || (int) playButton.getTag() != R.drawable.gallery_video_pause)) {
            playButton.setImageResource(R.drawable.gallery_video_pause);
            playButton.setTag(R.drawable.gallery_video_pause);
        }
        else if (!bIsPlaying && (playButton.getTag() == null || (int) playButton.getTag() != R.drawable.gallery_video_play)) {
	    playButton.setImageResource(R.drawable.gallery_video_play);
        playButton.setTag(R.drawable.gallery_video_play);
	}
	else {
	    return;
	}
        log("updatePausePlay , bIsPlaying : " + bIsPlaying, 3);
        callback.onPlayingChanged(bIsPlaying);
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    };

    /**
     * Tags come from ControlButtons: 0 sends onAction(1, new projection mode), 1 sends
     * onAction(2), 2 sends onAction(3) and 3 sends onAction(4, new interaction mode); any other
     * tag does nothing.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            log("v.getId() is selct:" + v.getId(), 2);
            log("v.getTag() :" + v.getTag(), 2);

            log("additionalButtonListener" + Thread.currentThread().getName(), 2);

            switch ((int) v.getTag()) {
                case 3:
                    // The next mode and its icon are both set in nextInteractionMode before the
                    // host is told the new value.
                    interactionMode = nextInteractionMode(interactionMode);
                    if (callback != null) {
                        callback.onAction(4, interactionMode);
                    }
                    break;
                case 0:
                    projectionMode = nextProjectionMode(projectionMode);
                    if (callback != null) {
                        callback.onAction(1, projectionMode);
                    }
                    break;
                case 1:
                    if (callback != null) {
                        callback.onAction(2);
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onAction(3);
                    }
                    break;
            }
        }
    };


    private void bindControls(View controllerView) {
        // A new ControlButtons is made each time a controller view is built and is bound to that
        // view.
        controls = new ControlButtons();
        controls.attach(controllerView, activity, buttonListener);
    }

    /**
     * Host-driven updates store the mode and change the icon without calling back, and they need
     * controls, so they fail before makeControllerView has run.
     */
    public void setInteractionMode(int mode) {
        interactionMode = mode;
        controls.setDragIcon(mode);
    }
    public void setProjectionMode(int mode) {
        projectionMode = mode;
        controls.setProjectionIcon(mode);
    }
    public void setControlsEnabled(boolean enabled) {
        controls.setControlsVisible(enabled);
    }

    /**
     * Starts playback if it is paused.
     */
    public void resumePlayback() {
        // Starts only a paused player; updatePlayButton then tells the host through
        // onPlayingChanged when the icon changes.
        if (player != null) {
	    if(!player.isPlaying() ) {
		    player.start();
		    updatePlayButton();
	    }
        }
        else {
            log("(mPlayer = null",  1);
        }
    }

    public void pause() {
        if(player == null) {
            log("(mPlayer = null",  1);
            return;
        }

        if(player != null &&  player.isPlaying() ) {
            player.pause();
            updatePlayButton();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setPlayerSeekTo(int i) {
        player.seekTo(i);
    }

    /**
     * 3 goes to 1 and 1 goes to 3, each with its icon updated; any other value returns 0 with no
     * icon change, and from 0 every later press returns 0 again.
     */
    private int nextInteractionMode(int currentInteractionType) {
        log("viewType" + currentInteractionType, 3);
        switch (currentInteractionType) {
            case 3:
                controls.setDragIcon(1);
                currentInteractionType = 1;
                return currentInteractionType;
            case 1:
                currentInteractionType = 3;
                controls.setDragIcon(currentInteractionType);
                return currentInteractionType;
            default:
                break;
        }

        return 0;
    }

    /**
     * Cycles 2 to 5, 5 to 6, 6 to 3 and 3 to 2, updating the icon each step; any other value
     * returns 0 and leaves the icon unchanged.
     */
    private int nextProjectionMode(int currentViewMode) {

        switch (currentViewMode) {
            case 2:
                currentViewMode = 5;
                controls.setProjectionIcon(currentViewMode);
                return currentViewMode;
            case 5:
                currentViewMode = 6;
                controls.setProjectionIcon(currentViewMode);
                return currentViewMode;
            case 6:
                currentViewMode = 3;
                controls.setProjectionIcon(currentViewMode);
                return currentViewMode;
            case 3:
                currentViewMode = 2;
                controls.setProjectionIcon(currentViewMode);
                return currentViewMode;
            default:
                break;
        }

        return 0;
    }

    /**
     * 確保在主執行緒（UI Thread）呼叫
     */
    private void ensureMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        // Each thread has at most one Looper, so a mismatch with the main Looper means the caller
        // is off the UI thread and gets a RuntimeException.
        if (Looper.myLooper() != mainLooper) {
            throw new RuntimeException("API not call on same thread!");
        }
    }

    /**
     * Callback interface for embedding host to implement playback/menu behavior.
     */
    public interface Callback {
        /**
         * 使用 varargs 讓不同 action 可以傳遞不同型態/數量的參數。
         */
        void onAction(int action, Object... args);
        /**
         * Called when playback state changes (playing/paused).
         * @param isPlaying true when playback started or resumed; false when paused
         */
        void onPlayingChanged(boolean isPlaying);

        /**
         * Called by start, which hands the play request to the host instead of starting the player
         * itself.
         */
        void onPlayRequested();
    }

    @Override
    public void setPlayer(SourceLoader.Player player) {
        this.setMediaPlayer(player);
    }


    @Override
    public void start() {
        // Only forwards to the host; it neither starts the player nor updates the icon, and it
        // needs a callback set first.
        this.callback.onPlayRequested();
    }
}
