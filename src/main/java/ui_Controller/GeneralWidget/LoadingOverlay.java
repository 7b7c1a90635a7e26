/*
 * Lays a full-screen, half-transparent overlay over an Activity, with an animated busy icon, an
 * optional message and an optional action button. The views are created once in the constructor
 * and reused. show and showWithAction add the children and attach the overlay to the activity's
 * content, and hide removes them again. The overlay consumes all touches while it is attached.
 * Each show must be followed by hide before the next show, because addView throws for a child that
 * already has a parent.
 */
package ui_Controller.GeneralWidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

public class LoadingOverlay {
    private LinearLayout overlayLayout = null;
    private ImageView busyIcon = null;
    private TextView messageView = null;
    private Button actionButton = null;
    private Context context = null;

    /**
     * The context must be an Activity, because showWithAction casts it to attach the overlay.
     */
    public LoadingOverlay(Context context)
    {
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;

        overlayLayout = new LinearLayout(context);
        overlayLayout.setGravity(Gravity.CENTER);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setBackgroundColor(this.context.getResources().getColor(R.color.black50, null));

        busyIcon = new ImageView(context);
        messageView = new TextView(context);
        actionButton = new Button(context);

        // blocks touches from reaching the views below the overlay
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void show(@NonNull String msg)
    {
        showWithAction(msg, null);
    }


    public void showWithAction(@NonNull String msg, View.OnClickListener onClickListener)
    {
        busyIcon.setImageResource(R.drawable.anim_busy_white);
        ((AnimationDrawable)busyIcon.getDrawable()).start();
        overlayLayout.addView(busyIcon);


        // An empty message leaves the text view out of the layout, so text passed to setMessage
        // stays hidden until a later show with a non-empty message.
        if(!msg.equals(""))
        {
            LinearLayout.LayoutParams messageLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, not dp: 50 above the message and 200 above the button.
            messageLP.setMargins(0,50,0,0);

            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            messageView.setLayoutParams(messageLP);
            messageView.setText(msg);
            messageView.setTextColor(this.context.getResources().getColor(R.color.white, null));

            overlayLayout.addView(messageView);
        }

        // The button is added only when a listener is given; show passes null, so it never adds a
        // button.
        if(onClickListener!=null)
        {
            LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLP.setMargins(0,200,0,0);

            actionButton.setGravity(Gravity.CENTER);
            actionButton.setLayoutParams(buttonLP);
            actionButton.setText(R.string.dialog_26_01);
            actionButton.setTextColor(this.context.getResources().getColor(R.color.white, null));
            actionButton.setBackgroundResource(R.drawable.btn_bg_blue);
            actionButton.setOnClickListener(onClickListener);

            overlayLayout.addView(actionButton);
        }

        ((Activity)context).addContentView(overlayLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

    }
    public void hide()
    {
        // A missing drawable means the overlay is not showing, because hide clears the image
        // below, so repeated hide calls stop here.
        if(busyIcon.getDrawable()==null)
        {
            return;
        }
        ((AnimationDrawable)busyIcon.getDrawable()).stop();
        busyIcon.setImageResource(0);
        overlayLayout.removeView(busyIcon);

        messageView.setText("");
        messageView.setTextColor(0);
        overlayLayout.removeView(messageView);

        actionButton.setOnClickListener(null);
        overlayLayout.removeView(actionButton);

        if(overlayLayout.getParent()!=null)
        {
            ((ViewGroup)overlayLayout.getParent()).removeView(overlayLayout);
        }
    }

    /**
     * isShown is true only while the overlay is attached and it and every ancestor are visible.
     */
    public boolean isShowing()
    {
        return overlayLayout.isShown();
    }

    public void setMessage(@NonNull String msg)
    {
        this.messageView.setText(msg);
    }
}
