package ui_Controller.UI_Gallery.controller.scrollbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The range bar of the editors: positions 0..total-1 (frames, or seconds) in steps of step, with a
 * start handle (1) and an end handle (2) that the user drags, kept at least one step apart. It fills
 * its container and reports each touch on a handle with the handle's position.
 */
public class TimeScrollBar extends View {

    public interface ScrollListener {
        /** handle: 1 start, 2 end; position in the bar's unit. */
        boolean onScroll(int handle, int position, MotionEvent event);
    }

    private final boolean selectable;
    private final int total;
    private final int step;
    private final boolean userDefined;
    private int start;
    private int end;
    private int dragged = 0;
    private ScrollListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param selectable whether the handles can be dragged
     * @param userDefined whether the start and end were chosen by the user (kept on a rebuild)
     * @param unit 1 frames, 2 seconds
     */
    public TimeScrollBar(Activity activity, FrameLayout container, boolean selectable, int total, int step,
                         int start, int end, boolean userDefined, int unit) {
        super(activity);
        this.selectable = selectable;
        this.total = Math.max(total, 1);
        this.step = Math.max(step, 1);
        this.start = start;
        this.end = end;
        this.userDefined = userDefined;
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    private float toX(int position) {
        return total <= 1 ? 0 : position * (getWidth() - 1f) / (total - 1);
    }

    private int toPosition(float x) {
        int position = total <= 1 || getWidth() <= 1 ? 0 : Math.round(x * (total - 1) / (getWidth() - 1f));
        position = position / step * step;
        return Math.max(0, Math.min(total - 1, position));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectable) {
            return false;
        }
        int position = toPosition(event.getX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer handle is taken.
            dragged = Math.abs(position - start) <= Math.abs(position - end) ? 1 : 2;
        }
        if (dragged == 1) {
            start = Math.max(0, Math.min(position, end - step));
            position = start;
        } else if (dragged == 2) {
            end = Math.min(total - 1, Math.max(position, start + step));
            position = end;
        }
        if (listener != null && dragged != 0) {
            listener.onScroll(dragged, position, event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragged = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, middle - 2, getWidth(), middle + 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(toX(start), middle - 4, toX(end), middle + 4, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(toX(start), middle, middle / 2, paint);
        canvas.drawCircle(toX(end), middle, middle / 2, paint);
    }
}
