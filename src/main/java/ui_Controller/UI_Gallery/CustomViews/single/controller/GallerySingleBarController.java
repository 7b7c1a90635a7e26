/*
 * Sits between the tools fragment's bars and a GalleryViewState. It picks which bottom bar to
 * build from the stored mode, hands the bar listeners to the fragment, and relays each bar event
 * back through the fragment's notify methods. Building a bar makes the fragment call setMode, and
 * that state's listener then attaches bottomCallback to the new bottom bar, so each replacement
 * bar is wired with no extra call. Changing the selected mode makes the state listener rebuild the
 * display bar.
 */
package ui_Controller.UI_Gallery.CustomViews.single.controller;

import android.os.Bundle;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools.ToolRegistry;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment.BottomBarFragment;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.View.CustomGallerySingleIndicationBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.View.CustomGallerySingleTopBar;
import ui_Controller.UI_Gallery.CustomViews.single.state.GalleryViewState;
import ui_Controller.UI_Gallery.CustomViews.single.tools.GallerySingleToolsFragment;

/**
 * This class controls the bars for the single views.
 * It stores the data of the tools for the bars.
 *
 * Tools refer to the top bar, bottom bar and indication bar.
 */

public class GallerySingleBarController {

    //toolsFragment contains all the bars to be controlled in this class
    private GallerySingleToolsFragment toolsFragment;
    private GalleryViewState viewState;
    private ToolRegistry bottomLayout;

    public GallerySingleBarController(GallerySingleToolsFragment fragment) {
        toolsFragment = fragment;
        viewState = new GalleryViewState();
        bottomLayout = ToolRegistry.getInstance();
        viewState.setListener(viewStateCallback);
    }

    public void setMode(int mode) {
        viewState.setMode(mode);
    }

    public void showBars() {
        bottomLayout.setDisplayMode(1);

        // Mode starts at 1 in the view state, so the first call from onViewCreated builds the
        // interactive bar, while mode 0, set by clearBottomBar, builds nothing.
        switch (getMode()) {
            case 1:
                toolsFragment.showInteractiveBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue());
                break;
            case 2:
                toolsFragment.showDisplayBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue(), viewState.getSelectedMode());
                break;
            default:
                break;
        }

        // Runs after the switch because setCallbacks also reaches the bottom bar, which exists
        // only once a bar has been built.
        toolsFragment.setCallbacks(topBarCallback, indicationCallback, bottomCallback);
    }

    public void updateIndicationBar() {
        toolsFragment.showInteractiveBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue());
    }

    public void setSelectedMode(int mode) {
        // Fires onSelectionChanged, which rebuilds the display bar and so switches the mode to 2.
        viewState.setSelectedMode(mode);
    }

    public void setInteractivePosition(int position) {
        viewState.setInteractivePosition(position);
    }

    /**
     * Once setMode has run, the getters used below recompute both positions from MediaNavigator,
     * so the zeros stored here are returned only before that.
     */
    public void resetPositions() {
        viewState.setInteractivePosition(0);
        viewState.setDisplayPosition(0);

        //update the view according to the current mode and position
        switch (getMode()) {
            case 1:
                toolsFragment.showInteractiveBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue());
                break;
            case 2:
                toolsFragment.showDisplayBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue(), viewState.getSelectedMode());
                break;
            default:
                break;
        }
    }

    public void setDisplayPosition(int position) {
        viewState.setDisplayPosition(position);
    }

    public int getMode() {
        return viewState.getMode();
    }


    //callbacks for the tools fragment

    private CustomGallerySingleTopBar.TopBarCallback topBarCallback = new CustomGallerySingleTopBar.TopBarCallback() {
        @Override
        public void onItemClicked(int itemId) {
            // Each bar callback only relays to the fragment, which passes the event on to its
            // ToolsCallback if one is set.
            toolsFragment.notifyTopBarAction(itemId);
        }
    };

    private CustomGallerySingleIndicationBar.IndicationBarCallback indicationCallback = new CustomGallerySingleIndicationBar.IndicationBarCallback() {
        @Override
        public void onIndexSelected(int index) {
            toolsFragment.notifyIndicationAction(index);
        }
    };

    private BottomBarFragment.BarEventListener bottomCallback = new BottomBarFragment.BarEventListener() {
        @Override
        public void onButtonClicked(int position, Bundle args) {
            int interactiveMeaning = -1;
            int displayMeaning = -1;

            // Position 1 carries the interactive bar's new position and meaning, and position 2
            // the display bar's; getInt returns 0 for a missing key, and any other position
            // forwards -1.
            switch (position) {
                case 1:
                    viewState.setInteractivePosition(args.getInt("BUNDLE_INTERACTIVE_POSITION"));
                    interactiveMeaning = args.getInt("BUNDLE_INTERACTIVE_MEANING");
                    break;
                case 2:
                    viewState.setDisplayPosition(args.getInt("BUNDLE_DISPLAY_POSITION"));
                    displayMeaning = args.getInt("BUNDLE_DISPLAY_MEANING");
                    break;
                default:
                    break;
            }

            // Sends whichever meaning was read. For example, position 2 with
            // BUNDLE_DISPLAY_MEANING 3 leaves interactiveMeaning at -1 and sends (2, 3).
            toolsFragment.notifyBottomBarAction(position, interactiveMeaning != -1 ? interactiveMeaning : displayMeaning);
        }

        @Override
        public void onPageChanged(int action) {
            toolsFragment.notifyBottomItemAction(action);
        }
    };

    private GalleryViewState.ViewStateListener viewStateCallback = new GalleryViewState.ViewStateListener() {
        @Override
        public void onModeChanged(int mode) {
            applyBottomCallback();
        }

        @Override
        public void onSelectionChanged() {
            //update the display bar.
            //this is called when the selected mode changes.
            toolsFragment.showDisplayBar(viewState.getInteractivePositionValue(), viewState.getDisplayPositionValue(), viewState.getSelectedMode());
        }
    };

    /**
     * Mode 0 follows clearBottomBar removing the bottom bar, so no listener is attached then,
     * while any other mode comes with a newly built bar that still needs bottomCallback.
     */
    private void applyBottomCallback() {
        //reassign the listener every time the mode changes
        if (getMode() != 0) {
            toolsFragment.setBottomBarCallback(bottomCallback);
        }
    }

}
