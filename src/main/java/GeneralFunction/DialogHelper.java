package GeneralFunction;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.medion.panorama360.R;

import java.util.ArrayList;

/**
 * Plain alert dialogs for the screens. The first button is the positive one, the second the
 * negative one; cancelling (back or outside) counts as negative. The callback may be null.
 */
public class DialogHelper {

    /**
     * The positive button calls onPositive, which by default calls onConfirm and then
     * onDialogResult; the negative button calls onNegative, which by default calls onCancel.
     * Callers override the pair they use.
     */
    public interface Callback {
        default void onPositive() {
            onConfirm();
        }

        default void onNegative() {
            onCancel();
        }

        default void onConfirm() {
            onDialogResult();
        }

        default void onCancel() {
        }

        default void onDialogResult() {
        }
    }

    public interface DialogCallback extends Callback {
    }

    public interface DialogListener extends Callback {
    }

    /**
     * @param type      0 shows the message as it is, 1 shows it as "label:, value" rows
     * @param showTitle false leaves the title out
     * @param buttons   positive text, then optionally negative text
     */
    public static AlertDialog showDialog(Activity activity, Callback callback, boolean cancelable, int type,
                                         boolean showTitle, String title, String message, String[] buttons) {
        return build(activity, callback, null, cancelable, type, showTitle, title, message, buttons);
    }

    public static AlertDialog showDialog(Activity activity, Callback callback,
                                         DialogInterface.OnDismissListener dismissListener, boolean cancelable,
                                         int type, boolean showTitle, String title, String message, String button) {
        return build(activity, callback, dismissListener, cancelable, type, showTitle, title, message,
                new String[]{button});
    }

    public static AlertDialog showConfirmDialog(Activity activity, Callback callback, boolean cancelable, int type,
                                                boolean showTitle, String title, String message, String[] buttons) {
        return build(activity, callback, null, cancelable, type, showTitle, title, message, buttons);
    }

    /** An information dialog: one "label:, value" row per entry. */
    public static AlertDialog show(Activity activity, Callback callback, boolean cancelable, int type,
                                   boolean showTitle, String title, ArrayList<String> rows, String button) {
        return build(activity, callback, null, cancelable, type, showTitle, title, String.join("\n", rows),
                new String[]{button});
    }

    public static AlertDialog show(Activity activity, Callback callback,
                                   DialogInterface.OnDismissListener dismissListener, boolean cancelable,
                                   int type, boolean showTitle, String title, String message, String button) {
        return showDialog(activity, callback, dismissListener, cancelable, type, showTitle, title, message, button);
    }

    /** The orientation the activity is shown in (Configuration.ORIENTATION_*). */
    public static int getDisplayMode(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    private static AlertDialog build(Activity activity, final Callback callback,
                                     DialogInterface.OnDismissListener dismissListener, boolean cancelable,
                                     int type, boolean showTitle, String title, String message, String[] buttons) {
        if (type == 1) {
            // "ISO:, 100 " reads "ISO: 100"
            message = message.replace(":, ", ": ").trim();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) callback.onNegative();
                    }
                });
        if (showTitle) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onPositive();
            }
        });
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onNegative();
                }
            });
        }
        return builder.show();
    }
}
