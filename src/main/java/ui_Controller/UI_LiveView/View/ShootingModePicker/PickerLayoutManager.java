package ui_Controller.UI_LiveView.View.ShootingModePicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.ability.AbilityInterface;

/**
 * Layout manager that snaps focus to the item nearest the centre, enlarges it to 1.3 and marks
 * only that item focusable. The focusable flag is what onScrollStateChanged reads to report a selection.
 */
public class PickerLayoutManager extends LinearLayoutManager {
    private float scaleFactor = 1;
    private float focusRatio = 1;
    private boolean dimUnfocused = false;
    private boolean animate = true;
    private boolean scrollEnabled = true;
    private int lastFocused = -1;

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    private PositionListener listener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
        Log.e("PickerLayoutManager", "smoothScrollToPosition: " + position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        applyFocusEffects();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        Log.e("PickerLayoutManager", "scrollToPosition: " + position);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if(getOrientation() == 0) {
            int orientation = super.scrollHorizontallyBy(dx, recycler, state);
            applyFocusEffects();
            return orientation;
        }

        return 0;
    }

    /**
     * Example with both factors at 1 and getWidth() of 1080: mid and d1 are 540. A child centred at 540
     * gets scale 1. A child 27 px away gets 1 - 27/540 = 0.95, which is not above 0.95, so the
     * focus window is under 27 px either side of the centre.
     */
    private void applyFocusEffects() {
        // centre point of recycler view
        float mid = getWidth() / 2.0f;
        // distance from the centre beyond which no further scaling applies
        float d1 = focusRatio * mid;
        // Set scale of each item in RecyclerView
        for (int i = 0; i < getChildCount(); i++) {
            // Distance of view from mid point
            View view = getChildAt(i);
            float childMid = (getDecoratedLeft(view) + getDecoratedRight(view)) / 2.0f;
            float d = Math.min(d1, Math.abs(mid - childMid));
            // Used only for the 0.95 test; the scale applied to the view is targetScale, either
            // 1.0 or 1.3.
            float scale = -scaleFactor * d / d1 + 1.0f;
            float targetScale = 1.0f;
            int color = 0;
            if(scale > 0.95f) {
                if(AbilityInterface.getInstance().isWifiOrWfdConnected()) {
                    // The focused icon is tinted white only while connected over Wi-Fi or WFD;
                    // otherwise colour 0 is passed, as for unfocused icons.
                    color = Color.parseColor("#FFFFFF");
                }
                targetScale = 1.3f;
                ImageView iconView = (ImageView)view;
                iconView.setColorFilter(color);
                view.setFocusable(true);
            }
            else {
                ImageView iconView = (ImageView)view;
                iconView.setColorFilter(color);
                view.setFocusable(false);
            }

            // Set scale of item
            if(animate) {
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(50).start();
            }

            if (dimUnfocused) {
                view.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        Log.e("PickerLayoutManager", "state: " + state);

        // Report the focused item once scrolling has stopped

        if(state == 0 && listener != null) {
            for(int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if(child.isFocusable()) {
                    // The adapter position, not the child's index among the views laid out.
                    int position = getPosition(child);
                    if(lastFocused == position)
                        return;

                    listener.onPositionSelected(position);
                    lastFocused = position;
                }
            }
        }
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setFocusRatio(float focusRatio) {
        this.focusRatio = focusRatio;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
