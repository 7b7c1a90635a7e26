/*
 * A media controller overlay for trimming a video. It inflates a control bar holding a play
 * button, start, end and length labels, and a container for a two-pointer TimeScrollBar, and it
 * keeps the selected start and end in whole seconds. Once the player is prepared, onMediaPrepared
 * fills in the end time from the duration, shows the bar and builds the scroll bar after the
 * container is laid out. Dragging a pointer updates the selection and labels, and releasing it
 * seeks the player. Starting and pausing both seek to the start time, and the refresh hook pauses
 * playback once the position passes the end time.
 */
package ui_Controller.UI_Gallery.videocut;

import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.Logger;
import GeneralFunction.player.source.SourceLoader;
import ui_Controller.UI_Gallery.controller.BaseMediaController;
import ui_Controller.UI_Gallery.controller.scrollbar.TimeScrollBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import com.medion.panorama360.R;

public class VideoCutController extends BaseMediaController {

  private static final String LOG_TAG = "a";

  private SourceLoader.Player mPlayer;
  private ControllerCallback callback;

  private Activity activity;
  private View controlBar; // Background of the control bar
  private FrameLayout scrollBarContainer;
  private ImageButton playButton;
  private TextView startTimeText;
  private TextView endTimeText;
  private TextView lengthText;
  private TimeScrollBar timeScrollBar;

  /**
   * Set only by disablePlayButton; while true, togglePlayback does nothing and getRefreshInterval
   * returns 0.
   */
  private boolean isLocked = false;
  /**
   * Selection bounds in whole seconds, not milliseconds; every player call multiplies them by
   * 1000.
   */
  private int startTime = 0;
  /**
   * A value of 0 means no end has been chosen yet, so setTime replaces it with the media duration.
   */
  private int endTime = 0;


  private void logMessage(String logMsg, int level) {
    Logger.log(LOG_TAG, logMsg, level);
  }

  public interface ControllerCallback {
    void onPlayingChanged(boolean isPlaying);
    void onSelectionLengthChanged(int selectionSeconds);
  }

  public VideoCutController(Context context) {
    super(context);
  }

  public VideoCutController(Activity activity, View videoCutPlayer, ControllerCallback playControllerCallback, FrameLayout videoCutContainer) {
    this(activity);
    this.activity = activity;
    attachTo(videoCutPlayer, videoCutContainer);
    setEnabled(true); // Enable to take touch
    this.setMediaControllerCallback(playControllerCallback);
  }

  public void setMediaPlayer(SourceLoader.Player player) {
    mPlayer = player;
  }

  public void setMediaControllerCallback(Object callback) {
    // The cast throws ClassCastException if the argument is not a ControllerCallback; null is
    // accepted and disables both callbacks.
    this.callback = (ControllerCallback) callback;
  }

  @SuppressLint("InflateParams")
  @Override
  protected View makeControllerView() {
    logMessage("++++makeControllerView+++++", 1);
    LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    assert inflater != null;
    // Inflated with no parent, so the view has no layout params until it is attached; this is why
    // the height change below is posted instead of applied at once.
    controlBar = inflater.inflate(R.layout.ui_edit_videocut_controlbar, null);

    setupControllerView(controlBar);

    return controlBar;
  }

  /** Find and setup VideoCutController UI */
  private void setupControllerView(final View v) {
    logMessage("initControllerView", 3);

    // Run after the view has been laid out.
    v.post(new Runnable() {
      @Override public void run() {
        // Get screen size
        int screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        // Adjust controller height in pixel. Set to (screen size/10)
        v.getLayoutParams().height = (Math.max(screenWidthPixels, screenHeightPixels)/10);
      }
    });

    setupScrollBar(v);
    setupTimeTexts(v);
    setupPlayButton(v);
  }

  private void setupPlayButton(View v) {
    playButton = (ImageButton) v.findViewById(R.id.IB_VideoCut_PlayIcon);
    playButton.setImageResource(R.drawable.gallery_video_cut_button_play);
    if (playButton != null) {
      playButton.requestFocus();
      playButton.setOnClickListener(playClickListener);
    }
  }

