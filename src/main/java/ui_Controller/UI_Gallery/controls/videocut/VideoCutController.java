/*
 * Builds the video-trim control bar: it inflates a layout into the given container, tracks a start
 * and end frame picked on a TimeScrollBar, shows the selected length as mm:ss and toggles a
 * play/stop button. The TimeScrollBar is created only once its FrameLayout has been laid out.
 * relayoutTimeline rebuilds it when that layout's width changes. Handle drags set startFrame or
 * endFrame, notify VideoCutCallback and refresh the length text. The play button flips the playing
 * flag, background and icon, then reports the new state. fps defaults to 30 and is used only to
 * turn the frame span into seconds.
 */
package ui_Controller.UI_Gallery.controls.videocut;

import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.Logger;
import ui_Controller.UI_Gallery.controller.scrollbar.TimeScrollBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.medion.panorama360.R;

/**
 *
 * 内容摘要: 视频截取控制器,选择起止帧、显示截取长度以及播放暂停
 *
 */
public class VideoCutController {
    private static final String logTag = "a";
    private static final boolean assertionsOff = true;

    static private void assertCreated(Object obj){
        if (assertionsOff) return;
        if (obj != null) return;
        throw new AssertionError();
    }    private Activity activity;
    private VideoCutCallback callback;
    private FrameLayout selectScrollBar;
    private ImageButton playButton;
    private TextView lengthText;
    private TimeScrollBar timelineBar;

    /**
     * Frame indices are inclusive; an endFrame of 0 counts as unset, and refreshFrames then
     * replaces it with the last frame.
     */
    private int totalFrames = 0;
    private int startFrame = 0;
    private int endFrame = 0;
    /**
     * Only read as the divisor in updateTimeText; stays 30 until setFps is called.
     */
    private int fps = 30;
    private View rootView;
    private boolean playing = false;
    private void log(String msg,int level){
        Logger.log(logTag,msg,level);
    }
    public interface VideoCutCallback {
        void    onStartSelected(int startFrame);
        void    onEndSelected(int endFrame);
        void    onPlayStateChanged(boolean playing);
    }
    /**
     * VideoCutController:视频控制构造函数
     * @param activity 活动实体
     * @param rootView 创建的视图树
     * @param frames 帧数
     * @param callback 选择与播放状态的回调
     * @param videoCutControlBarContainer 视频View的容器
     */
    public VideoCutController(Activity activity, View rootView, int frames,
                              VideoCutCallback callback, FrameLayout videoCutControlBarContainer) {
        super();

        this.activity = activity;
        this.totalFrames = frames;
        // Inflation and the first refreshFrames run before the callback is stored; none of that
        // code calls the callback.
        attachView(rootView, videoCutControlBarContainer);
        setCallback(callback);
    }

    /**
     * Takes Object and casts it, so any argument that is not a VideoCutCallback throws
     * ClassCastException; null is stored as is.
     */
    private void setCallback(Object callback) {
        this.callback = (VideoCutCallback) callback;
    }

    /**
     * 视图组成：标识添加&参数配置
     * @param rootView 根视图树
     * @param container 用装截短的视频
     */
    private void attachView(View rootView, FrameLayout container) {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.BOTTOM;
        View controlBar = inflateControlBar();
        container.addView(controlBar, frameParams);
    }

    /**
     * inflateControlBar:配置文件，填充控制器图标以及背景
     * @return 填充后的rootView
     */
    @SuppressLint("InflateParams")
    private View inflateControlBar(){


        log("++++makeControllerView+++++",1);
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   //LayoutInflater用于加载一个xml的布局文件成为一个View对象
        assertCreated(inflate);

        // Inflated without a parent so the LayoutParams from attachView decide placement; the view
        // is kept for the background changes in togglePlayback.
        rootView = inflate.inflate(R.layout.ui_edit_makevideo_controlbar, null);   // 第二个参数指定其父布局
        initControllerView(rootView);

        return rootView;
    }

    private void initControllerView(View root) {
        log("initControllerView",3);

        initScrollBar(root);
        // initLengthText calls refreshFrames, which sets the default end frame before any timeline
        // exists; the TimeScrollBar itself is built later, in onGlobalLayout.
        initLengthText(root);
        initPlayButton(root);
    }

