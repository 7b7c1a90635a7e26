/*
 * Drives the mode bar's three text buttons. One click listener, installed on the view at
 * construction, maps the clicked id to an event code. For the two mode buttons it advances the
 * matching index in the shared registry with wrap-around and relabels that button. It then sends
 * the code, with a bundle holding the new index and mode, to the view's callback. refresh redraws
 * all three labels from the registry's current indices.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.controller;

import android.os.Bundle;
import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.GallerySingleBottomBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools.ToolRegistry;

public class ModeButtonsController extends BottomBarNavigator {

    private GallerySingleBottomBar view;
    /**
     * Event codes are 0 for snapshot, 1 for interactive and 2 for display; an id not listed here
     * still dispatches -1 with an empty bundle.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle dataBundle = new Bundle();
            int eventName = -1;
            switch (v.getId()) {
                case R.id.TV_SingleBottomBar_Snapshot:
                    eventName = 0;
                    break;
                case R.id.TV_SingleBottomBar_DisplayMode:
                    eventName = 2;
                    // The advance runs before the bundle is filled, so the reported position and
                    // mode are the new ones.
                    advanceDisplay();
                    dataBundle.putInt("BUNDLE_DISPLAY_POSITION", model.getSecondaryIndex());
                    dataBundle.putInt("BUNDLE_DISPLAY_MEANING", model.getSecondaryMode());
                    break;
                case R.id.TV_SingleBottomBar_InteractiveMode:
                    advanceInteractive();
                    eventName = 1;
                    dataBundle.putInt("BUNDLE_INTERACTIVE_POSITION", model.getPrimaryIndex());
                    dataBundle.putInt("BUNDLE_INTERACTIVE_MEANING", model.getPrimaryMode());
                    break;
            }
            view.dispatchCallback(eventName, dataBundle);
        }
    };

    public ModeButtonsController(GallerySingleBottomBar cView) {
        view = cView;
        model = ToolRegistry.getInstance();
        interactiveItems = model.getPrimaryTools();
        displayItems = model.getSecondaryTools();
        view.setListeners(buttonListener);
    }

    public void refresh() {
        view.setSnapshotLabel(model.snapshotLabel, model.snapshotIcon);
        // Each label call takes the item's endFrame first and its startFrame second.
        view.setInteractiveLabel(interactiveItems.get(model.getPrimaryIndex()).endFrame,
                interactiveItems.get(model.getPrimaryIndex()).startFrame);
        view.setDisplayLabel( displayItems.get(model.getSecondaryIndex()).endFrame,
                displayItems.get(model.getSecondaryIndex()).startFrame);
    }

    private void advanceInteractive() {
        int current = model.getPrimaryIndex();
        // Pre-increment, then wrap: with 3 tools, index 2 becomes 3, which equals the size and
        // turns into 0, while index 0 becomes 1.
        current = ++current == model.getPrimaryTools().size() ? 0 : current;
        // The value here is never -1, so the setter always writes it to the registry.
        setInteractivePosition(current);
        view.setInteractiveLabel(interactiveItems.get(model.getPrimaryIndex()).endFrame,
                interactiveItems.get(model.getPrimaryIndex()).startFrame);
    }

    private void advanceDisplay() {
        int current = model.getSecondaryIndex();
        current = ++current == model.getSecondaryTools().size() ? 0 : current;
        setDisplayPosition(current);
        view.setDisplayLabel( displayItems.get(model.getSecondaryIndex()).endFrame,
                displayItems.get(model.getSecondaryIndex()).startFrame);
    }
}
