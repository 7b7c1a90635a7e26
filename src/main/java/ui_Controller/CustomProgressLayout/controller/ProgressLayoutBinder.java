/*
 * Wires up a CustomProgressLayout when constructed: it initializes the layout, makes the layout
 * consume every touch event, and forwards button clicks to the layout's handleButtonClick.
 */
package ui_Controller.CustomProgressLayout.controller;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;

public class ProgressLayoutBinder {

    private CustomProgressLayout progressLayout;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            progressLayout.handleButtonClick();
        }
    };

    // swallows all touches so nothing underneath the layout reacts
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    /**
     * initLayout runs before the listeners are attached. The binder keeps the layout reference,
     * which the click listener reads on each click.
     */
    public ProgressLayoutBinder(CustomProgressLayout customProgressLayout) {
        progressLayout = customProgressLayout;
        this.progressLayout.initLayout();
        this.progressLayout.setOnTouchListener(touchListener);
        this.progressLayout.setButtonClickListener(clickListener);
    }


}
