/*
 * Lays out a frame with a previous arrow pinned to the start edge and a next arrow pinned to the
 * end edge, both sized from the screen. The constructor builds the icons and then creates an
 * IndicationBarClickListener, which registers one click listener on both icons. That listener
 * turns a tap into an index and calls dispatchIndex, which forwards it to whatever
 * IndicationBarCallback has been set.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.Presenter.IndicationBarClickListener;

public class CustomGallerySingleIndicationBar extends FrameLayout {

    private ImageView previousIcon,nextIcon;
    private IndicationBarClickListener clickHandler;

    private IndicationBarCallback callback;

    public CustomGallerySingleIndicationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        // This must run after setupViews, because the listener's constructor calls
        // setOnClickListener, which dereferences both icon fields.
        clickHandler = new IndicationBarClickListener(CustomGallerySingleIndicationBar.this);
    }

    private void setupViews() {
        //size icons relative to the smaller screen side
        int screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // For example, on a 1080x1920 screen the smaller side is 1080, so the edge margin is 27 px
        // and each icon below is 1080*4/50 = 86 px square after integer division.
        int padding = screenWidth/40;

        previousIcon = new ImageView(getContext());
        previousIcon.setImageResource(R.drawable.gallery_singlenavi_l);
        previousIcon.setId(R.id.SingleIndicationBar_Previous);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.width = screenWidth*4/50;
        params.height = screenWidth*4/50;
        params.gravity = Gravity.START;
        params.setMarginStart(padding);
        previousIcon.setLayoutParams(params);
        addView(previousIcon);

        nextIcon = new ImageView(getContext());
        nextIcon.setImageResource(R.drawable.gallery_singlenavi_r);
        nextIcon.setId(R.id.SingleIndicationBar_Next);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.width = screenWidth*4/50;
        params.height = screenWidth*4/50;
        params.gravity = Gravity.END;
        params.setMarginEnd(padding);
        nextIcon.setLayoutParams(params);
        addView(nextIcon);
    }

    public void setPreviousIconVisibility(boolean visible) {
        // INVISIBLE, not GONE, keeps the hidden arrow measured and laid out; it is just not drawn.
        if (visible)
            previousIcon.setVisibility(VISIBLE);
        else
            previousIcon.setVisibility(INVISIBLE);
    }

    public void setNextIconVisibility(boolean visible) {
        if (visible)
            nextIcon.setVisibility(VISIBLE);
        else
            nextIcon.setVisibility(INVISIBLE);
    }

    /**
     * The override puts the listener on the two icons, not on the frame, so taps on the space
     * between them do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        previousIcon.setOnClickListener(l);
        nextIcon.setOnClickListener(l);
    }

    public void dispatchIndex(int index){
        // With no callback set, the index is dropped silently.
        if (callback != null)
            callback.onIndexSelected(index);
    }

    public void setIndicationBarCallback(IndicationBarCallback callback) {
        this.callback = callback;
    }

    public interface IndicationBarCallback{
        void onIndexSelected(int index);
    }
}
