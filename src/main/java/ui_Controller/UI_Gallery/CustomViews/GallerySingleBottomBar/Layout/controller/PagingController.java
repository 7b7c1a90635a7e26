/*
 * Controls the paging bottom bar, which has mode icons plus a seek bar and previous/next arrows
 * over a count of pages. The page count is held in the registry's active index, set through
 * setItemCount. The registry's change listener copies that count into the seek bar range and marks
 * the seek bar ready; only after that do drags move currentPage. Pages are 1-based while seek bar
 * progress is 0-based, so every progress write uses currentPage - 1. Arrow clicks and drags both
 * pass through updateCurrentPage, which clamps the page and writes it to the registry's display
 * mode.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.TimelapseBottomBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools.ToolRegistry;

public class PagingController extends BottomBarNavigator {

    private TimelapseBottomBar view;
    /**
     * Seek callbacks are ignored while the state is unset, so the page does not follow the seek
     * bar before a count arrives or after reset.
     */
    private static int STATE_UNSET = -1;
    private static int STATE_READY = 0;
    private int seekState = STATE_UNSET;
    private int currentPage = 1;
    private int pageCount = 0;
    private int pageDigits = 0;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekState == STATE_READY) {
                // Progress 0 maps to page 1; for example, progress 4 is page 5.
                currentPage = progress + 1;
                model.setDisplayMode(currentPage);
                updateCurrentPage();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekState == STATE_READY) {
                // The final position is reported once, on release, as the 0-based progress.
                view.notifyPosition(seekBar.getProgress());
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            int code = -1;
            switch (v.getId()) {
                case R.id.IV_SingleBottomBar_DisplayMode:
                    code = 2;
                    advanceDisplay();
                    args.putInt("BUNDLE_DISPLAY_POSITION", model.getSecondaryIndex());
                    args.putInt("BUNDLE_DISPLAY_MEANING", model.getSecondaryMode());
                    view.dispatchCallback(code, args);
                    break;
                case R.id.IV_SingleBottomBar_InteractiveMode:
                    code = 1;
                    advanceInteractive();
                    args.putInt("BUNDLE_INTERACTIVE_POSITION", model.getPrimaryIndex());
                    args.putInt("BUNDLE_INTERACTIVE_MEANING", model.getPrimaryMode());
                    view.dispatchCallback(code, args);
                    break;
                case R.id.IV_SingleBottomBar_Snapshot:
                    code = 0;
                    view.dispatchCallback(code, args);
                    break;
                case R.id.IV_Control_Preview:
                    code = 3;
                    // Decrement first, then clamp in updateCurrentPage: from page 1 it drops to 0
                    // and is clamped back to 1, or stays 0 when there are no pages.
                    currentPage --;
                    updateCurrentPage();
                    view.setProgress(currentPage - 1);
                    view.dispatchCallback(code, args);
                    break;
                case R.id.IV_Control_Next:
                    code = 4;
                    // Going past the last page is clamped back to the count; for example, page 10
                    // of 10 stays 10.
                    currentPage ++;
                    updateCurrentPage();
                    view.setProgress(currentPage - 1);
                    view.dispatchCallback(code, args);
                    break;
                default:
                    view.dispatchCallback(code, args);
                    break;
            }
        }
    };
    private ToolRegistry.ToolChangeListener modelListener = new ToolRegistry.ToolChangeListener() {
        @Override
        public void onChanged() {
            // The registry's active index serves as the page count.
            pageCount = model.getActiveIndex();
            // The max is count - 1 to match 0-based progress; 10 pages give a range of 0 to 9.
            view.setSeeKBarMaxNum(pageCount - 1);
            view.updatePosition(currentPage, pageCount);
            view.setProgress(currentPage - 1);
            // Only from here on do seek callbacks change the page.
            seekState = STATE_READY;
            view.updateArrows(pageCount, currentPage);
        }
    };

    public PagingController(TimelapseBottomBar cView) {
        view = cView;
        model = ToolRegistry.getInstance();
        interactiveItems = model.getPrimaryTools();
        displayItems = model.getSecondaryTools();
        view.setListeners(seekListener, clickListener);
        // Registers for count changes; seekState stays unset until the registry calls back.
        model.setListener(modelListener);
        view.updatePosition(currentPage, model.getActiveIndex());
        view.setInteractiveIcon(interactiveItems.get(model.getPrimaryIndex()).startFrame);
        view.setDisplayIcon(displayItems.get(model.getSecondaryIndex()).startFrame);
    }

    public void refresh() {
        view.setInteractiveIcon(interactiveItems.get(model.getPrimaryIndex()).startFrame);
        view.setDisplayIcon(displayItems.get(model.getSecondaryIndex()).startFrame);
    }

    /**
     * Returns to page 1 and makes seek callbacks inert again until the next count change.
     */
    public void reset() {
        seekState = STATE_UNSET;
        currentPage = 1;
        view.setProgress(currentPage - 1);
    }

    public void setItemCount(int count) {
        model.setActiveIndex(count);
    }

    /**
     * Clamps currentPage to 1..count, or to 0 when count is 0, then pushes it to the registry and
     * the view. With count 5, page 0 becomes 1 and page 6 becomes 5.
     */
    private void updateCurrentPage() {
        int count = model.getActiveIndex();

        // 1st position
        if (currentPage <= 0) {
            if (count == 0) {
                currentPage = count;
            } else {
                currentPage = 1;
            }
        } else {
            if (currentPage > count) { // Last index:
                currentPage = count;
            }
        }
        model.setDisplayMode(currentPage);
        view.updateArrows(count, currentPage);
        view.updateCurrentPosition(currentPage);
    }

    public void updateDigits(int count) {
        if (count == 0) {
            pageDigits = 0;
        } else {
            // Digit count of count: 9 gives 1, 10 gives 2 and 250 gives 3.
            pageDigits = (int) Math.log10(count) + 1;
        }
    }

    /**
     * Get format for page string
     * @return template format
     */
    public String getPageFormat() {
        String format;
        if (pageDigits > 0) {
            // With 3 digits this gives "%03d", so page 7 prints as 007; with no digits set it
            // falls back to plain %d.
            format = "%0" + pageDigits + "d";
        } else {
            format = "%d";
        }
        return format;
    }

    private void advanceInteractive() {
        int current = model.getPrimaryIndex();
        current = ++current == model.getPrimaryTools().size() ? 0 : current;
        setInteractivePosition(current);
        // Uses the local index, which equals the one just written because it is never -1.
        view.setInteractiveIcon(interactiveItems.get(current).startFrame);
    }

    private void advanceDisplay() {
        int current = model.getSecondaryIndex();
        current = ++current == model.getSecondaryTools().size() ? 0 : current;
        setDisplayPosition(current);
        view.setDisplayIcon(displayItems.get(current).startFrame);
    }
}
