/*
 * Shows an AlertDialog inside a retained DialogFragment that is configured through a nested
 * Builder. The Builder resolves texts and collects listeners and the cancelable flag into a
 * DialogParams. Its create() hands the activity and those params to the fragment through init(),
 * and onCreateDialog then copies them onto an AlertDialog.Builder styled with AlertDialogCustom.
 * The fragment mirrors the activity's system UI flags onto the dialog window. Because the instance
 * is retained, it keeps the dialog alive across view destruction, and it forwards cancel events to
 * the stored cancel listener.
 */
package ui_Controller.GeneralWidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.medion.panorama360.R;

public class GeneralDialog extends DialogFragment {

    /**
     * Both fields are set only by init(), so a fragment that was not made through the Builder has
     * neither of them.
     */
    private DialogParams params;
    private Activity activity;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Guards against direct instantiation, because without init() there is nothing to build
        // the dialog from.
        if(params ==null || activity ==null){
            throw new NullPointerException("Please using builder...");
        }


        // Replaces the activity passed to init() with the one the fragment is currently attached
        // to.
        activity = getActivity();
        AlertDialog.Builder alertDialogBuilder_gps = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        alertDialogBuilder_gps
                .setMessage(params.message)
                .setTitle(params.title)
                .setCancelable(params.cancelable)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .setNeutralButton(params.neutralText, params.neutralListener);

        // DialogFragment applies its own cancelable flag to the dialog after creating it, so the
        // flag must match params or it would override the builder's setting.
        setCancelable(params.cancelable);
        // Retaining the instance keeps the params and activity fields through a configuration
        // change, since they are not saved in the Bundle.
        setRetainInstance(true);
        return alertDialogBuilder_gps.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Copies the activity's system UI visibility flags onto the dialog window so the system
        // bars keep their state while the dialog shows. This relies on the dialog from
        // onCreateDialog already existing.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onDestroyView() {
        Dialog dialog = getDialog();
        // keep the retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The caller's cancel listener runs before the fragment's own cancel handling.
        if(params.cancelListener!=null) {
            params.cancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    protected void init(Activity activity, DialogParams params){
        this.activity = activity;
        this.params = params;
    }

    /**
     * Each setter resolves its string resource at once through the activity, so the activity must
     * be non-null. Setters that are never called leave the matching params field null, or false
     * for cancelable.
     */
    public static class Builder{
        Activity activity;
        GeneralDialog dialog;
        DialogParams params;
        public Builder(Activity activity){
            this.activity = activity;
            dialog = new GeneralDialog();
            params = new DialogParams();
        }

        public Builder setTitle(@StringRes int titleId){
            params.title = activity.getText(titleId);
            return this;
        }
        public Builder setMessage(@StringRes int messageId){
            params.message = activity.getText(messageId);
            return this;
        }
        public Builder setPositiveButton(@StringRes int confirmId, DialogInterface.OnClickListener listener){
            params.positiveText = activity.getText(confirmId);
            params.positiveListener = listener;
            return this;
        }
        public Builder setNegativeButton(@StringRes int confirmId, DialogInterface.OnClickListener listener){
            params.negativeText = activity.getText(confirmId);
            params.negativeListener = listener;
            return this;
        }
        public Builder setNeutralButton(@StringRes int confirmId, DialogInterface.OnClickListener listener){
            params.neutralText = activity.getText(confirmId);
            params.neutralListener = listener;
            return this;
        }
        public Builder setCancelable(boolean cancelable){
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            params.cancelListener = listener;
            return this;
        }

        /**
         * Returns the same fragment instance on every call, initialised again with the current
         * params.
         */
        public GeneralDialog create(){
            dialog.init(activity, params);
            return dialog;
        }
    }
}
