/*
 * Base bottom bar: a LinearLayout whose capture, mode, icon and enable hooks do nothing until a
 * subclass overrides them, so callers can drive any bar through this type.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Basic Class of Bottom Bar
 *
 */

public class CustomGallerySingleBasicBottomBar extends LinearLayout {

    /**
     * Package-visible so subclasses can forward page events; it is null until setBottomBarCallback
     * is called, and subclasses skip dispatch while it is null.
     */
    BottomBarCallback callback;

    public CustomGallerySingleBasicBottomBar(Context context) {
        super(context);
    }

    public CustomGallerySingleBasicBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomBarCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    public void onCapture() {

    }

    public void onModeChanged(int mode) {

    }

    public void setControlsEnabled(boolean value) {

    }

    public void onIconChanged(int icon) {

    }

    public interface BottomBarCallback {
        void onPageSelected(int index);
        void onPageSelectedWithData(int index, Bundle bundle);
    }
}
