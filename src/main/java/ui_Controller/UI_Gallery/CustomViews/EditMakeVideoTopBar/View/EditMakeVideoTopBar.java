/*
 * Custom LinearLayout top bar for the make-video screen, holding back, frame-rate and save icons.
 * Construction inflates the layout into this view, sets default icons, sizes the buttons, and only
 * then creates a TopBarPresenter. The presenter needs the buttons to exist because it attaches its
 * click listener through setItemClickListener. It reports clicks back by calling dispatchAction,
 * which passes the action code to the callback registered with setTopBarCallback, and it changes
 * the frame-rate icon through setFpsIconRes.
 */
package ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.controller.TopBarPresenter;

public class EditMakeVideoTopBar extends LinearLayout {

    private ImageView backButton;
    private ImageView fpsButton;
    private ImageView saveButton;
    private EditMakeVideoTopBarCallback callback;

    public EditMakeVideoTopBar(Context context) {
        super(context);
        // setup must run before initPresenter; in the other order the listener would be handed to
        // buttons that are still null.
        setup();
        initPresenter();
    }

    public EditMakeVideoTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
        initPresenter();
    }

    private void initPresenter() {
        new TopBarPresenter(this);
    }

    private void setup() {
        findViews();
        applyIcons();
        applyLayout();
    }

    private void findViews() {
        // Passing this as the root attaches the inflated layout as children of this bar, so the
        // lookups below search this bar's children.
        View view = inflate(getContext(), R.layout.ui_edit_makevideo_topbar, this);
        backButton = (ImageView) view.findViewById(R.id.IV_MakeVideo_Back);
        fpsButton = (ImageView) view.findViewById(R.id.IV_MakeVideo_Fps);
        saveButton = (ImageView) view.findViewById(R.id.IV_MakeVideo_Save);
    }

    private void applyIcons() {
        backButton.setImageResource(R.drawable.gallery_header_back);
        fpsButton.setImageResource(R.drawable.gallery_createvideo_fps_30);
        saveButton.setImageResource(R.drawable.gallery_tool_save_normal);
    }

    private void applyLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int minValue = Math.min(dm.widthPixels, dm.heightPixels);
        // Copying the existing params keeps the other properties from the inflated layout; only
        // width, height and gravity are overridden.
        LayoutParams params = new LayoutParams(backButton.getLayoutParams());
        // Each button is a square whose side is 4/50 of the shorter screen dimension, using
        // integer division; a 1080 by 1920 display gives 4320 / 50 = 86 pixels.
        int defaultHeight = minValue * 4 / 50;
        params.width = defaultHeight;
        params.height = defaultHeight;
        params.gravity = Gravity.CENTER;
        backButton.setLayoutParams(params);

        LayoutParams fpsParams = new LayoutParams(fpsButton.getLayoutParams());
        fpsParams.height = defaultHeight;
        fpsParams.width = defaultHeight;
        fpsParams.gravity = Gravity.CENTER;
        fpsParams.setMarginEnd(65);
        fpsButton.setLayoutParams(fpsParams);

        LayoutParams params2 = new LayoutParams(saveButton.getLayoutParams());
        params2.height = defaultHeight;
        params2.width = defaultHeight;
        params2.gravity = Gravity.CENTER;
        params2.setMarginEnd(65);
        saveButton.setLayoutParams(params2);
    }

    public void setItemClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        fpsButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    public void setFpsIconRes(int resId) {
        fpsButton.setImageResource(resId);
    }

    public void setTopBarVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(VISIBLE);
            fpsButton.setVisibility(VISIBLE);
            saveButton.setVisibility(VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the buttons' space, so the bar's layout does not
            // shift while they are hidden.
            backButton.setVisibility(INVISIBLE);
            fpsButton.setVisibility(INVISIBLE);
            saveButton.setVisibility(INVISIBLE);
        }
    }

    public void dispatchAction(int action) {
        // Clicks that arrive before a callback is registered are dropped.
        if (callback != null) {
            callback.onAction(action);
        }
    }

    public void setTopBarCallback(EditMakeVideoTopBarCallback topBarCallback) {
        callback = topBarCallback;
    }

    public interface EditMakeVideoTopBarCallback {
        void onAction(int action);
    }
}
