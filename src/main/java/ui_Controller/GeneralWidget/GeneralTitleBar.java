/*
 * Builds a title bar with a centered white title and optional image keys on the left and right.
 * The keys are created only when addLeftKey, addRightKey or showBackButton is called. Each key's
 * click is forwarded to a listener interface that callers register separately; the listener is
 * looked up at click time, so it can be set before or after the key is added. The methods that
 * change a key's image or enabled state act on the most recently created key, so that key must
 * have been added first.
 */
package ui_Controller.GeneralWidget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

public class GeneralTitleBar extends FrameLayout {
    private TextView titleView;
    private ImageView leftKey;
    private ImageView rightKey;

    private LeftKeyListener leftKeyListener = null;
    private RightKeyListener rightKeyListener = null;
    private Context context;

    public GeneralTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public int dpToPx(int dp){
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Uses density, the logical density, not the physical horizontal density. For example,
        // density 2.0 turns 4 dp into 8 px.
        return Math.round(dp * dm.density) ;
    }

    private void initViews()
    {
        // Elevation is set in pixels, so 4 dp is converted first.
        setElevation(dpToPx(4));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        // setTextSize with a plain number uses sp units, so the title is 18 sp.
        titleView.setTextSize(18);

        addView(titleView);
    }

    public void setTitleText(String title)
    {
        titleView.setText(title);
    }

    public void showBackButton()
    {
        final int imgRes = R.drawable.gallery_tool_back_normal;
        addLeftKey(imgRes);
    }

    /**
     * Each call creates and adds a new ImageView, and the field then refers to the newest one. The
     * box is a square share of the screen width, multiplied before dividing so integer math keeps
     * precision: a 1080 px wide screen gives 1080 × 130 / 900 = 156 px, and the 0.6 scale draws
     * the icon at about 94 px inside that box.
     */
    public void addLeftKey(final int imgRes)
    {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        leftKey = new ImageView(context);
        leftKey.setImageResource(imgRes);
        leftKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftKeyListener!=null)
                {
                    leftKeyListener.onLeftKeyClick();
                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = screenWidth*130/900;
        layoutParams.height = layoutParams.width;
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        leftKey.setLayoutParams(layoutParams);
        leftKey.setScaleX(0.6f);
        leftKey.setScaleY(0.6f);

        addView(leftKey);
    }

    public void setLeftKeyImgRes(final int imgRes)
    {
        leftKey.setImageResource(imgRes);
    }

    public void setLeftKeyEnable(boolean result){
        leftKey.setEnabled(result);
    }

    /**
     * Sized like the left key but anchored to the end edge and scaled to 0.4, so on a 1080 px
     * screen the 156 px box shows the icon at about 62 px.
     */
    public void addRightKey(final int imgRes)
    {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        rightKey = new ImageView(context);
        rightKey.setImageResource(imgRes);
        rightKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightKeyListener!=null)
                {
                    rightKeyListener.onRightKeyClick();
                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = screenWidth * 130 / 900;
        layoutParams.height = layoutParams.width;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        rightKey.setLayoutParams(layoutParams);
        rightKey.setScaleX(0.4f);
        rightKey.setScaleY(0.4f);

        addView(rightKey);
    }

    public void setRightKeyImgRes(final int imgRes)
    {
        rightKey.setImageResource(imgRes);
    }

    public void setRightKeyEnable(boolean result){
        rightKey.setEnabled(result);
    }

    /**
     * Changes the enabled state and the image together; like the other right-key setters, it needs
     * addRightKey to have been called first.
     */
    public void setRightKeyState(boolean result,final int imgRes){
        rightKey.setEnabled(result);
        rightKey.setImageResource(imgRes);
    }


    public void setLeftKeyListener(LeftKeyListener e)
    {
        leftKeyListener = e;
    }

    public void setRightKeyListener(RightKeyListener e)
    {
        rightKeyListener = e;
    }


    public interface LeftKeyListener
    {
        public void onLeftKeyClick();
    }

    public interface RightKeyListener
    {
        public void onRightKeyClick();
    }


}
