/*
 * Shows a bold, centered label that pulses by scaling to a set factor and back in an endless loop.
 * Duration, scale factor and text come from the AnimText styleable attributes. The constructor
 * reads them, builds the label and starts the animation in that order, since the label needs the
 * text and the animators need the label. The animation is cancelled when the view leaves the
 * window and started again when it is reattached.
 */
package ui_Controller.GeneralWidget;

import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.text.TextSizeCalculator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

public class GeneralAnimText extends FrameLayout {
    private TextView label;
    private int duration;
    private float scaleFactor;
    private String text;
    private Context context;
    private AnimatorSet set;

    public GeneralAnimText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
        initView();
        startAnimation();
    }
    private void initView()
    {
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTextColor(getResources().getColor(R.color.text_hint, null));
        label.setTypeface(null, Typeface.BOLD);


        int textsize = (int) ScreenAdapter.scaleToScreen(33.0F);
        // The minimum text size is 70 percent of the base, truncated to int; a base of 33 gives
        // 23.
        TextSizeCalculator calculator = new TextSizeCalculator(textsize).setMinTextSize((int)(textsize*0.7));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calculator.getTextSize());

        addView(label);
    }

    private void loadAttributes(AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimText);
        // Missing attributes default to 0. A zero scale factor shrinks the label to nothing at
        // mid-cycle, and a zero duration gives zero-length cycles.
        duration = ta.getInteger(0, 0);
        scaleFactor = ta.getFloat(1, 0);
        text = ta.getString(2);
        ta.recycle();
    }

    private void startAnimation()
    {
        ObjectAnimator s1 = ObjectAnimator.ofFloat(label, "scaleX", 1.0f, scaleFactor, 1.0f);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(label, "scaleY", 1.0f, scaleFactor, 1.0f);
        s1.setRepeatCount(Animation.INFINITE);
        s2.setRepeatCount(Animation.INFINITE);
        set = new AnimatorSet();
        set.play(s1).with(s2);
        set.setDuration(duration).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling on detach leaves the set not started, so this restarts it after a reattach; a
        // set that is already running is left alone.
        if (set != null && !set.isStarted()) {
            set.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (set != null) {
            set.cancel();
        }
        super.onDetachedFromWindow();
    }
}
