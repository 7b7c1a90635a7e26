package ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager. Swiping between pages can be turned off (select mode), and the pages can be
 * kept from touches: the gallery passes true to setLocked while its pages take touches (browsing and
 * selecting) and false while a download, delete or share runs.
 */
public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    private boolean pagesTouchable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLocked(boolean locked) {
        pagesTouchable = locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return pagesTouchable && super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