    /**
     * initPlayButton:初始化播放图标样式以及事件处理
     * @param root rootview
     */
    private void initPlayButton(View root) {
        playButton = (ImageButton) root.findViewById(R.id.IB_MakeVideo_PlayIcon);
        playButton.setImageResource(R.drawable.gallery_video_cut_button_play);

        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayClick();
                }
            });
        }
    }


    public void onPlayClick() {
        togglePlayback();
    }

    private void togglePlayback() {
        if (rootView == null || playButton == null) {
            return;
        }

        // Playing uses a transparent background and the stop icon; stopping restores the black50
        // color and the play icon; both report the new flag.
        if (playing == false) {
            playing = true;
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.transparent,null));
            playButton.setImageResource(R.drawable.gallery_video_cut_button_stop);

            if (callback != null) {
                callback.onPlayStateChanged(playing);
            }
        } else {
            playing = false;
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.black50,null));
            playButton.setImageResource(R.drawable.gallery_video_cut_button_play);
            if (callback != null) {
                callback.onPlayStateChanged(playing);
            }
        }
    }

    /**
     * 1.initLengthText:创建文本框刷新播放页面长度
     * 2.ScreenAdapter.pxToSp:像素比例单位转化
     * @param root 根视图
     */
    private void initLengthText(View root) {
        DisplayMetrics outMetrics =  activity.getResources().getDisplayMetrics();
        int     maxPixels = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
        // Smaller text than the media bar: a 1920 px longest side gives 1920 / 60 = 32 px,
        // converted to sp.
        float   spSize = ScreenAdapter.pxToSp(activity, (float) (maxPixels/60));

        lengthText = (TextView) root.findViewById(R.id.TV_MakeVideo_MovieLength);
        lengthText.setTextSize(spSize);
        refreshFrames(totalFrames);
    }

    /**
     * 初始化预览视频滑动条
     * @param root 根视图
     */
    private void initScrollBar(View root) {
        selectScrollBar = (FrameLayout) root.findViewById(R.id.FL_MakeVideo_SelectScrollBar);

        /* wait for the layout completion of selectScrollBar */
        ViewTreeObserver vto = selectScrollBar.getViewTreeObserver();
        // This listener is never removed, so it runs on every later layout pass; the child-count
        // check in createTimeline keeps it from building a second bar.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                createTimeline(true);


            }
        });
    }

    private void createTimeline(boolean keepSelection) {
        // Returns early while the container has children; relayoutTimeline removes them first when
        // it needs a rebuild.
        if (selectScrollBar.getChildCount() > 0)    return;

        int frames = totalFrames;

        log("lTotalNum:" + frames, 3);

        // Runs before the bar is built so endFrame already holds its default when it is passed to
        // TimeScrollBar.
        refreshFrames(frames);

        // Gets the current startFrame, endFrame and the keepSelection flag, so a rebuild can start
        // from the existing selection.
        timelineBar = new TimeScrollBar(activity, selectScrollBar, true, frames, 1, startFrame, endFrame, keepSelection, 1);

        timelineBar.setScrollListener(selectionListener);
    }

    private TimeScrollBar.ScrollListener selectionListener = new TimeScrollBar.ScrollListener() {
        public boolean onScroll(int handleType, int pos, MotionEvent event) {
            // ACTION_DOWN does nothing; both MOVE and UP update the handle, so the callback fires
            // throughout a drag and again on release.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Handle types other than 1 and 2 change no frame but still refresh the length
                    // text below.
                    switch (handleType) {
                        case 1: // start handle
                            setStartFrame(pos);
                            log("SELECT_START index: " + pos,3);
                            if (callback != null) {
                                callback.onStartSelected(pos);
                            }
                            break;
                        case 2: // end handle
                            setEndFrame(pos);
                            log("SELECT_END index: " + pos,3);
                            if (callback != null) {
                                callback.onEndSelected(pos);
                            }
                            break;
                    }
                    updateTimeText();
            }
            return false;
        }
    };

    private void refreshFrames(int frames) {
        setStartFrame(startFrame);
        // 0 means unset: with 300 frames it becomes 299, selecting the whole clip; a nonzero end
        // is kept.
        if (endFrame == 0)
            setEndFrame(frames - 1);
        else
            setEndFrame(endFrame);

        updateTimeText();
    }

    public void relayoutTimeline() {
        if (timelineBar == null)    return;

        // Read before the new layout so the rebuilt bar is told whether the user had already set
        // the handles.
        final boolean keepStartEndPos = timelineBar.isUserDefined();
        // The width now is compared with the width after the next layout; if they match, the
        // existing bar is kept.
        final int oldWidth = selectScrollBar.getWidth();
        selectScrollBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int newWidth = selectScrollBar.getWidth();
                        if (oldWidth == newWidth) {
                            log("Widget Width not changed!",3);
                        } else {
                            selectScrollBar.removeAllViews();

                            createTimeline(keepStartEndPos);
                        }
                        // Unregisters after the first layout pass, so each relayoutTimeline call
                        // checks the width only once.
                        selectScrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }
    public void setScrollBarVisible(boolean visible) {
        if (visible) {
            selectScrollBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the other
            // controls.
            selectScrollBar.setVisibility(View.INVISIBLE);
        }
    }
    public void setTimeTextVisible(boolean visible) {
        if (visible) {
            lengthText.setVisibility(View.VISIBLE);
        } else {
            lengthText.setVisibility(View.INVISIBLE);
        }
    }
    public void setFps(int fps) {
        this.fps = fps;
    }
    private void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getStartFrame() {
        return startFrame;
    }
    private void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    /**
     * updateTimeText:更新视频长度文本
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateTimeText() {

        log("lMakeVideFps: " + fps, 3);
        log("lEndFrame: " + endFrame, 3);
        log("lStartFrame: " + startFrame, 3);
        // Both ends count: start 0, end 299 at 30 fps gives (299 - 0 + 1) / 30 = 10 s; integer
        // division drops fractions, so 44 frames show as 1 s.
        int time = (endFrame - startFrame + 1) / fps;
        // Minutes are not folded into hours, so 3725 s shows as "62:05".
        String timeStr = String.format("%02d", time / 60) + ":" + String.format("%02d", time % 60);
        lengthText.setText(timeStr);
    }

}
