/*
 * Base fragment for the bottom bars. onCreate builds the presenter and reads the two starting
 * positions from the arguments. Subclasses create the bar view in onCreateView and fill it in
 * refreshBar, which onViewCreated calls. onStart then has the presenter attach its callback to the
 * bar. Bar events come back through dispatchButton and dispatchPage to the optional
 * BarEventListener.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.CustomGallerySingleBasicBottomBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.presenter.BottomBarPresenter;

public class BottomBarFragment extends Fragment {
    /**
     * Created by subclasses in onCreateView and null before that, which the null checks below
     * guard against.
     */
    CustomGallerySingleBasicBottomBar bar;
    BottomBarPresenter presenter;
    BarEventListener listener;
    int interactivePosition = 0;
    int displayPosition = 0;
    boolean barShown = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BottomBarPresenter(this);
        // Needs arguments to have been set, as the subclasses' newInstance methods do; a missing
        // key reads as 0.
        interactivePosition = this.getArguments().getInt("ARG_INTERACTIVE_POSITION");
        displayPosition = this.getArguments().getInt("ARG_DISPLAY_POSITION");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses replace this to build the bar as the fragment's view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshBar();
        // A hide requested before the view existed is only stored; it is applied here once the bar
        // is built.
        if (!barShown) {
            setBarShown(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound in onStart, after the view exists, because setCallback uses bar without a null
        // check.
        presenter.bindCallback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setBarVisibility(boolean show) {
        if (bar == null) return;
        if (show) {
            bar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            bar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the state so onViewCreated can reapply it, and enables or disables the bar's controls
     * when the bar exists.
     */
    public void setBarShown(boolean shown) {
        barShown = shown;
        if (bar == null) {
            barShown = shown;
            return;
        }
        bar.setControlsEnabled(shown);
    }

    public void selectInteractive(int position) {
        if (bar != null) {
            bar.onModeChanged(position);
            bar.onCapture();
        }
    }

    public void selectDisplay(int position) {
        if (bar != null) {
            bar.onIconChanged(position);
            bar.onCapture();
        }
    }

    public void dispatchButton(int eventCode, Bundle eventData) {
        // Events are dropped when no listener has been set.
        if (listener != null) listener.onButtonClicked(eventCode, eventData);
    }

    public void dispatchPage(int eventCode) {
        if (listener != null) listener.onPageChanged(eventCode);
    }

    public void setListener(BarEventListener listener) {
        this.listener = listener;
    }

    public void setCallback(CustomGallerySingleBasicBottomBar.BottomBarCallback callback) {
        bar.setBottomBarCallback(callback);
    }

    public void refreshBar() {

    }

    public interface BarEventListener {
        void onButtonClicked(int eventCode, Bundle eventData);
        void onPageChanged(int position);
    }


}
