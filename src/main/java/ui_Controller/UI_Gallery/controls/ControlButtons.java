/*
 * Binds four controller-panel buttons and their matching layouts from a parent view to one shared
 * click listener, then lets callers swap the projection and drag icons and show or hide the whole
 * group. attach must run first: it stores the parent view and runs the bind chain that fills every
 * button and layout field, and every other public method dereferences those fields. Each button
 * and its layout carry the same Integer tag (0 projection, 1 snapshot, 2 edit, 3 drag), so the
 * shared listener tells which control was clicked by reading getTag.
 */
package ui_Controller.UI_Gallery.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

import GeneralFunction.Logger;

/**
 * ControlButtons 負責 MediaController 上多個按鈕的 UI 綁定與圖示切換。
 */
public class ControlButtons {
    private static final String TAG = "a";

    /**
     * These stay null until attach binds them, so setProjectionIcon, setDragIcon or
     * setControlsVisible called before attach throws NullPointerException.
     */
    private ImageButton projectionButton = null;
    private ImageButton snapshotButton = null;
    private ImageButton editButton = null;
    private ImageButton dragButton = null;

    /**
     * Each layout gets the same listener and tag as its matching button, so a click on either one
     * reaches the listener with the same tag value.
     */
    private LinearLayout projectionLayout = null;
    private LinearLayout snapshotLayout = null;
    private LinearLayout editLayout = null;
    private LinearLayout dragLayout = null;

    private Context context;
    private View rootView;

    private void log(String str, int level) {
        Logger.log(TAG, str, level);
    }

    public ControlButtons() {
    }

    /**
     * 將 controller 與 listener 掛到給定的 parent（panel）上。
     */
    public void attach(View parentView, Context ctx, View.OnClickListener listener) {
        this.context = ctx;
        // rootView must be stored before bindListeners runs, because setupViews is handed this
        // field rather than the parameter.
        this.rootView = parentView;
        bindListeners(listener);
    }

    private void bindListeners(View.OnClickListener listener) {
        setupViews(rootView, listener);
    }

    private void setupViews(View controllerView, View.OnClickListener listener) {
        log("initControllerView", 3);
        setupIcons(controllerView, listener);
    }

    private void setupIcons(View controllerView, View.OnClickListener listener) {
        // Binding has to come before the icon calls below, since they use the button fields that
        // bindAllButtons fills.
        bindAllButtons(controllerView, listener);

        // The starting icons match what setProjectionIcon(5) and setDragIcon(1) would set, while
        // the snapshot and edit icons are set only here.
        projectionButton.setImageResource(R.drawable.gallery_tool_littleplanet);
        snapshotButton.setImageResource(R.drawable.gallery_bottomsnapshot_normal);
        editButton.setImageResource(R.drawable.gallery_header_videocut);
        dragButton.setImageResource(R.drawable.gallery_bottom_drag_normal);
    }

    private void bindAllButtons(View controllerView, View.OnClickListener listener) {
        bindProjectionButton(controllerView, listener);
        bindSnapshotButton(controllerView, listener);
        bindEditButton(controllerView, listener);
        bindDragButton(controllerView, listener);
    }

    private void bindProjectionButton(View controllerView, View.OnClickListener listener) {
        // The cast result is used at once, so a parent view without this ID fails with
        // NullPointerException on the next line.
        projectionButton = (ImageButton) controllerView.findViewById(R.id.IB_customMediaController_btnViewType);
        projectionButton.setOnClickListener(listener);
        projectionButton.setSelected(false);
        // The tag must stay an Integer, because the click listener unboxes it with an (int) cast;
        // 0 marks the projection controls.
        projectionButton.setTag(0);

        projectionLayout = (LinearLayout) controllerView.findViewById(R.id.LL_customMediaController_LayoutViewType);
        projectionLayout.setOnClickListener(listener);
        projectionLayout.setSelected(false);
        projectionLayout.setTag(0);
    }

