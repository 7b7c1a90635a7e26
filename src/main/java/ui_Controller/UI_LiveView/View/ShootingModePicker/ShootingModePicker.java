/*
 * A horizontal RecyclerView that shows the shooting mode icons, with the focused one at the
 * centre. setup must run first: it pads the list, installs PickerLayoutManager, the adapter and a
 * LinearSnapHelper, then scrolls to the mode that LiveViewModeManager reports as current.
 * lockSelection and the scroll helpers rely on the objects that setup created.
 */
package ui_Controller.UI_LiveView.View.ShootingModePicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;

public class ShootingModePicker extends RecyclerView {

    private PickerLayoutManager layoutManager = null;
    private ShootingModeAdapter adapter = null;

    public ShootingModePicker(Context context) {
        super(context);
    }

    public ShootingModePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShootingModePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(
            Activity activity,
            Context context,
            ArrayList<Integer> iconIds,
            PickerLayoutManager.PositionListener listener) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Set left and right padding to centre the list
        int itemWidth = (int)(width / 2.1);
        setPadding(itemWidth, 0, itemWidth, 0);

        // Make the recycler view scroll horizontally
        layoutManager = new PickerLayoutManager(context, LinearLayout.HORIZONTAL, false);
        // With both values at 1, the focus distance equals half of getWidth(), and the computed scale
        // falls to 0 at that distance.
        layoutManager.setScaleFactor(1f);

        layoutManager.setFocusRatio(1f);

        adapter = new ShootingModeAdapter(context, iconIds, this);

        // Attach snapping behaviour to the recycler view
        new LinearSnapHelper().attachToRecyclerView(this);

        // Set recycler view properties
        setLayoutManager(layoutManager);

        setAdapter(adapter);

        layoutManager.setListener(listener);

        // Posted to the message queue, so the scroll runs after the current setup work, once the
        // list can be laid out with the new adapter.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollToPosition(LiveViewModeManager.getInstance().getCurrentIndex());
            }
        });

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait jumps, without animation, back to the current mode's index.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scrollToPosition(LiveViewModeManager.getInstance().getCurrentIndex());
        }
    }

    public void setSelectedPosition(int position) {
        scrollToPosition(position);
    }

    public void lockSelection() {
        final Timer timer = new Timer();
        // The adapter greys the icons at once, but scrolling stops only after 300 ms on the
        // Timer's thread; cancelling inside run ends that thread after its single task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                layoutManager.setScrollEnabled(false);
            }
        }, 300);
        adapter.setSelectable(false);
    }
}
