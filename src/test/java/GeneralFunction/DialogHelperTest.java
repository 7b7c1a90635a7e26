/*
 * Robolectric tests that open dialogs through DialogHelper on a started BaseActivityTest.Screen
 * activity. They press the dialogs' buttons or cancel them, then check which callback methods ran
 * and in what order. Each test appends callback names to the shared calls list and compares the
 * whole list at the end. A last test checks how an information list is turned into the dialog's
 * message text.
 */
package GeneralFunction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private BaseActivity<Application> activity;
    /**
     * Callback names in the order they fired. JUnit makes a new test instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
    }

    /**
     * Presses a dialog button, then drains the main looper so that handlers posted by the click
     * have run before the caller asserts.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void positiveConfirmsAndNegativeOrBackCancels() {
        DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        String[] buttons = {"Yes", "No"};
        click(DialogHelper.showDialog(activity, callback, true, 0, true, "T", "M", buttons),
                DialogInterface.BUTTON_POSITIVE);
        click(DialogHelper.showConfirmDialog(activity, callback, true, 0, true, "T", "M", buttons),
                DialogInterface.BUTTON_NEGATIVE);
        // Cancelling, as the back key does, must reach onCancel just as the negative button does.
        // The looper is drained by hand here because click() is not used.
        DialogHelper.showDialog(activity, callback, true, 0, true, "T", "M", buttons).cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("confirm", "cancel", "cancel"), calls);
    }

    @Test
    public void eachCallbackFormHearsItsOwnMethods() {
        // No looper drain follows this negative click, but the later click() calls idle the main
        // looper before the assertion runs.
        DialogHelper.showDialog(activity, new DialogHelper.Callback() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        }, false, 0, true, "T", "M", new String[]{"Yes", "No"}).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(DialogHelper.showDialog(activity, new DialogHelper.DialogCallback() {
            @Override
            public void onDialogResult() {
                calls.add("result");
            }
        }, null, true, 0, true, "T", "M", "OK"), DialogInterface.BUTTON_POSITIVE);
        // a null callback is allowed
        click(DialogHelper.showDialog(activity, null, null, true, 0, true, "T", "M", "OK"),
                DialogInterface.BUTTON_POSITIVE);

        // Only "negative" and "result" are expected: the DialogCallback here overrides
        // onDialogResult alone, and the dialog with a null callback adds nothing.
        assertEquals(List.of("negative", "result"), calls);
    }

    @Test
    public void informationRowsReadAsLabelAndValue() {
        // Each row is a label and a value split by ", ". The expected text shows label, one space,
        // value, with rows joined by a newline: the first row's trailing space stays, and the
        // text's final trailing space is gone.
        ArrayList<String> rows = new ArrayList<>(List.of("ISO:, 100 ", "Size:, 2.00MB "));
        AlertDialog dialog = DialogHelper.show(activity, null, true, 1, true, "Info", rows, "OK");

        assertEquals("ISO: 100 \nSize: 2.00MB",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
