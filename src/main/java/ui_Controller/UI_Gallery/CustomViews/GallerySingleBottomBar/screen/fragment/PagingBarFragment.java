/*
 * Paging variant of the bottom bar. Like the mode variant it stores the two positions, and it also
 * stores a total item count under its own key. It builds a TimelapseBottomBar as its view and, on
 * refresh, passes the positions and total to that bar before onCapture.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.TimelapseBottomBar;

public class PagingBarFragment extends BottomBarFragment {

    /**
     * Read from the arguments in onCreate; it stays 0 if the key is absent.
     */
    private int totalNumber = 0;

    public static PagingBarFragment newInstance(int interactive, int display, int total) {
        Bundle args = new Bundle();
        args.putInt("ARG_INTERACTIVE_POSITION", interactive);
        args.putInt("ARG_DISPLAY_POSITION", display);
        args.putInt("ARG_TOTAL_NUMBER", total);
        PagingBarFragment fragment = new PagingBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base positions and presenter are set first.
        totalNumber = this.getArguments().getInt("ARG_TOTAL_NUMBER");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bar = new TimelapseBottomBar(getContext());
        return bar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void refreshBar() {
        ((TimelapseBottomBar) bar).setTimelapseState(interactivePosition, displayPosition, totalNumber);
        refreshView();
    }

    public void refreshView() {
        bar.onCapture();
    }
}
