/*
 * Concrete media control bar holding a seek bar, a play button and current and end time labels,
 * built on BaseMediaController. The second constructor creates a PlaybackController helper before
 * calling attachTo. It must, because attachTo inflates the layout through makeControllerView, and
 * that step hands the root view, the seek listener and the play click listener to the helper.
 * Public setters update the seek bar, time labels and button icon. The notify and request methods
 * forward to MediaControllerCallback and do nothing while no callback is set.
 */
package ui_Controller.UI_Gallery.controls.media;

import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.events.EventMessage;
import GeneralFunction.Logger;
import GeneralFunction.player.source.SourceLoader;
import ui_Controller.UI_Gallery.controller.BaseMediaController;
import ui_Controller.UI_Gallery.playback.PlaybackController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.Formatter;
import java.util.Locale;

/**
 *
 * 内容摘要: 多媒体控制器，包括多媒体播放控制器，seek滚动条，和多媒体播放位置以及播放按钮
 *
 */
public class MediaController extends BaseMediaController {
    private static final String logTag = "a";
    private static final boolean assertionsOff = true;

    /**
     * Returns at once while assertionsOff is true, so the null check below only takes effect if
     * that constant is false.
     */
    static private void assertCreated(Object obj) {
        if (assertionsOff) return;

        if (obj != null) return;
        throw new AssertionError();
    }
    private void log(String msg,int level){Logger.log(logTag,msg,level);}

    /**
     * Set in the second constructor before attachTo runs, because makeControllerView uses it to
     * get the layout inflater.
     */
    private Activity activity;
    private PlaybackController controlsHelper;
    private View rootView;
    private ImageButton playButton = null;
    private ProgressBar seekBar = null;

    private TextView endTimeText;
    private TextView currentTimeText;
    private TextView splashText;
    /**
     * Shared by every formatTime call; the Formatter writes into this builder, which formatTime
     * clears before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private MediaControllerCallback callback = null;

    public interface MediaControllerCallback {
        void onSeekFinished(int position);
        void onPlayPauseClicked();

        void onSeek(int position);

        void onEvent(int event, Object... args);

        void onVisibilityChanged(boolean barShonwing);
    }

    public MediaController(Context activity) {
        super(activity);
    }
    public MediaController(Activity activity, View root, MediaControllerCallback callback, FrameLayout container,
                           int playerType, int dbId, int fileSegDbType) {
        this(activity);

        this.activity = activity;

        // Created before attachTo because initControllerView, reached from attachTo, calls
        // attachView, showDuration and the helper's listeners.
        controlsHelper = new PlaybackController(this, playerType, dbId, fileSegDbType);

        attachTo(root, container);
        setEnabled(true);

        setMediaControllerCallback(callback);
    }

    /**
     * Returns 0; the base class calls this every 50 ms from its update task while the bar is shown
     * and ignores the value.
     */
    @Override
    protected int getRefreshInterval() {
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View makeControllerView() {

        log("++++makeControllerView+++++",1);
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   //LayoutInflater用于加载一个xml的布局文件成为一个View对象
        assertCreated(inflate);

        // Inflated with no parent, so placement comes from the bottom-gravity LayoutParams that
        // attachTo passes to addView.
        rootView = inflate.inflate(R.layout.custom_media_controller, null);   // 第二个参数指定其父布局
        initControllerView(rootView);

        // Returning true consumes every touch on the bar, so taps on it do not reach the views
        // beneath.
        rootView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        return rootView;
    }


    /**
     * initControllerView:组装播放控制器结构、播放按钮、以及播放进度条样式等
     * 样式初始化
     * @param root 根视图
     */
    private void initControllerView(View root) {
        log("initControllerView",3);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        initSeekBar(root);
        controlsHelper.attachView(root, activity);
        // Time labels are looked up before showDuration; the setters skip their update while a
        // label is still null, so any end time set there would otherwise be lost.
        initTimeViews(root);
        controlsHelper.showDuration();
        initPlayButton(root);
    }

    /**
     * initSeekBar:初始化播放滚动条样式以及事件处理
     * @param root 根视图
     */
    private void initSeekBar(View root) {
        seekBar = (ProgressBar) root.findViewById(R.id.SB_Mediacontroller_Progress);
        if (seekBar != null) {
            // Only a SeekBar reports drags to the helper's listener; a plain ProgressBar still
            // gets the 0 to 1000 range but no listener.
            if (seekBar instanceof SeekBar) {

                log("initControllerView!23",3);
                ((SeekBar)seekBar).setOnSeekBarChangeListener(controlsHelper.seekListener);

            }

            // Progress runs 0 to 1000, so setProgress expects a value on that scale, e.g. 500 for
            // the midpoint, not seconds.
            seekBar.setMax(1000);
        }
    }

    /**
     * initPlayButton:初始化播放图标样式以及事件处理
     * @param root rootview
     */
    private void initPlayButton(View root) {
        playButton = (ImageButton) root.findViewById(R.id.IB_Media_Control);
        // Starts with the play icon, the paused look, until setPlayerButtonRes is called again.
        setPlayerButtonRes(R.drawable.gallery_video_play);

        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(controlsHelper.playClickListener);
        }
    }


