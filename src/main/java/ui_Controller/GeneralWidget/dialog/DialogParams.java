package ui_Controller.GeneralWidget.dialog;

import android.content.DialogInterface;

public class DialogParams {
    /**
     * title text
     */
    public CharSequence title;
    /**
     * message text
     */
    public CharSequence message;
    /**
     * ok text
     */
    public CharSequence positiveText;
    /**
     * cancel text
     */
    public CharSequence negativeText;
    /**
     * other text
     */
    public CharSequence neutralText;

    /**
     * Confirm click listener
     */
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Cancel click listener
     */
    public DialogInterface.OnClickListener negativeListener;
    /**
     * Other click listener
     */
    public DialogInterface.OnClickListener neutralListener;
    /**
     * Cancel dialog listener
     */
    public DialogInterface.OnCancelListener cancelListener;


    /**
     * Defaults to false, so a dialog is only cancelable when the builder sets it.
     */
    public boolean cancelable;
}
