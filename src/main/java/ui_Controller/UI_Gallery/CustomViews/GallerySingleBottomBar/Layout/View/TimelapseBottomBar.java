/*
 * Bottom bar for a timelapse item: a seek bar, previous/next arrows, a current/total position
 * counter and three tool icons. The constructor inflates and sizes the views before it creates the
 * PagingController, so presenter is null during init. Callers attach listeners through
 * setListeners and feed state through setTimelapseState, setSeeKBarMaxNum, setProgress and the
 * position methods, while capture, mode and icon changes go to the controller. dispatchCallback
 * and notifyPosition relay page events to the registered BottomBarCallback, and updateArrows
 * switches the arrow drawables to show which directions are available.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.Locale;

import GeneralFunction.display.ScreenAdapter;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.controller.PagingController;

/**
 * Bottom Bar for timelapse in Photo Gallery.
 *
 */

public class TimelapseBottomBar extends CustomGallerySingleBasicBottomBar {

    private PagingController presenter;
    private SeekBar seekBar;
    private ImageView previewButton;
    private ImageView nextButton;
    private TextView currentPositionText;
    private TextView slashText;
    private TextView totalText;
    private ImageView snapshotButton;
    private ImageView interactiveButton;
    private ImageView displayButton;

    public TimelapseBottomBar(Context context) {
        super(context);

        init();

        // Assigned only after init returns; until then presenter is null, a case that
        // updatePosition handles.
        presenter = new PagingController(this);
    }

    private void init() {
        initViews();
        applySizes();
    }



    public void initViews() {
        View view = inflate(getContext(), R.layout.ui_gallery_single_timelapse_bottom_bar, this);
        seekBar = view.findViewById(R.id.SB_SeekBar);
        previewButton = view.findViewById(R.id.IV_Control_Preview);
        nextButton = view.findViewById(R.id.IV_Control_Next);
        currentPositionText = view.findViewById(R.id.TV_CurrentPosition);
        slashText = view.findViewById(R.id.TV_Slash);
        totalText = view.findViewById(R.id.TV_Total);
        snapshotButton = view.findViewById(R.id.IV_SingleBottomBar_Snapshot);
        interactiveButton = view.findViewById(R.id.IV_SingleBottomBar_InteractiveMode);
        displayButton = view.findViewById(R.id.IV_SingleBottomBar_DisplayMode);
        setBackgroundColor(getResources().getColor(R.color.bottomBar, null));
    }

    @Override
    public void onCapture() {
        presenter.refresh();
    }

    private void applySizes() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        int max, min;
        max = Math.max(width, height);
        min = Math.min(width, height);

        LayoutParams paramsTop = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsTop.gravity = Gravity.BOTTOM;
        setLayoutParams(paramsTop);

        // Controls are sized from the shorter screen side in whole pixels: for 1920 x 1080, min =
        // 1080 gives a 21 px side margin and a (int)(1080 * 4.5) / 50 = 97 px square.
        int distance = min / 50;
        // A single params object, built from the preview button's current params, is shared by all
        // five icons, so changing that object affects all of them.
        LayoutParams controlSize = new LayoutParams(previewButton.getLayoutParams());
        controlSize.width = controlSize.height = (int) (min * 4.5) / 50;
        controlSize.setMargins(distance, 0, distance, 0);
        previewButton.setLayoutParams(controlSize);
        nextButton.setLayoutParams(controlSize);
        snapshotButton.setLayoutParams(controlSize);
        interactiveButton.setLayoutParams(controlSize);
        displayButton.setLayoutParams(controlSize);

