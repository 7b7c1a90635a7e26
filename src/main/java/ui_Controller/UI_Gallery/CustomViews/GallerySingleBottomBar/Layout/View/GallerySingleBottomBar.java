/*
 * Bottom bar of three text buttons (snapshot, interactive mode, display mode) for a single gallery
 * item. The constructor inflates the layout and sizes the text before it creates the
 * ModeButtonsController, so presenter is null while initViews and applySizes run. Capture, mode,
 * icon and counter updates go to that controller. The label setters, setListeners and
 * setControlsEnabled change the three TextViews directly, and dispatchCallback passes page data on
 * to the registered BottomBarCallback.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.medion.panorama360.R;

import GeneralFunction.display.ScreenAdapter;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.controller.ModeButtonsController;

/**
 * Implement Bottom Bar
 *
 */

public class GallerySingleBottomBar extends CustomGallerySingleBasicBottomBar {

    private ModeButtonsController presenter;
    private TextView snapshotText;
    private TextView interactiveText;
    private TextView displayText;

    public GallerySingleBottomBar(Context context) {
        super(context);

        init();

        // Created after init so the views exist before the controller receives this bar; presenter
        // stays null until this line runs.
        presenter = new ModeButtonsController(this);
    }

    private void init() {
        initViews();
        applySizes();
    }


    public void initViews() {
        // Inflating with this as root attaches the layout to the bar and returns the bar itself,
        // so the lookups below search its children.
        View view = inflate(getContext(), R.layout.ui_gallery_single_bottom_bar, this);
        snapshotText = view.findViewById(R.id.TV_SingleBottomBar_Snapshot);
        interactiveText = view.findViewById(R.id.TV_SingleBottomBar_InteractiveMode);
        displayText = view.findViewById(R.id.TV_SingleBottomBar_DisplayMode);
        setBackgroundColor(getResources().getColor(R.color.bottomBar, null));
    }

    @Override
    public void onCapture() {
        presenter.refresh();
    }

    private void applySizes() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        int max;
        int min;

        max = Math.max(width, height);
        min = Math.min(width, height);

        LayoutParams paramsTop = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsTop.gravity = Gravity.BOTTOM;
        setLayoutParams(paramsTop);

        // Text size scales with the longer screen side in whole pixels, e.g. 1920 x 1080 gives
        // 1920 / 50 = 38 px, which is converted to sp because setTextSize reads sp.
        float in_text_size = ScreenAdapter.pxToSp(getContext(), max / 50);
        snapshotText.setTextSize(in_text_size);
        interactiveText.setTextSize(in_text_size);
        displayText.setTextSize(in_text_size);

        //font colors
        snapshotText.setTextColor(getResources().getColor(R.color.white, null));
        interactiveText.setTextColor(getResources().getColor(R.color.white, null));
        displayText.setTextColor(getResources().getColor(R.color.white, null));
    }

    public void updateCounter(int index, int max_page) {
        presenter.setPositions(index, max_page);
    }

    /**
     * One listener serves all three labels, so it has to tell them apart by the clicked view.
     */
    public void setListeners(OnClickListener listener) {
        snapshotText.setOnClickListener(listener);
        interactiveText.setOnClickListener(listener);
        displayText.setOnClickListener(listener);
    }

    /**
     * A drawableTop of 0 leaves the label with no icon above its text.
     */
    public void setSnapshotLabel(int resource, int drawableTop) {
        snapshotText.setText(resource);
        snapshotText.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
    }

    public void setInteractiveLabel(int resource, int drawableTop) {
        interactiveText.setText(resource);
        interactiveText.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
    }

    public void setDisplayLabel(int resource, int drawableTop) {
        displayText.setText(resource);
        displayText.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
    }

    @Override
    public void setControlsEnabled(boolean value) {
        // Disabled labels stay in place but fade to 40% opacity and stop receiving clicks.
        if (value) {
            snapshotText.setAlpha(1.0f);
            snapshotText.setEnabled(true);

            interactiveText.setAlpha(1.0f);
            interactiveText.setEnabled(true);

            displayText.setAlpha(1.0f);
            displayText.setEnabled(true);
        } else {
            snapshotText.setAlpha(0.4f);
            snapshotText.setEnabled(false);

            interactiveText.setAlpha(0.4f);
            interactiveText.setEnabled(false);

            displayText.setAlpha(0.4f);
            displayText.setEnabled(false);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        presenter.setInteractivePosition(mode);
    }

    @Override
    public void onIconChanged(int icon) {
        presenter.setDisplayPosition(icon);
    }

    /**
     * Events are dropped while no callback is registered.
     */
    public void dispatchCallback(int index, Bundle bundle) {
        if (callback != null) {
            callback.onPageSelectedWithData(index, bundle);
        }
    }
}
