/*
 * Mode-only variant of the bottom bar. newInstance packs the starting interactive and display
 * positions into the arguments. onCreateView builds a GallerySingleBottomBar as the fragment's
 * whole view, and refreshBar hands it those positions before calling onCapture.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.GallerySingleBottomBar;

public class ModeBarFragment extends BottomBarFragment {

    /**
     * The argument keys must match the ones the base onCreate reads.
     */
    public static ModeBarFragment newInstance(int interactive, int display) {
        Bundle args = new Bundle();
        args.putInt("ARG_INTERACTIVE_POSITION", interactive);
        args.putInt("ARG_DISPLAY_POSITION", display);
        ModeBarFragment fragment = new ModeBarFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bar = new GallerySingleBottomBar(getContext());
        return bar;
    }

    @Override
    public void refreshBar() {
        ((GallerySingleBottomBar) bar).updateCounter(interactivePosition, displayPosition);
        refreshView();
    }

    public void refreshView() {
        bar.onCapture();
    }
}
