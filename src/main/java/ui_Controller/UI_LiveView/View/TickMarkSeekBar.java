/*
 * Wraps a SeekBar, which must be the layout's first child, and turns its 13 positions into
 * exposure ticks: position i reports itemIds[i] and itemValues[i] to a single
 * OnTickSelectionListener. Setup happens once, on the first layout. After that, selections come
 * either from the user dragging or from setSelectedItemID, which looks up the position by id. A
 * white tick mark the height of the thumb is drawn at the layout's center.
 */
package ui_Controller.UI_LiveView.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.medion.panorama360.R;

import java.util.ArrayList;

public class TickMarkSeekBar extends LinearLayout {
    /**
     * Parallel to itemValues. Ids run from 13 down to 1 while values run from -2.0 up to 2.0, so
     * index 6 pairs id 7 with 0.0 and index 12 pairs id 1 with 2.0.
     */
    private ArrayList<Integer> itemIds=new ArrayList<>();
    private ArrayList<Double> itemValues=new ArrayList<>();
    private OnTickSelectionListener selectionListener;
    private SeekBar seekBar;
    /**
     * Guards the one-time setup in onLayout, which runs on every layout pass.
     */
    private boolean initialized = false;
    /**
     * Filled by the layout-change listener and used by onDraw to find the center.
     */
    private float layoutWidth;
    private float layoutHeight;
    Paint tickPaint = new Paint();
    Path tickPath = new Path();

    public TickMarkSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        itemIds.add(0X0d);
        itemIds.add(0X0c);
        itemIds.add(0X0b);
        itemIds.add(0X0a);
        itemIds.add(0X09);
        itemIds.add(0X08);
        itemIds.add(0X07);
        itemIds.add(0X06);
        itemIds.add(0X05);
        itemIds.add(0X04);
        itemIds.add(0X03);
        itemIds.add(0X02);
        itemIds.add(0X01);

        itemValues.add(-2.0);
        itemValues.add(-1.7);
        itemValues.add(-1.3);
        itemValues.add(-1.);
        itemValues.add(-0.7);
        itemValues.add(-0.3);
        itemValues.add(0.);
        itemValues.add(0.3);
        itemValues.add(0.7);
        itemValues.add(1.);
        itemValues.add(1.3);
        itemValues.add(1.7);
        itemValues.add(2.);

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutWidth = right - left;
                layoutHeight = bottom - top;
            }
        });
        // A LinearLayout skips onDraw by default; clearing this flag lets the tick mark be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!initialized) {
            // The cast fails if the first child is not a SeekBar.
            seekBar = (SeekBar) getChildAt(0);
            // A max of 12 gives positions 0 to 12, one for each list entry.
            seekBar.setMax(12);
            // Progress 6 (id 7, value 0.0) is set before progressListener is attached, so the
            // initial position does not notify the listener.
            seekBar.setProgress(6);
            seekBar.setThumb(getContext().getDrawable(R.drawable.ev_thumb));
            seekBar.setOnSeekBarChangeListener(progressListener);
            Log.d("aaa", "onLayout");
            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getIntrinsicHeight()/2 is integer division done before widening to float, so a 45 px
        // thumb gives 22, not 22.5.
        float halfThumbHeight = seekBar.getThumb().getIntrinsicHeight()/2;
        canvas.save();
        // The path runs from the center down by half the thumb height, then from the center up by
        // the same amount.
        tickPath.moveTo(layoutWidth/2, layoutHeight/2);
        tickPath.lineTo(layoutWidth/2, layoutHeight/2 + halfThumbHeight);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(4);
        tickPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(tickPath, tickPaint);
        tickPath.moveTo(layoutWidth/2, layoutHeight/2);
        tickPath.lineTo(layoutWidth/2, layoutHeight/2 - halfThumbHeight);
        canvas.drawPath(tickPath, tickPaint);
        canvas.restore();
    }

    public void setSelectedItemID(final int itemId){
        // Posted to the seek bar's own queue, so the change runs later on the UI thread instead of
        // inline.
        getChildAt(0).post(new Runnable() {
            @Override
            public void run() {
                // An id missing from itemIds gives -1, and itemValues.get(-1) throws. If
                // setProgress moves the bar, progressListener fires instead, so the listener is
                // called once.
                int index = itemIds.indexOf(itemId);
                boolean moved = seekBar.getProgress() != index;
                seekBar.setProgress(index);
                if(!moved && selectionListener!=null)
                    selectionListener.onTickSelected(itemId, itemValues.get(index));
            }
        });
    }

    public void setOnSeekBarChangeListener(OnTickSelectionListener listener){
        // Only one listener is kept; each call replaces the previous one.
        selectionListener = listener;
    }

    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            Log.d("aaa", "progress:"+i);
            // Fires for both drags and setProgress calls, since the fromUser flag is ignored. For
            // example, progress 9 reports id 4 and value 1.0.
            if(selectionListener!=null)
                selectionListener.onTickSelected(itemIds.get(i), itemValues.get(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public interface OnTickSelectionListener{
        void onTickSelected(int itemId, double itemValue);
    }
}