    private void bindSnapshotButton(View controllerView, View.OnClickListener listener) {
        snapshotButton = (ImageButton) controllerView.findViewById(R.id.IB_customMediaController_btnSnapshot);
        snapshotButton.setOnClickListener(listener);
        snapshotButton.setSelected(false);
        // Tag 1 marks the snapshot controls for the shared listener.
        snapshotButton.setTag(1);

        snapshotLayout = (LinearLayout) controllerView.findViewById(R.id.LL_customMediaController_LayoutSnapshot);
        snapshotLayout.setOnClickListener(listener);
        snapshotLayout.setSelected(false);
        snapshotLayout.setTag(1);
    }

    private void bindEditButton(View controllerView, View.OnClickListener listener) {
        editButton = (ImageButton) controllerView.findViewById(R.id.IB_customMediaController_btnEdit);
        editButton.setOnClickListener(listener);
        editButton.setSelected(false);
        // Tag 2 marks the edit controls for the shared listener.
        editButton.setTag(2);

        editLayout = (LinearLayout) controllerView.findViewById(R.id.LL_customMediaController_LayoutEdit);
        editLayout.setOnClickListener(listener);
        editLayout.setSelected(false);
        editLayout.setTag(2);
    }

    private void bindDragButton(View controllerView, View.OnClickListener listener) {
        dragButton = (ImageButton) controllerView.findViewById(R.id.IB_customMediaController_btnDrag);
        dragButton.setOnClickListener(listener);
        dragButton.setSelected(false);
        // Tag 3 marks the drag controls for the shared listener.
        dragButton.setTag(3);

        dragLayout = (LinearLayout) controllerView.findViewById(R.id.LL_customMediaController_LayoutDrag);
        dragLayout.setOnClickListener(listener);
        dragLayout.setSelected(false);
        dragLayout.setTag(3);
    }

    /**
     * Mode codes map to icons as 5 little planet, 6 crystal ball, 2 perspective and 3 fisheye; for
     * example setProjectionIcon(6) shows the crystal-ball icon, and any other value leaves the
     * current icon unchanged.
     */
    public void setProjectionIcon(int type) {
        switch(type) {
            case 5:
                projectionButton.setImageResource(R.drawable.gallery_tool_littleplanet);
                break;
            case 6:
                projectionButton.setImageResource(R.drawable.gallery_bottom_crystalball_normal);
                break;
            case 2:
                projectionButton.setImageResource(R.drawable.gallery_bottom_perspective_normal);
                break;
            case 3:
                projectionButton.setImageResource(R.drawable.gallery_bottom_fisheye_normal);
                break;
            default:
                break;
        }
    }

    /**
     * Code 1 shows the normal drag icon and 3 the gyro icon; any other value leaves the current
     * icon as it is.
     */
    public void setDragIcon(int iconType) {
        switch (iconType) {
            case 1:
                dragButton.setImageResource(R.drawable.gallery_bottom_drag_normal);
                break;
            case 3:
                dragButton.setImageResource(R.drawable.gallery_bottom_gyro_normal);
                break;
            default:
                break;
        }
    }

    /**
     * 顯示或隱藏工作列按鈕，並設定按鈕與其版面的啟用狀態
     */
    public void setControlsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden buttons also give up their layout space; only the
        // buttons change visibility, while the layouts stay as they are.
        if (visible) {
            projectionButton.setVisibility(View.VISIBLE);
            snapshotButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            dragButton.setVisibility(View.VISIBLE);
        } else {
            projectionButton.setVisibility(View.GONE);
            snapshotButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            dragButton.setVisibility(View.GONE);
        }

        // Enabled state follows visibility for the buttons and also for the layouts, so the
        // still-visible layouts stop taking clicks while the buttons are hidden.
        projectionButton.setEnabled(visible);
        snapshotButton.setEnabled(visible);
        editButton.setEnabled(visible);
        dragButton.setEnabled(visible);

        // Without these lines a tap on a layout would still reach the listener and fire its action
        // while its button is hidden.
        projectionLayout.setEnabled(visible);
        snapshotLayout.setEnabled(visible);
        editLayout.setEnabled(visible);
        dragLayout.setEnabled(visible);
    }
}