  private void setupTimeTexts(View v) {
    // setTextSize(float) interprets the scaled value in sp.
    float textSize = ScreenAdapter.scaleToScreen(32.0F);
    startTimeText = (TextView) v.findViewById(R.id.TV_VideoCut_MovieStartTime);
    startTimeText.setTextSize(textSize);
    endTimeText = (TextView) v.findViewById(R.id.TV_VideoCut_MovieEndTime);
    endTimeText.setTextSize(textSize);
    lengthText = (TextView) v.findViewById(R.id.TV_VideoCut_MovieLength);
    lengthText.setTextSize(textSize);
  }

  private void setupScrollBar(View v) {
    // Only the container is found here; the scroll bar inside it is built later by
    // createScrollBar, once the duration is known.
    scrollBarContainer = (FrameLayout) v.findViewById(R.id.FL_VideoCut_SelectScrollBar);

  }

  /**
   * Builds a bar only when the container is empty, so a repeated call leaves the existing bar
   * alone; onConfigurationChanged empties the container first to force a rebuild. The new bar is
   * seeded from the current startTime and endTime fields, so a rebuilt bar keeps the selection.
   */
  private void createScrollBar(boolean userDefined, int durationSeconds) {
    if (scrollBarContainer.getChildCount() <= 0) {
      timeScrollBar = new TimeScrollBar(this.activity, scrollBarContainer,
              true,
              durationSeconds + 1,
              1,
              startTime,
              endTime,
              userDefined,
              2);

      timeScrollBar.setScrollListener(scrollListener);
    }
  }

  private ImageButton.OnClickListener playClickListener = new ImageButton.OnClickListener() {
    @Override
    public void onClick(final View v) {
      togglePlayback();
      show();
    }
  };

  /**
   * startTime is written back unchanged; only endTime can change, and only while it is still 0.
   * For example, a 95-second video with endTime 0 gets endTime 95, while endTime 30 stays 30.
   */
  private void setTime(int timeSeconds) {
    setStartTime(startTime);
    if (endTime == 0) {
      // If EndTime not specified, then use duration as default value
      setEndTime(timeSeconds);
    } else {
      // If endTime is specified, do not replace it.
      setEndTime(endTime);
    }
  }