        // Counter text uses the longer side, e.g. 1920 / 40 = 48 px, converted to sp for
        // setTextSize.
        float in_text_size = ScreenAdapter.pxToSp(getContext(), max / 40);
        currentPositionText.setTextSize(in_text_size);
        slashText.setTextSize(in_text_size);
        totalText.setTextSize(in_text_size);
    }

    public void setTimelapseState(int _CurrentPosition, int _MaxPuzzle, int _digits) {
        presenter.reset();
        presenter.setPositions(_CurrentPosition, _MaxPuzzle);
        presenter.setItemCount(_digits);
    }

    /**
     * The seek bar gets its own listener, while the arrows and the three tool icons share one
     * click listener, which must tell them apart by view.
     */
    public void setListeners(SeekBar.OnSeekBarChangeListener _l, OnClickListener onClickListener) {
        seekBar.setOnSeekBarChangeListener(_l);

        previewButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

        snapshotButton.setOnClickListener(onClickListener);
        interactiveButton.setOnClickListener(onClickListener);
        displayButton.setOnClickListener(onClickListener);
    }

    /**
     * Sets the upper bound of the seek bar's progress range; SeekBar clamps setProgress values
     * beyond it.
     */
    public void setSeeKBarMaxNum(int max_num) {
        seekBar.setMax(max_num);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Both numbers are formatted with the default locale. With a presenter, updateDigits receives
     * max_position before the controller's page format is applied to the current position; without
     * one the plain %d format is used. The total always uses %d.
     */
    public void updatePosition(int current_position, int max_position) {
        Locale locale = Locale.getDefault();
        if (presenter != null) {
            presenter.updateDigits(max_position);
            currentPositionText.setText(String.format(locale, presenter.getPageFormat(), current_position));
        } else {
            currentPositionText.setText(String.format(locale, "%d", current_position));
        }
        totalText.setText(String.format(locale, "%d", max_position));
    }

    /**
     * Reuses the controller's current page format and leaves the total text untouched.
     */
    public void updateCurrentPosition(int current_position) {
        Locale locale = Locale.getDefault();
        currentPositionText.setText(String.format(locale, presenter.getPageFormat(), current_position));
    }

    public void setInteractiveIcon(int icon) {
        interactiveButton.setImageResource(icon);
    }

    public void setDisplayIcon(int icon) {
        displayButton.setImageResource(icon);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the icons' space, so the rest of the bar does not shift
        // when controls are hidden.
        if (enabled) {
            snapshotButton.setVisibility(View.VISIBLE);
            snapshotButton.setEnabled(true);

            interactiveButton.setVisibility(View.VISIBLE);
            interactiveButton.setEnabled(true);

            displayButton.setVisibility(View.VISIBLE);
            displayButton.setEnabled(true);
        } else {
            snapshotButton.setVisibility(View.INVISIBLE);
            snapshotButton.setEnabled(false);

            interactiveButton.setVisibility(View.INVISIBLE);
            interactiveButton.setEnabled(false);

            displayButton.setVisibility(View.INVISIBLE);
            displayButton.setEnabled(false);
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

    public void dispatchCallback(int index, Bundle bundle) {
        if (callback != null) {
            callback.onPageSelectedWithData(index, bundle);
        }
    }

    /**
     * Reports a plain index change, unlike dispatchCallback, which also carries a Bundle; both do
     * nothing without a callback.
     */
    public void notifyPosition(int index) {
        if (callback != null) {
            callback.onPageSelected(index);
        }
    }

    /**
     * Positions are 1-based: index 1 disables the left arrow and index == maxPage disables the
     * right one. The single-page check comes first, so maxPage 1 disables both. For example,
     * maxPage 5 with index 5 keeps left enabled and disables right.
     */
    public void updateArrows(int maxPage, int index) {
        if (maxPage == 1) {
            previewButton.setImageResource(R.drawable.gallery_timelapse_arrow_l_disable);
            nextButton.setImageResource(R.drawable.gallery_timelapse_arrow_r_disable);
        } else if (index == 1) {
            previewButton.setImageResource(R.drawable.gallery_timelapse_arrow_l_disable);
            nextButton.setImageResource(R.drawable.gallery_timelapse_arrow_r);
        } else if (index == maxPage) {
            previewButton.setImageResource(R.drawable.gallery_timelapse_arrow_l);
            nextButton.setImageResource(R.drawable.gallery_timelapse_arrow_r_disable);
        } else {
            previewButton.setImageResource(R.drawable.gallery_timelapse_arrow_l);
            nextButton.setImageResource(R.drawable.gallery_timelapse_arrow_r);
        }
    }
}
