/*
 * Custom LinearLayout top bar for the video-cut screen, with back and save icons and a text
 * showing an approximate file size. Construction inflates the layout, sets icons, sizes the views,
 * and then creates a VideoCutTopBarPresenter. That presenter attaches its click listener through
 * setItemClickListener, so the views must be found first. It turns clicks into action codes and
 * returns them through dispatchAction to the callback set by setTopBarCallback. Callers update the
 * size text and the save button state directly.
 */
package ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.controller.VideoCutTopBarPresenter;

public class EditVideoCutTopBar extends LinearLayout {

    private ImageView backButton;
    private ImageView saveButton;
    private TextView sizeText;
    private EditVideoCutTopBarCallback callback;
    private VideoCutTopBarPresenter presenter;

    public EditVideoCutTopBar(Context context) {
        super(context);
        setup();
        initPresenter();
    }

    public EditVideoCutTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new VideoCutTopBarPresenter(this);
    }

    private void setup() {
        findViews();
        applyIcons();
        applyLayout();
    }

    private void findViews() {
        View view = inflate(getContext(), R.layout.ui_edit_videocut_topbar, this);
        backButton = (ImageView) view.findViewById(R.id.IV_VideoCut_Back);
        sizeText = (TextView) view.findViewById(R.id.TV_VideoCut_Size);
        saveButton = (ImageView) view.findViewById(R.id.IV_VideoCut_Save);
    }

    private void applyIcons() {
        backButton.setImageResource(R.drawable.gallery_header_back);
        saveButton.setImageResource(R.drawable.gallery_tool_save_normal);
    }

    private void applyLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int minValue = Math.min(dm.widthPixels, dm.heightPixels);
        LayoutParams params = new LayoutParams(backButton.getLayoutParams());
        // Buttons are squares with a side of 4/50 of the shorter screen side, using integer
        // division; a 720 by 1280 display gives 2880 / 50 = 57 pixels.
        int defaultHeight = minValue * 4 / 50;
        params.width = defaultHeight;
        params.height = defaultHeight;
        params.gravity = Gravity.CENTER;
        backButton.setLayoutParams(params);

        LayoutParams params2 = new LayoutParams(saveButton.getLayoutParams());
        params2.height = defaultHeight;
        params2.width = defaultHeight;
        params2.gravity = Gravity.CENTER;
        params2.setMarginEnd(65);
        saveButton.setLayoutParams(params2);

        // The size text keeps its inflated width and height; it is only centred and given the same
        // end margin as the save button.
        LayoutParams params3 = new LayoutParams(sizeText.getLayoutParams());
        params3.gravity = Gravity.CENTER;
        params3.setMarginEnd(65);
        sizeText.setLayoutParams(params3);
        sizeText.setGravity(Gravity.CENTER);
        // The two-argument getColor requires API level 23 or later.
        sizeText.setTextColor(getResources().getColor(R.color.white, null));
    }

    public void setItemClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    public void setApproximateFileSize(String size) {
        // The given size string is put unchanged in front of a localised suffix, so any number
        // formatting is up to the caller.
        String text = size + getResources().getString(R.string.gallery_05_06);
        sizeText.setText(text);
    }

    public void setSaveEnabled(boolean enabled) {
        if (enabled) {
            // Each branch swaps the icon and the enabled flag together, so a disabled save button
            // shows its disabled icon and does not deliver clicks to the listener.
            saveButton.setImageResource(R.drawable.gallery_tool_save_normal);
            saveButton.setEnabled(true);
        }
        else {
            saveButton.setImageResource(R.drawable.gallery_tool_save_disable);
            saveButton.setEnabled(false);
        }
    }

    public void dispatchAction(int action) {
        if (callback != null) {
            callback.onAction(action);
        }
    }

    public void setTopBarCallback(EditVideoCutTopBarCallback topBarCallback) {
        callback = topBarCallback;
    }

    public interface EditVideoCutTopBarCallback {
        void onAction(int action);
    }
}