  private TimeScrollBar.ScrollListener scrollListener = new TimeScrollBar.ScrollListener() {
    @Override
    public boolean onScroll(int index, int timeSeconds, MotionEvent motionEvent) {
      // While the finger moves, only the selection and labels change; the player seeks only when
      // it is lifted. Every path returns false.
      switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
          // 1: start pointer, 2: end pointer
          if (index == 1 || index == 2) {
            // Seconds become milliseconds for the player; for example, 12 s seeks to 12000 ms.
            mPlayer.seekTo(timeSeconds * 1000);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          switch (index) {
            case 1:
              setStartTime(timeSeconds);
              break;
            case 2:
              setEndTime(timeSeconds);
              break;
          }
          // Runs on every move event whatever the index, so the selection-length callback fires
          // continuously during a drag.
          updateTimeTexts();
          break;

        default:
          return false;
      }
      return false;
    }
  };

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (timeScrollBar != null) {
      final boolean userDefined = timeScrollBar.isUserDefined();
      // The width is captured before the new configuration is laid out, so the listener can
      // compare it with the width after layout.
      final int previousWidth = scrollBarContainer.getWidth();
      scrollBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          int currentWidth = scrollBarContainer.getWidth();
          if (previousWidth == currentWidth) {
            logMessage("Widget Width not changed!", 3);
          } else {
            scrollBarContainer.removeAllViews();
            // Milliseconds are truncated to whole seconds; for example, 65500 ms gives 65.
            int duration = mPlayer.getDuration() / 1000;
            createScrollBar(userDefined, duration);
          }
          // Removed in both branches, so only the first layout pass after the change is checked.
          scrollBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }
  }

  public void setProgressBarVisibility(boolean isVisible) {
    if (isVisible) {
      scrollBarContainer.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the space of the view, so the rest of the bar does not shift.
      scrollBarContainer.setVisibility(View.INVISIBLE);
    }
  }

  public void setTextsVisibility(boolean isVisible) {
    if (isVisible) {
      startTimeText.setVisibility(View.VISIBLE);
      endTimeText.setVisibility(View.VISIBLE);
      lengthText.setVisibility(View.VISIBLE);
    } else {
      startTimeText.setVisibility(View.INVISIBLE);
      endTimeText.setVisibility(View.INVISIBLE);
      lengthText.setVisibility(View.INVISIBLE);
    }
  }

  private void setStartTime(int timeSeconds) {
    startTime = timeSeconds;
  }

  public int getStartTime() {
    return this.startTime;
  }

  private void setEndTime(int timeSeconds) {
    endTime = timeSeconds;
  }

  public int getEndTime() {
    return this.endTime;
  }

  /**
   * Unlike the start and end times, this is in milliseconds from the player; it is -1 when no
   * player is set.
   */
  public int getDuration() {
    if (mPlayer != null)
      return mPlayer.getDuration();
    else
      return -1;
  }

  @SuppressLint({"DefaultLocale", "SetTextI18n"})
  public void updateTimeTexts() {
    int startTimeMinute = startTime / 60;
    int startTimeSecond = startTime % 60;
    int endTimeMinute = endTime / 60;
    int endTimeSecond = endTime % 60;
    // All values are split into minutes and seconds with integer division; for example, start 75
    // shows 01:15, end 200 shows 03:20 and the length of 125 shows 02:05. Minutes are not capped,
    // so 3600 s shows 60:00.
    int selectLength = endTime - startTime;
    int selectLengthMinute = selectLength / 60;
    int selectLengthSecond = selectLength % 60;

    startTimeText.setText(String.format("%02d", startTimeMinute)
            + ":" + String.format("%02d", startTimeSecond));
    endTimeText.setText(String.format("%02d", endTimeMinute)
            + ":" + String.format("%02d", endTimeSecond));
    lengthText.setText(String.format("%02d", selectLengthMinute)
            + ":" + String.format("%02d", selectLengthSecond));

    // Update video cut result send out
    if (callback != null) {
      callback.onSelectionLengthChanged(selectLength);
    }

    // Posted so the end label has been laid out with its new text before its width is read; the
    // padding is looked up on this controller, not on controlBar.
    endTimeText.post(
            new Runnable() {
              @Override public void run() {
                // Make the end time padding 1.2 times the width of the end time text
                Space endTimePadding = (Space) findViewById(R.id.SP_EndTime_Padding);
                endTimePadding.getLayoutParams().width = (int) (1.2 * endTimeText.getWidth());
              }
            }
    );
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // True only for the first ACTION_DOWN of a press; repeats and ACTION_UP still return true
    // below, so they are consumed without acting.
    final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

    switch (keyCode) {
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_SPACE:
        if (uniqueDown) {
          togglePlayback();
          show();
          if (playButton != null) {
            playButton.requestFocus();
          }
        }
        return true;

      // Acts only when paused, so this key can start playback but never stop it; the pause and
      // stop keys below do the reverse.
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        if (uniqueDown && !mPlayer.isPlaying()) {
          togglePlayback();
          show();
        }
        return true;

      case KeyEvent.KEYCODE_MEDIA_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_STOP:
        if (uniqueDown && mPlayer.isPlaying()) {
          togglePlayback();
          show();
        }
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_MUTE:
      case KeyEvent.KEYCODE_CAMERA:
        // Passed on without calling show(), so these keys do not bring up the bar.
        return super.dispatchKeyEvent(event);
      case KeyEvent.KEYCODE_BACK:
        if (uniqueDown) {
          activity.onBackPressed();
        }
        return true;
      case KeyEvent.KEYCODE_MENU:
        // Consumed and ignored.
        return true;
      default:
        show();
        return super.dispatchKeyEvent(event);
    }
  }

  @Override
  protected int getRefreshInterval() {
    // Handling Time Scrollbar Thumb Position
    if (mPlayer == null || isLocked)
      return 0;

    // Returns the playback position in milliseconds, clamped to the duration; it is 0 when there
    // is no player or playback is locked.
    long pos = mPlayer.getCurrentPosition();
    long duration = mPlayer.getDuration();
    if (pos > duration){
      pos = duration;
    }
    if (duration == 0){
      duration = 1; // Avoid divide zero issue
    }

    // Check playing finished (stop)
    if (mPlayer.isPlaying()) {
      // Pauses once the position passes the selection end, or comes within 100 ms of the media
      // end; for example, endTime 30 stops after 30000 ms. Pausing also seeks back to startTime.
      if (pos > endTime * 1000 || pos > duration - 100) {
        togglePlayback(); // Switch to stop and update ICON
      }
    }

    return (int) pos;
  }

  /**
   * @brief Toggle function for pause/resume video
   */
  private void togglePlayback() {
    // Every toggle seeks to startTime, so pausing acts like a stop: the next start begins at the
    // selection start, not where playback paused.
    if (isLocked)
      return;

    if(mPlayer.isPlaying()){
      pausePlayer();
    } else {
      startPlayer();
    }
    updatePlayButton(); // Update ICON and backgrounding
  }

  private void pausePlayer(){
    mPlayer.pause();
    mPlayer.seekTo(startTime * 1000);
  }

  private void startPlayer(){
    // The seek comes before start so that playback never begins from the old position.
    mPlayer.seekTo(startTime * 1000);
    mPlayer.start();
  }

  /**
   * @brief Resume function for VideoCutView
   */
  public void resume(){
    // Unlike togglePlayback, resume and pause ignore isLocked.
    if (!mPlayer.isPlaying()) {
      startPlayer();
      updatePlayButton();
    }
  }

  /**
   * @brief Pause function for VideoCutView
   */
  public void pause(){
    if (mPlayer.isPlaying()) {
      pausePlayer();
      updatePlayButton();
    }
  }

  private void updatePlayButton() {
    // Nothing happens before the control bar exists; afterwards, the background, the icon and the
    // callback all follow the player's current state rather than any flag.
    if (controlBar != null && playButton != null) {
      if (mPlayer.isPlaying()) {
        controlBar.setBackgroundColor(activity.getResources().getColor(R.color.transparent, null));
        playButton.setImageResource(R.drawable.gallery_video_cut_button_stop);
        if (callback != null) {
          callback.onPlayingChanged(true);
        }
      } else {
        controlBar.setBackgroundColor(activity.getResources().getColor(R.color.black50, null));
        playButton.setImageResource(R.drawable.gallery_video_cut_button_play);
        if (callback != null) {
          callback.onPlayingChanged(false);
        }
      }
    }
  }

  /** While the play button is disabled, playback is locked. */
  public void enablePlayButton() {
    // Unlocks togglePlayback and the refresh hook as well as the button.
    isLocked = false;
    playButton.setEnabled(true);
  }

  public void disablePlayButton() {
    isLocked = true;
    playButton.setEnabled(false);
  }

  @Override
  public void setPlayer(SourceLoader.Player player) {
    setMediaPlayer(player);
  }

  @Override
  public void onMediaPrepared() {

    // Moved onto the UI thread because the views are changed below.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // update the length of the selected time
        int timeSeconds = mPlayer.getDuration() / 1000;
        setTime(timeSeconds);
        updateTimeTexts();
        // The bar is shown first: a view posts only once it is in the window.
        show();
        scrollBarContainer.post(new Runnable() {
          @Override public void run() {
            // create time scroll bar once the container is laid out
            createScrollBar(true, timeSeconds);
          }
        });
      }
    });
  }

  @Override
  public void onMediaStopped() {
    // Only the button state is refreshed, on the UI thread, from whatever the player now reports;
    // the selection is left as it was.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        updatePlayButton();
      }
    });
  }

}
