/*
 * Abstract control bar that sits along the bottom of a container and is filled by a subclass's own
 * view. attachTo stores the anchor and the container, then builds the subclass view through
 * makeControllerView and adds it bottom-aligned. showFor and hide add this bar to the container
 * and remove it, using the attached flag so repeated calls never add it twice. While the bar is
 * shown, a self-posting task calls getRefreshInterval every 50 ms, and hide cancels that task.
 * attachTo must run before showFor, because showFor adds the bar to the container stored by
 * attachTo.
 */
package ui_Controller.UI_Gallery.controller;

import GeneralFunction.player.source.SourceLoader;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 *
 * 内容摘要: BaseMediaController负责锚定、开启和隐藏控制条
 *
 */
public abstract class BaseMediaController extends FrameLayout implements SourceLoader.PlayerListener {
    private View anchorView;
    private FrameLayout container;
    private boolean attached;

    public BaseMediaController(Context context) {
        super(context);
    }

    /**
     * attachTo:添加，锚定控制条
     * @param anchor 播放视图
     * @param root 控制条的容器
     */
    public void attachTo(View anchor, FrameLayout root) {
        // Moves the layout listener from any previous anchor to the new one, so an old anchor
        // stops reporting layout changes to this bar.
        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(layoutListener);
        }
        anchorView = anchor;
        if (anchorView != null) {
            anchorView.addOnLayoutChangeListener(layoutListener);
        }
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.BOTTOM;
        container = root;
        // Clearing first means a repeat call to attachTo replaces the previous controller view
        // instead of stacking a second one.
        removeAllViews();
        addView(makeControllerView(), frameParams);
    }

    /**
     * show:开启默认超时的控制条
     */
    public void show() {
        showFor(0);
    }

    public void showFor(int timeout) {
        // Removing before posting keeps a single update loop alive even when show is called
        // several times in a row.
        removeCallbacks(updateTask);
        post(updateTask);
        // With no anchor the bar is never added, and the flag stops a second addView of the same
        // view.
        if (!attached && anchorView != null) {
            getRefreshInterval();

            container.addView(this);
            attached = true;
        }
    }

    /**
     * hide:隐藏控制器
     */
    public void hide() {
        removeCallbacks(updateTask);
        if (anchorView == null)
            return;

        // If removeView throws IllegalArgumentException, it is only logged and the flag still
        // resets, so a later show can add the bar again.
        if (attached) {
            try {
                container.removeView(this);
            } catch (IllegalArgumentException ex) {

                Log.w("MediaController", "already removed");
            }
            attached = false;
        }
    }

    protected abstract View makeControllerView();

    protected abstract int getRefreshInterval();

    /**
     * Reposts itself every 50 ms, so it keeps running until hide, or the next showFor, removes it
     * from the view's queue.
     */
    private final Runnable updateTask = new Runnable() {
        public void run() {
            getRefreshInterval();
            postDelayed(updateTask, 50);
        }
    };

    private final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
        }
    };
}
