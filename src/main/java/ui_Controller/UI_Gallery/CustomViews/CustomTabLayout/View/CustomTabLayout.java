/*
 * setupTabs rebuilds the three tabs and registers a listener that forwards each selected position
 * to the TabListener given to setTabSelectedCallback. setStartingTab chooses a tab in code and
 * needs setupTabs to have run, since there are no tabs before it.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomTabLayout.View;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.medion.panorama360.R;

/**
 * The gallery's three tabs: camera, phone and snapshots (the galleries 0, 1 and 2).
 */
public class CustomTabLayout extends TabLayout {
    public interface TabListener {
        void onTabSelected(int position);
    }

    private TabListener tabListener;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupTabs() {
        removeAllTabs();
        addTab(newTab().setText(R.string.gallery_00_00));
        addTab(newTab().setText(R.string.gallery_00_01));
        addTab(newTab().setText(R.string.gallery_08_02));
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The listener is read at selection time, so it may be set after setupTabs;
                // selections made while it is null are not reported.
                if (tabListener != null)
                    tabListener.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setTabSelectedCallback(TabListener listener) {
        tabListener = listener;
    }

    /** Selects tab i, which tells the listener too. */
    public void setStartingTab(int i) {
        // getTabAt returns null for an index outside the tabs, so such a call does nothing.
        Tab tab = getTabAt(i);
        if (tab != null) {
            // Selecting a tab that is already selected reaches only onTabReselected, which is
            // ignored above, so the listener is called here directly; the first tab added is
            // selected automatically, so setStartingTab(0) straight after setupTabs takes this
            // path.
            boolean wasSelected = tab.isSelected();
            tab.select();
            if (wasSelected && tabListener != null)
                tabListener.onTabSelected(i);
        }
    }
}