    public void setPlayerButtonRes(int resid) {
        playButton.setImageResource(resid);
    }
    /*
     * initTimeViews:结尾、现在以及未完成时间，比例单位转化（像素->spx)
     * @param root 根视图
    */
    private void initTimeViews(View root) {
        // Text size follows the longer screen side: 1920 px gives 1920 / 38 = 50 px after integer
        // division, converted to sp for setTextSize.
        DisplayMetrics outMetrics =  getResources().getDisplayMetrics();
        int     maxPixels = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
        float   spSize = ScreenAdapter.pxToSp(activity, (float) (maxPixels/38));

        endTimeText = (TextView) root.findViewById(R.id.TV_EndTime);
        endTimeText.setTextSize(spSize);

        currentTimeText = (TextView) root.findViewById(R.id.TV_CurrentTime);
        currentTimeText.setTextSize(spSize);

        splashText = (TextView) root.findViewById(R.id.TV_splash);
        splashText.setTextSize(spSize);
    }

    /**
     * setCurrentTimeText:设置播放进度当前时间
     * @param timeInSec 秒单位的当前播放位置
     */
    public void setCurrentTimeText(int timeInSec) {
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(timeInSec));
        }
    }

    /**
     * setEndTimeText:设置播放进度结尾时间
     * @param timeInSec 秒单位的播放进度结尾时间
     */
    public void setEndTimeText(int timeInSec) {
        if (endTimeText != null) {
            endTimeText.setText(formatTime(timeInSec));
        }
    }

    /*
    formatTime:时间转化
    @param timeSeconds 播放产生的进度时间
    @return 播放时不同单位的时间
    */
    private String formatTime(int timeSeconds){
        // E.g. 3725 s gives 1 h, 2 min, 5 s, shown as "1:02:05"; 125 s has no hours and shows as
        // "02:05".
        int seconds = timeSeconds % 60;
        int minutes = (timeSeconds / 60) % 60;
        int hours   = timeSeconds / 3600;

        // The formatter appends to formatBuilder, so without clearing, each result would contain
        // all earlier times too.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();

    }

    /**
     * setProgress:设置当前播放进度
     * @param position 播放的当前进度
     */
    public void setProgress(int position) {
        seekBar.setProgress(position);
    }


    public void setBarVisible(boolean visible) {
        // Only the helper's controls are enabled or disabled; this view is not added to or removed
        // from its container here.
        controlsHelper.setControlsEnabled(visible);

    }

    /**
     * setPlaybackState:播放或暂停
     */
    public void setPlaybackState(boolean playing) {
        if (playing) {
            controlsHelper.play();
        } else {
            controlsHelper.pause();
        }
    }

    public void notifyVisibilityChanged(boolean isShown) {
        if (callback != null) {
            callback.onVisibilityChanged(isShown);
        }
    }

    public void notifyEvent(int type, Object... args) {
        if (callback != null) {
            callback.onEvent(type, args);
        }
    }

    public void requestSeek(int position) {
        if (callback != null) {
            // -1 is a special value meaning a play/pause toggle; any other value is passed to
            // onSeek as a seek position.
            if (position == -1) {
                callback.onPlayPauseClicked();
            } else {
                callback.onSeek(position);
            }
        }
    }

    public void notifySeekFinished(int position) {
        if (callback != null) {
            callback.onSeekFinished(position);
        }
    }

    public void setMediaControllerCallback(MediaControllerCallback callback) {
        this.callback = callback;
    }

    public void onPlayerEvent(EventMessage msg) {
        // Only a message with code 4354 is handled, by pausing through the helper; every other
        // code is ignored.
        if (msg.getCode() == 4354) {
            controlsHelper.pauseIfPlaying();
        }
    }

    /**
     * The PlayerListener hooks are left empty in this class.
     */
    @Override
    public void setPlayer(SourceLoader.Player player) {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onReleased() {
    }
}
