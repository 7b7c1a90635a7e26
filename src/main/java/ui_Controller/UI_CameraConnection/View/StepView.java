/*
 * Lays out a step image above a horizontal bar and advances the image by one step on each nextStep
 * call, up to a fixed step count. The attribute constructor reads the step count and colours from
 * the StepView styleable, sizes its padding from the screen height and builds both children. The
 * one-argument constructor builds no children. currentStep starts at 0 and only nextStep changes
 * it.
 */
package ui_Controller.UI_CameraConnection.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

public class StepView extends LinearLayout
{
	/**
	 * Read from attributes with a default of 4; the one-argument constructor leaves it at 0, which
	 * turns nextStep into a no-op.
	 */
	private int stepCount;
	private int currentStep;
	private int activeColor, inactiveColor;

	private ImageView imageView = null;


	public StepView(Context context) {
		super(context);

		currentStep = 0;
		imageView = null;
	}

	public StepView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		currentStep = 0;
		imageView = null;

		// load attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepView);

		stepCount = typedArray.getInteger(0, 4);

		inactiveColor = typedArray.getInteger(2,
						                      R.color.white);

		activeColor = typedArray.getInteger(1,
				                            R.color.stepBlue);
		typedArray.recycle();

		Log.e("StepView", "H: " + context.getResources().getDisplayMetrics().heightPixels);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				                         LayoutParams.MATCH_PARENT));
		// The top padding is a tenth of the screen height, for example 192 px on a display 1920 px
		// tall.
		setPadding(0,
				   context.getResources().getDisplayMetrics().heightPixels/10,
				   0,
				   0);
		setOrientation(LinearLayout.VERTICAL);

		// The image is added first and the bar second, so the vertical layout puts the image on
		// top.
		imageView = createImageView();
		addView(imageView);
		addView(createStepBar());
	}


	private ImageView createImageView(){
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				                                   LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(R.drawable.connection_process_41);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	private LinearLayout createStepBar(){
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				                                      LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setWeightSum(100);
		// The bar's top padding is a seventieth of the screen height: 27 px on a 1920 px display
		// after integer division.
		linearLayout.setPadding(0,
								getResources().getDisplayMetrics().heightPixels/70,
								0,
								0);
		return linearLayout;
	}


	/**
	 * Moves forward one step and stops at the last one: with stepCount 4, currentStep goes 0, 1,
	 * 2, 3, and further calls change nothing.
	 */
	public void nextStep(){
		if (currentStep + 1 < stepCount)
		{
			currentStep++;
			// step images are consecutive drawable ids
			imageView.setImageResource(2131165385 + currentStep);
		}
	}
}
