/*
 * Android activity that acts as the view for MakeVideoPresenter. onCreate reads the group index,
 * measures the screen and binds the player frame, top bar and progress layout. It then sizes the
 * top bar for the orientation, builds the presenter and hands the presenter's progress callback to
 * the progress layout. Lifecycle, back and event-bus callbacks are forwarded to the presenter,
 * which drives the screen through the public setters here. The player and VideoCutController are
 * built only when the presenter calls setupPlayer, and playerReady is the flag the presenter's
 * playback thread polls between frame loads.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.View;

import GeneralFunction.BaseActivity;
import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;
import GeneralFunction.camera.MultiMediaPlayer;
import GeneralFunction.player.source.type.PhotoSource;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.medion.panorama360.R;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.View.EditMakeVideoTopBar;
import ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.presenter.MakeVideoPresenter;
import ui_Controller.UI_Gallery.controls.videocut.VideoCutController;

public class UI_MakeVideoController extends BaseActivity
{
    private MakeVideoPresenter presenter;
    private CustomProgressLayout progressLayout;
    private FrameLayout playerView;
    private EditMakeVideoTopBar topBar;
    private int screenWidth;
    private int screenHeight;

    private MultiMediaPlayer player;
    private VideoCutController videoPlayer;

    /**
     * Volatile because the presenter's background playback thread polls it while the load callback
     * sets it.
     */
    private volatile boolean playerReady;

    private void log(String msg, int level)
    {
        Logger.log("UI_MakeVideoController", msg, level);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_edit_make_video);

        // Falls back to -1 when the launching intent carries no group index.
        long groupIndex = getIntent().getLongExtra("groupIndex", -1L);
        log("onCreate:"+groupIndex, 1);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Fills the same metrics object with the default display's size, which updateTopBarLayout
        // later uses to size the top bar.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Views must be bound first, because the presenter constructor immediately registers its
        // top-bar callback on topBar.
        setupViews();
        presenter = new MakeVideoPresenter(this, groupIndex);
        // Must follow presenter creation, since it reads presenter.progressCallback.
        setupProgressCallback();
    }

    @Override public void onResume()
    {
        super.onResume();
        log("onResume", 1);
        presenter.resume();
    }

    @Override protected void onPause()
    {
        super.onPause();
        log("onPause", 1);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        log("onDestroy", 1);
        presenter.release();
    }

    @Override public void onBackPressed()
    {
        presenter.handleBackPressed();
    }

    @Override public void onEventMainThread(EventMessage msg)
    {
        super.onEventMainThread(msg);
        log("onEventMainThread:"+msg.getCode(), 1);
        presenter.handleEvent(msg);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // videoPlayer is only assigned in setupPlayer, which the presenter calls from resume.
        videoPlayer.relayoutTimeline();
        progressLayout.updateLayout();
    }

    private void setupViews()
    {
        bindViews();
        applyOrientation();
    }

    private void bindViews()
    {
        playerView = findViewById(R.id.FL_Player);

        topBar = findViewById(R.id.Edit_MakeVideo_TopBar);
        progressLayout = findViewById(R.id.CP_ProgressLayout);
    }

    private void applyOrientation()
    {
        int mode = getResources().getConfiguration().orientation;
        updateTopBarLayout(mode);
    }

    /**
     * Called on every onResume, so each resume releases the player and controller, with their
     * views, and replaces them with new instances.
     */
    public void setupPlayer(int fileNumber)
    {
        log("setPlayer_lGroupFileNumber: "+fileNumber, 3);
        // A previous player and its views are torn down so that only one player renders into
        // playerView.
        if (player != null)
        {
            player.release();
            playerView.removeAllViews();
        }
        player = new MultiMediaPlayer(playerView);

        // The controller's callbacks forward play state and start/end selections to the presenter,
        // which loads the chosen frame into the player.
        videoPlayer = new VideoCutController(this, playerView, fileNumber, new VideoCutController.VideoCutCallback() {
                @Override public void onPlayStateChanged(boolean isPlaying) {
                    presenter.setPlaying(isPlaying);
                }

                @Override public void onStartSelected(int start) {
                    presenter.loadFrame(start);
                }

                @Override public void onEndSelected(int end) {
                    presenter.loadFrame(end);
                }
        }, playerView);
    }

    public void loadVideo(String path)
    {
        // Readiness is cleared before the load starts, so anything polling isPlayerReady waits
        // until onLoaded fires for this path.
        setPlayerReady(false);
        player.setPhotoSource(path, new PhotoSource.VideoLoadCallback() {
            @Override public void onLoaded(String pimage, boolean playAfterInit)
            {
                setPlayerReady(true);
            }
        });
    }

    /**
     * The presenter passes false when playback starts and true when it stops, so the scroll bar
     * hides during playback.
     */
    public void setPlaying(boolean visible)
    {
        videoPlayer.setScrollBarVisible(visible);
    }

    public void setPlayerEnabled(boolean enabled)
    {
        videoPlayer.setTimeTextVisible(enabled);
    }

    public void setTopBarVisible(boolean visible)
    {
        topBar.setTopBarVisible(visible);
    }

    private void setPlayerReady(boolean ready)
    {
        playerReady = ready;
    }

    public boolean isPlayerReady()
    {
        return playerReady;
    }

    public int getStartFrame()
    {
        return videoPlayer.getStartFrame();
    }

    public int getEndFrame()
    {
        return videoPlayer.getEndFrame();
    }

    public void setCurrentFrame(int fps)
    {
        // Forwards the value, which the presenter takes from VideoSettings, as the controller's
        // fps.
        videoPlayer.setFps(fps);
    }

    public void stopPlayer()
    {
        // Goes through the same handler as a play-button click; the presenter calls it when a
        // playback run reaches the end frame.
        videoPlayer.onPlayClick();
    }

    private void updateTopBarLayout(int orientation)
    {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            topBar.setBackgroundColor(getResources().getColor(R.color.topBar, null));
            // Copying the existing params keeps the top bar's width and other settings and changes
            // only the height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            // Scales from the shorter screen side, e.g. 1080x1920 gives 1080*113/900 = 135 px.
            params.height = Math.min(screenWidth, screenHeight) * 113 / 900;
            topBar.setLayoutParams(params);
        }
        else
        {
            topBar.setBackgroundColor(getResources().getColor(R.color.topBar, null));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            // Scales from the longer side, e.g. 1080x1920 gives 1920*120/1600 = 144 px.
            params.height = Math.max(screenWidth, screenHeight) * 120 / 1600;
            topBar.setLayoutParams(params);
        }
    }

    public void releasePlayer()
    {
        // Only refreshes the controller's time text; the player itself stays alive until the next
        // setupPlayer.
        videoPlayer.updateTimeText();
    }

    private void setupProgressCallback()
    {
        progressLayout.setProgressLayoutCallback(presenter.progressCallback);
    }

    public void setProgressVisible(boolean visible)
    {
        if(visible)
            progressLayout.setVisibility(View.VISIBLE);
        else
            progressLayout.setVisibility(View.INVISIBLE);
    }

    public void resetProgress()
    {
        progressLayout.reset();
    }

    public void setProgressValue(int progress)
    {
        progressLayout.setProgress(progress);
    }

    public void setProgressButtonText(int text)
    {
        progressLayout.setButtonText(text);
    }

    public void setTopBarShown(boolean show)
    {
        if(show)
            topBar.setVisibility(View.VISIBLE);
        else
            topBar.setVisibility(View.INVISIBLE);
    }

    public void setTopBarCallback(EditMakeVideoTopBar.EditMakeVideoTopBarCallback callback)
    {
        topBar.setTopBarCallback(callback);
    }
}
