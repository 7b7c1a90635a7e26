/*
 * Draws a circular progress ring with the current value and a suffix text in its center. Colors,
 * sizes, arc sweep, max and suffix come from styled attributes at construction. They can be
 * changed through setters and are saved to and restored from a Bundle with the instance state. The
 * setters store their field and call invalidate, which this class overrides to rebuild both paints
 * before redrawing, so the paints follow the current fields. onMeasure fixes a square size and the
 * arc bounds, and onDraw paints the full track, the finished sweep over it, and the number with
 * its suffix.
 */
package ui_Controller.CustomProgressLayout.View;

import GeneralFunction.display.ScreenAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.medion.panorama360.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CustomProgress extends View {
    protected Paint textPaint;
    private Paint strokePaint;
    private float progress = 0;
    private float strokeWidth;
    private float suffixTextSize;
    private float textSize;
    private int textColor;
    private int max;
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private float arcAngle;
    private RectF arcBounds = new RectF();
    private float suffixTextPadding;
    private String suffixText = "%";
    private float arcOffset;
    /**
     * These three defaults are color resource IDs, not color values; loadAttributes resolves them
     * through getResources().getColor when an attribute is absent.
     */
    private final int defaultFinishedColor = R.color.progressFinished;
    private final int defaultUnfinishedColor = R.color.progressUnfinished;
    private final int defaultTextColor = R.color.white;
    private final int defaultMax = 100;
    private final float defaultArcAngle = 360;
    /**
     * One hundred dp converted to pixels, returned as both the suggested minimum width and height.
     */
    private final int minSize;
    private float defaultTextSize;
    private final float defaultSuffixTextSize;
    private final float defaultSuffixTextPadding;
    private final String defaultSuffixText = "%";
    private final float defaultStrokeWidth;


    public CustomProgress(Context context) {
        this(context, (AttributeSet) null);
    }

    public CustomProgress(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    public CustomProgress(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The dp and sp defaults have to be converted before loadAttributes runs, because it falls
        // back to them.
        minSize = ScreenAdapter.dpToPx(context, 100.0F);
        defaultTextSize = ScreenAdapter.spToPx(context, 70.0F);
        defaultSuffixTextSize = ScreenAdapter.spToPx(context, 70.0F);
        defaultSuffixTextPadding = ScreenAdapter.dpToPx(context, 4.0F);
        defaultStrokeWidth = ScreenAdapter.dpToPx(context, 18.0F);

        // Resolves the CustomProgress styleable against the theme and defStyleAttr; the array is
        // recycled as soon as loadAttributes has read it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomProgress, defStyleAttr, 0);


        loadAttributes(typedArray);
        typedArray.recycle();

        // The paints are built again here because the setMax and setProgress calls inside
        // loadAttributes invalidate before strokeWidth has been read, so those earlier paints
        // carry a zero stroke width.
        initPaints();

    }

    /**
     * Reads attributes by their position in the CustomProgress styleable array, falling back to
     * the defaults when one is absent. setMax runs before setProgress so that the wrap-around
     * check compares against the loaded max; a max attribute of zero or less is ignored by setMax.
     */
    protected void loadAttributes(TypedArray typedArray) {
        finishedStrokeColor = typedArray.getColor(1, getResources().getColor(defaultFinishedColor, null));
        unfinishedStrokeColor = typedArray.getColor(10, getResources().getColor(defaultUnfinishedColor, null));
        textColor = typedArray.getColor(8, getResources().getColor(defaultTextColor, null));
        textSize = typedArray.getDimension(9, defaultTextSize);

        arcAngle = typedArray.getFloat(0, defaultArcAngle);
        setMax(typedArray.getInt(2, defaultMax));
        setProgress(typedArray.getFloat(3, 0));
        strokeWidth = typedArray.getDimension(4, defaultStrokeWidth);
        suffixTextSize = typedArray.getDimension(7, defaultSuffixTextSize);
        // A missing or empty suffix attribute becomes the default percent sign.
        suffixText = TextUtils.isEmpty(typedArray.getString(5)) ? defaultSuffixText : typedArray.getString(5);
        suffixTextPadding = typedArray.getDimension(6, defaultSuffixTextPadding);
    }

    /**
     * Runs on every invalidate. textPaint takes the current text color and size, and strokePaint
     * takes the stroke width with round caps; the stroke color set here is replaced in onDraw
     * before each arc is drawn.
     */
    protected void initPaints() {

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.progressUnfinished, null));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Rebuilding the paints here is what makes new sizes and colors from the setters visible;
     * without it the paints would keep the values from the last rebuild.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        this.invalidate();
    }


    public float getProgress() {
        return progress;
    }

    /**
     * Rounds to at most two decimals, with Locale.ROOT so the formatted text uses a dot that
     * Float.valueOf can parse; for example, 12.3456 becomes 12.35. A value above max is replaced
     * by its remainder: with max 100, 250 becomes 50, while exactly 100 is kept.
     */
    public void setProgress(float progress) {
        DecimalFormat mDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        this.progress = Float.valueOf(mDecimalFormat.format(progress));
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Values of zero or less are ignored, which keeps the previous max and skips the redraw.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }

    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        this.invalidate();
    }

    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;
        this.invalidate();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return minSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
        int Size = width;
        // The arc is inset by half the stroke so the stroke stays inside the view. For example,
        // size 300 and stroke 18 give bounds 9..291. The larger of the two spec sizes sets the size.
        arcBounds.set(strokeWidth / 2f, strokeWidth / 2f, Size - strokeWidth / 2f, Size - strokeWidth / 2f);

        // arcOffset is the drop from the top of the circle to the ends of the arc's gap: the
        // radius times one minus the cosine of half the missing angle. With arcAngle 360 it is 0;
        // with 270 and size 300 it is 150 × (1 − cos 45°) ≈ 43.9.
        arcOffset = Size / 2f * (float) (1 - Math.cos((360f - arcAngle) / 2f / 180f * Math.PI));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The finished sweep is the progress share of arcAngle; progress 25 of max 100 with
        // arcAngle 360 gives 90 degrees.
        float arcProgress = getProgress() / (float) getMax() * arcAngle;
        // When there is progress, both arcs start at 270 degrees, the top of the circle. At zero
        // the finished arc starts at 0.01 with a zero sweep.
        float start = getProgress() == 0 ? 0.01f : 270;

        strokePaint.setColor(unfinishedStrokeColor);
        // The unfinished track is drawn first at the full arcAngle, so the finished arc paints
        // over its first part.
        canvas.drawArc(arcBounds, 270, arcAngle, false, strokePaint);

        strokePaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcBounds, start, arcProgress, false, strokePaint);
        // Only the integer part is shown; 42.7 is printed as 42.
        String text = String.valueOf((int) getProgress());
        if (!TextUtils.isEmpty(text)) {
            // a single "0" digit gets a padding derived from its own width
            if (text.equals("0")) suffixTextPadding = textPaint.measureText(text) * 0.7f;
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            // ascent is negative, so subtracting the sum of descent and ascent from the height and
            // halving it centers the glyphs vertically.
            float descentPlusAscent = textPaint.descent() + textPaint.ascent();
            float textBaseline = (getHeight() - descentPlusAscent) / 2.0f;
            float textWidth1 = textPaint.measureText(text);
            // The number's left edge sits 0.75 of its width left of the center, so it ends a
            // quarter of its width past the center.
            float textXPos = (getWidth() - textWidth1 * (1.5f)) / 2.0f;
            canvas.drawText(text, textXPos, textBaseline, textPaint);
            // The suffix starts at the center plus suffixTextPadding and uses the same paint and
            // size as the number. The single-zero case above writes into that field, so its value
            // stays for later draws and is saved with the state.
            canvas.drawText(getSuffixText(), getWidth() / 2.0f + getSuffixTextPadding(), textBaseline, textPaint);
        }
        // When arcOffset is still 0, it is recomputed from the drawn width with the same formula
        // onMeasure uses.
        if (arcOffset == 0) {
            arcOffset = getWidth() / 2f * (float) (1 - Math.cos((360f - arcAngle) / 2f / 180f * Math.PI));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", this.getStrokeWidth());
        bundle.putFloat("suffix_text_size", this.getSuffixTextSize());
        bundle.putFloat("suffix_text_padding", this.getSuffixTextPadding());
        bundle.putFloat("text_size", this.getTextSize());
        bundle.putInt("text_color", this.getTextColor());
        bundle.putFloat("progress", this.getProgress());
        bundle.putInt("max", this.getMax());
        bundle.putInt("finished_stroke_color", this.getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", this.getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", this.getArcAngle());
        bundle.putString("suffix", this.getSuffixText());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Fields are assigned directly, which bypasses the setters' invalidate, so initPaints is
        // called afterwards. Max is restored before progress so that progress wraps against the
        // restored max. Any other state type goes straight to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat("stroke_width");
            suffixTextSize = bundle.getFloat("suffix_text_size");
            suffixTextPadding = bundle.getFloat("suffix_text_padding");
            textSize = bundle.getFloat("text_size");
            textColor = bundle.getInt("text_color");
            setMax(bundle.getInt("max"));
            setProgress(bundle.getFloat("progress"));
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            arcAngle = bundle.getFloat("arc_angle");
            suffixText = bundle.getString("suffix");
            initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }

    }

}
