/*
 * Hosts the single-view gallery's top bar, indication bar and a swappable bottom-bar fragment, and
 * sizes the top and bottom bars from the screen's shorter or longer side by orientation. The order
 * matters: onCreate reads the screen size and creates the controller, onCreateView finds the bar
 * views, and onViewCreated asks the controller to build the first bottom bar and attach listeners.
 * The controller holds the mode and positions. This fragment swaps in ModeBarFragment or
 * PagingBarFragment on request, reports each mode back, and relays bar events to the host's
 * ToolsCallback.
 */
package ui_Controller.UI_Gallery.CustomViews.single.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.CustomGallerySingleBasicBottomBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment.BottomBarFragment;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment.ModeBarFragment;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment.PagingBarFragment;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.View.CustomGallerySingleIndicationBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.View.CustomGallerySingleTopBar;
import ui_Controller.UI_Gallery.CustomViews.single.controller.GallerySingleBarController;

public class GallerySingleToolsFragment extends Fragment {

    private int screenWidth, screenHeight;
    private GallerySingleBarController controller;
    /**
     * Holds the height last computed by applyTopBarLayout and stays 0 until onCreateView has run.
     */
    private int topBarHeight = 0;

    //UI elements
    private CustomGallerySingleTopBar topBar;
    private CustomGallerySingleIndicationBar indicationBar;
    private CustomGallerySingleBasicBottomBar basicBottomBar;
    /**
     * Null until showInteractiveBar or showDisplayBar first runs from onViewCreated, so every
     * method that uses it needs that to have happened.
     */
    private BottomBarFragment bottomBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get screen resolution
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Fills metrics from the default display. The width and height are read only here and feed
        // only the bar sizing.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        //create bar controller
        controller = new GallerySingleBarController(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //get UI elements for the top bar, indication bar and bottom bar
        View view = inflater.inflate(R.layout.ui_gallery_single_tools, container, false);
        topBar = view.findViewById(R.id.objTopBar);
        indicationBar = view.findViewById(R.id.objIndicationBar);
        basicBottomBar = view.findViewById(R.id.objBottomBar);

        //adjust bar layout according to device orientation
        applyLayoutForOrientation(getResources().getConfiguration().orientation);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views found in onCreateView exist by now, and showBars needs them to attach
        // callbacks.
        super.onViewCreated(view, savedInstanceState);

        //create and show the bottom bar after ui elements are created
        controller.showBars();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //adjust bar layout according to device orientation when it changes
        applyLayoutForOrientation(newConfig.orientation);
    }

    /**
     * Bottom-bar visibility goes through the current bar fragment, so this needs a bottom bar to
     * exist.
     */
    public void setAllBarsVisible(boolean visible) {
        setTopBarVisible(visible);
        setIndicationBarVisible(visible);
        setBottomBarVisible(visible);
    }

