/*
 * Hosts the video cut screen. It reads a group index from the launching intent, measures the
 * display, binds the player container, top bar and progress layout, and then hands control to a
 * VideoCutPresenter. The presenter calls back into the public methods here to create the player,
 * attach the control bar, start playback or frame extraction, and update the top bar and progress
 * layout. Lifecycle callbacks, back presses and bus events are all forwarded to the presenter.
 * Player and control-bar methods assume that createPlayer and initControlBar have already run,
 * which the presenter's constructor does.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.View;

import GeneralFunction.BaseActivity;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.track.TrackFrame;
import GeneralFunction.camera.MultiMediaPlayer;
import GeneralFunction.events.EventMessage;
import GeneralFunction.video.OnlineVideoPlayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.medion.panorama360.R;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.View.EditVideoCutTopBar;
import ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.presenter.VideoCutPresenter;
import ui_Controller.UI_Gallery.videocut.VideoCutController;

/**
 * 視頻剪輯視圖控制器
 * 負責管理視頻剪輯界面的UI組件，包括播放器、控制條等
 */
public class UI_VideoCutController extends BaseActivity {
    private void log(String msg, int level) {
        Logger.log("UI_VideoCutController", msg, level);
    }

    private VideoCutPresenter presenter;  // 視頻剪輯控制邏輯
    private FrameLayout playerLayout;     // 播放器容器
    private MultiMediaPlayer player;
    private VideoCutController controlBar;
    private EditVideoCutTopBar topBar;
    private int screenWidth;
    private int screenHeight;
    private OnlineVideoPlayer frameExtractor;
    private CustomProgressLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_edit_video_cut);

        // 獲取組索引
        long groupIndex = getIntent().getLongExtra("groupIndex", -1);
        // When the extra is absent the index is -1; the presenter uses it in resume to look up the
        // group to edit.
        log("onCreate:" + groupIndex, 1);

        // 獲取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size is captured before initViews because applyTopBarHeight computes the bar
        // height from these two fields.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 初始化視圖和控制器
        initViews();
        // The presenter is built last because its constructor immediately calls createPlayer,
        // initControlBar and setTopBarCallback, which need the playerLayout and topBar found by
        // initViews.
        presenter = new VideoCutPresenter(this, groupIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume", 1);
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onResume", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onResume", 1);
        // Destruction reuses the presenter's pause, which switches to the release mode and hides
        // the loading overlay.
        presenter.pause();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so leaving the screen happens only through the
        // presenter's mode changes.
        presenter.onBackPressed();
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        super.onEventMainThread(msg);
        log("onEventMainThread:" + msg.getCode(), 1);
        presenter.onEvent(msg);
    }

    /**
     * 初始化視圖
     */
    private void initViews() {
        findViews();
        setupOrientation();
    }

    /**
     * 查找並初始化各個視圖組件
     */
    private void findViews() {
        playerLayout = (FrameLayout) findViewById(R.id.FL_Player);
        topBar = (EditVideoCutTopBar) findViewById(R.id.Edit_VideoCut_TopBar);
        progressLayout = (CustomProgressLayout) findViewById(R.id.CP_ProgressLayout);
    }

    /**
     * 依屏幕方向設置頂欄高度
     */
    private void setupOrientation() {
        applyTopBarHeight(getResources().getConfiguration().orientation);
    }

    /**
     * 創建播放器
     */
    public void createPlayer() {
        player = new MultiMediaPlayer(playerLayout);
    }

    /**
     * 釋放播放器
     */
    public void releasePlayer() {
        // The null check covers a call made before createPlayer; the field is left set after
        // release.
        if (player != null) {
            player.release();
        }
    }

    public void initControlBar(VideoCutController.ControllerCallback listener) {
        // playSource and extractFrames hand this control bar to their players, so this must run
        // before either of them.
        controlBar = new VideoCutController(this, playerLayout, listener, playerLayout);
    }

    public void playFile(String filePath) {
        player.setPhotoSource(filePath);
    }

    public void playSource(String source, boolean audioCodec, boolean screenCodec) {
        player.setVideoSource(source, audioCodec, screenCodec, controlBar);
    }

    public void extractFrames(String path, int trackIndex, boolean audioCodec, boolean screenCodec) {
        // A new extractor is created on every call. Each frame buffer it delivers is wrapped in a
        // TrackFrame and pushed into the same player from the callback.
        frameExtractor = new OnlineVideoPlayer(this, controlBar, audioCodec, screenCodec);
        frameExtractor.open(path, trackIndex, new OnlineVideoPlayer.FrameCallback() {
            @Override
            public void onFrame(byte[] buffer) {
                player.setTrackSource(new TrackFrame(buffer), 1440, 720, 30, 0, null, null);
            }
        });
    }

    public void cancelFrames() {
        frameExtractor.release();
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            controlBar.resume();
        } else {
            controlBar.pause();
        }
    }

    public void setPlayButtonEnabled(boolean enabled) {
        if (enabled) {
            controlBar.enablePlayButton();
        } else {
            controlBar.disablePlayButton();
        }
    }

    public void setProgressBarShown(boolean show) {
        controlBar.setProgressBarVisibility(show);
    }

    public void setTextsVisibility(boolean show) {
        controlBar.setTextsVisibility(show);
    }

    public int getStartTime() {
        return controlBar.getStartTime();
    }

    public int getEndTime() {
        return controlBar.getEndTime();
    }

    public int getDuration() {
        return controlBar.getDuration();
    }

    private void applyTopBarHeight(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setBackgroundColor(getResources().getColor(R.color.topBar, null));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            // Integer math multiplies before dividing. For example, on a 1920x1080 screen the
            // shorter side gives 1080*113/900 = 135 px (135.6 truncated).
            params.height = Math.min(screenWidth, screenHeight) * 113 / 900;
            topBar.setLayoutParams(params);
        } else {
            topBar.setBackgroundColor(getResources().getColor(R.color.topBar, null));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            // Portrait uses the longer side instead. For example, 1920*120/1600 = 144 px on a
            // 1920x1080 screen.
            params.height = Math.max(screenWidth, screenHeight) * 120 / 1600;
            topBar.setLayoutParams(params);
        }
    }

    public void setFileSizeText(String size) {
        topBar.setApproximateFileSize(size);
    }

    public void setTopBarVisible(boolean visible) {
        if (visible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space reserved in the layout while it is
            // hidden.
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setTopBarState(boolean enabled) {
        topBar.setSaveEnabled(enabled);
    }

    public void setTopBarCallback(EditVideoCutTopBar.EditVideoCutTopBarCallback listener) {
        topBar.setTopBarCallback(listener);
    }

    public void setProgressLayoutVisible(boolean show) {
        if (show) {
            // Each show re-attaches the presenter's completion callback and resets the range
            // before making the layout visible. Hiding leaves the current value, which the
            // presenter resets separately through setProgressValue.
            progressLayout.setProgressLayoutCallback(presenter.progressListener);
            progressLayout.setProgressRange(0, 1);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressValue(int progress) {
        progressLayout.setProgress(progress);
    }

    public void showMessage() {
        ThumbnailToast.Builder thumbnailToast = new ThumbnailToast.Builder(this);
        thumbnailToast.setText(getResources().getString(R.string.message_01_07)).setDuration(2000).build().show();
    }
}
