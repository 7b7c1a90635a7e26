package ui_Controller.CustomProgressLayout;

import GeneralFunction.display.ScreenAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.CustomProgressLayout.View.CustomProgress;
import ui_Controller.CustomProgressLayout.controller.ProgressLayoutBinder;

/**
 * Translucent overlay with a circular percentage, a "done/total" count and one button. It wires
 * itself through ProgressLayoutBinder when inflated: touches stop here and the button goes to the
 * callback.
 */
public class CustomProgressLayout extends LinearLayout {

    /**
     * The button calls onButtonClick, which by default calls onCancel; onComplete follows when the
     * progress first reaches 100. Callers override what they use.
     */
    public interface ProgressCallback {
        default void onButtonClick() {
            onCancel();
        }

        default void onCancel() {
        }

        default void onComplete() {
        }
    }

    private CustomProgress progress;
    private TextView countView;
    private Button button;
    private ProgressCallback callback = null;

    public CustomProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ProgressLayoutBinder(this);
    }

    public void initLayout() {
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.black50, null));

        int size = ScreenAdapter.dpToPx(getContext(), 160);
        progress = new CustomProgress(getContext());
        progress.setTextSize(ScreenAdapter.spToPx(getContext(), 40));
        addView(progress, new LayoutParams(size, size));

        countView = new TextView(getContext());
        countView.setTextColor(getResources().getColor(R.color.white, null));
        countView.setGravity(Gravity.CENTER);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        button = new Button(getContext());
        button.setTextColor(getResources().getColor(R.color.white, null));
        button.setBackgroundResource(R.drawable.btn_bg_blue);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    public void handleButtonClick() {
        if (callback != null) {
            callback.onButtonClick();
        }
    }

    public void setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setProgressLayoutCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void setProgress(int value) {
        boolean completes = value >= progress.getMax() && progress.getProgress() < progress.getMax();
        progress.setProgress(value);
        if (completes && callback != null) {
            callback.onComplete();
        }
    }

    public void setCount(int done, int total) {
        countView.setText(done + "/" + total);
    }

    public void setRange(int done, int total) {
        setCount(done, total);
    }

    public void setProgressRange(int done, int total) {
        setCount(done, total);
    }

    public void setButtonText(int resId) {
        button.setText(resId);
    }

    /** Back to 0 %, no count, and the cancel text on the button. */
    public void reset() {
        progress.setProgress(0);
        countView.setText("");
        button.setText(R.string.dialog_26_01);
    }

    /** Lays the overlay out again, e.g. after a rotation. */
    public void refreshLayout() {
        requestLayout();
    }

    public void updateLayout() {
        refreshLayout();
    }
}