    public void setTopBarVisible(boolean visible) {
        if (visible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the top bar's layout space, so the content below it does not shift
            // when it hides.
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setHighlightVideoButtonVisible(boolean visible) {
        topBar.setHighLightVideoButtonVisibility(visible);
    }

    public void setVideoCutButtonVisible(boolean visible) {
        topBar.setVideoCutButtonVisibility(visible);
    }

    /**
     * Forwards to the top bar's setVideoCutEnabled, the enabled setter rather than a visibility
     * setter.
     */
    public void setTopBarExtraVisible(boolean visible) {
        topBar.setVideoCutEnabled(visible);
    }

    public void setMakeVideoButtonVisible(boolean visible) {
        topBar.setMakeVideoButtonVisibility(visible);
    }

    /**
     * Drives only the make-video button's enabled state, through setMakeVideoEnabled.
     */
    public void setTopBarEnabled(boolean enabled) {
        topBar.setMakeVideoEnabled(enabled);
    }

    public void setDownloadButtonVisible(boolean visible) {
        topBar.setDownloadButtonVisibility(visible);
    }

    /**
     * Forwards to setDownloadEnabled on the top bar.
     */
    public void setTopBarPreviewVisible(boolean visible) {
        topBar.setDownloadEnabled(visible);
    }

    public void setShareButtonVisible(boolean visible) {
        topBar.setShareButtonVisibility(visible);
    }

    /**
     * Forwards to setShareEnabled on the top bar.
     */
    public void setTopBarDeleteVisible(boolean visible) {
        topBar.setShareEnabled(visible);
    }

    public void setMoreButtonVisible(boolean visible) {
        topBar.setMoreButtonVisibility(visible);
    }

    /**
     * Forwards to setMoreEnabled on the top bar.
     */
    public void setTopBarSelectVisible(boolean visible) {
        topBar.setMoreEnabled(visible);
    }

    public void setIndicationBarVisible(boolean visible) {
        if (visible) {
            indicationBar.setVisibility(View.VISIBLE);
        } else {
            indicationBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setPreviousIconVisible(boolean visible) {
        indicationBar.setPreviousIconVisibility(visible);
    }

    public void setNextIconVisible(boolean visible) {
        indicationBar.setNextIconVisibility(visible);
    }

    /**
     * Returns the height from the latest applyTopBarLayout call, for example 144 px in portrait on
     * a 1080 x 1920 screen.
     */
    public int getTopBarHeight() {
        return topBarHeight;
    }

    public void setBottomBarVisible(boolean visible) {
        bottomBar.setBarVisibility(visible);
    }

    public void setBottomBarEnabled(boolean enabled) {
        bottomBar.setBarShown(enabled);
    }

    public void refreshIndicationBar() {
        controller.updateIndicationBar();
    }

    /**
     * Sets the controller's selected mode, whose listener rebuilds the bottom bar as a new
     * PagingBarFragment and switches the mode to 2.
     */
    public void setMode(int mode) {
        controller.setSelectedMode(mode);
    }

    public void clearBottomBar() {
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.remove(bottomBar).commit();
        // Mode 0 tells the controller that no bottom bar is active, so it attaches no listener,
        // and showBars or resetPositions then builds nothing.
        controller.setMode(0);
    }

    public void resetPositions() {
        controller.resetPositions();
    }

    /**
     * Stores the position in the controller, then highlights it on the current bar fragment.
     */
    public void setInteractivePosition(int position) {
        controller.setInteractivePosition(position);
        bottomBar.selectInteractive(position);
    }

    public void setDisplayPosition(int position) {
        controller.setDisplayPosition(position);
        bottomBar.selectDisplay(position);
    }

    /**
     * The replacement commits asynchronously, but setMode runs right after it and, through the
     * controller's state listener, sets the controller's listener on this new bar instance.
     */
    public void showInteractiveBar(int selectedTool, int currentPosition) {
        bottomBar = ModeBarFragment.newInstance(selectedTool, currentPosition);
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(R.id.objBottomBar, bottomBar).commit();
        controller.setMode(1);
    }

    /**
     * Same flow as showInteractiveBar, but it builds a PagingBarFragment from three values and
     * reports mode 2.
     */
    public void showDisplayBar(int selectedTool, int terminalPosition, int currentPosition) {
        bottomBar = PagingBarFragment.newInstance(selectedTool, terminalPosition, currentPosition);
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(R.id.objBottomBar, bottomBar).commit();
        controller.setMode(2);
    }

    public int getMode() {
        return controller.getMode();
    }

    /**
     * Called by showBars once a bottom bar exists, since setBottomBarCallback goes through
     * bottomBar.
     */
    public void setCallbacks(CustomGallerySingleTopBar.TopBarCallback topBarCallback, CustomGallerySingleIndicationBar.IndicationBarCallback indicationCallback, BottomBarFragment.BarEventListener barCallback) {
        topBar.setTopBarCallback(topBarCallback);
        indicationBar.setIndicationBarCallback(indicationCallback);
        setBottomBarCallback(barCallback);
    }

    public void setBottomBarCallback(BottomBarFragment.BarEventListener barCallback) {
        bottomBar.setListener(barCallback);
    }

    private void applyLayoutForOrientation(int orientation) {
        applyTopBarLayout(orientation);
        applyBottomBarLayout(orientation);
    }

    /**
     * Landscape scales the shorter side by 113/900 and portrait scales the longer side by
     * 120/1600. Using min and max keeps the result right even though the screen size is read only
     * in onCreate. For 1080 x 1920, landscape gives 113 * 1080 / 900 = 135 after integer division.
     */
    private void applyTopBarLayout(int orientation) {
        //resize the top bar height according to the screen resolution
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setBackgroundColor(getContext().getResources().getColor(R.color.topBar, null));
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            topBarHeight = (113 * Math.min(screenWidth, screenHeight)) / 900;
            param.height = topBarHeight;
            topBar.setLayoutParams(param);
        } else {
            topBar.setBackgroundColor(getContext().getResources().getColor(R.color.topBar, null));
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(topBar.getLayoutParams());
            topBarHeight = (120 * Math.max(screenWidth, screenHeight)) / 1600;
            param.height = topBarHeight;
            topBar.setLayoutParams(param);
        }
    }

    private void applyBottomBarLayout(int orientation) {
        // The copy is built from generic params, so gravity and width are set explicitly below.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(basicBottomBar.getLayoutParams());
        param.gravity = Gravity.BOTTOM;
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;

        // Both branches scale by 150. On a 1080 x 1920 screen, landscape gives 150 * 1080 / 900 =
        // 180 and portrait gives 150 * 1920 / 1600 = 180.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.height = (150 * Math.min(screenWidth, screenHeight)) / 900;
            basicBottomBar.setLayoutParams(param);
        } else {
            param.height = (150 * Math.max(screenWidth, screenHeight)) / 1600;
            basicBottomBar.setLayoutParams(param);
        }
    }

    //callbacks for the tools fragment
    private ToolsCallback callback;

    /**
     * Each notify method drops the event when no ToolsCallback is set, so events that arrive
     * before setCallback are lost.
     */
    public void notifyTopBarAction(int action) {
        if (callback != null) {
            callback.onTopBarAction(action);
        }
    }

    public void notifyIndicationAction(int action) {
        if (callback != null) {
            callback.onIndicationAction(action);
        }
    }

    public void notifyBottomBarAction(int position, int index) {
        if (callback != null) {
            callback.onBottomBarAction(position, index);
        }
    }

    public void notifyBottomItemAction(int action) {
        if (callback != null) {
            callback.onBottomItemAction(action);
        }
    }

    public void setCallback(ToolsCallback callback_) {
        callback = callback_;
    }

    /**
     * Implemented by the host. onBottomBarAction gets the bar position (1 for interactive, 2 for
     * display) and the meaning read from the event bundle, or -1 for other positions.
     */
    public interface ToolsCallback {
        void onTopBarAction(int action);
        void onBottomBarAction(int position, int index);
        void onIndicationAction(int action);
        void onBottomItemAction(int action);
    }
}
