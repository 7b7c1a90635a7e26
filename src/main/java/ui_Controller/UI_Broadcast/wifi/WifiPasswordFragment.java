/*
 * Shows a password entry screen for the network picked on the scan page, titled with the SSID read
 * from the shared camera session. Each edit of the field goes to a WifiPasswordPresenter, which
 * enables the confirm key only while the text is non-empty, and the checkbox tells the presenter
 * whether to store the network on confirm. On confirm the presenter writes the password into the
 * session and calls goToNextPage, which asks the host for page 1. The host activity must implement
 * both FirstStepCallback and PageCallback, and the presenter lives from onViewCreated until
 * onDetach.
 */
package ui_Controller.UI_Broadcast.wifi;

import GeneralFunction.CustomEditText;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.UI_Broadcast.firststep.FirstStepCallback;
import ui_Controller.UI_Broadcast.wifi.password.presenter.WifiPasswordPresenter;
import ui_Controller.settings.CameraSession;

/**
 * As a BackPressHandler, handleBackPress leaves through the first-step callback, the same route as
 * the title bar's back key.
 */
public class WifiPasswordFragment extends Fragment implements UI_BroadcastController.BackPressHandler {
    GeneralTitleBar titleBar;
    CustomEditText passwordEditText;
    CheckBox checkBox;

    /**
     * Created in onViewCreated, then released and cleared in onDetach.
     */
    WifiPasswordPresenter presenter;
    /**
     * Both callbacks are the host activity, cast in onAttach.
     */
    private FirstStepCallback zeroStepCallback;
    private PageCallback pageCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_live_broadcast_wifi_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleBar = (GeneralTitleBar)view.findViewById(R.id.GT_broadcast_wifi_password_titleBar);
        passwordEditText = (CustomEditText)view.findViewById(R.id.ET_broadcast_wifi_password_editText);
        checkBox = (CheckBox)view.findViewById(R.id.CB_broadcast_wifiPassword_checkBox);

        // A presenter left from an earlier view is released first, so only one instance stays
        // registered for events and holds this fragment.
        if (presenter != null)
            presenter.release();
        presenter = new WifiPasswordPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
        setupViews();
    }

    void setupViews() {
        // The session settings hold the ApInfo the scan page stored when the user picked a
        // network, so the title shows that network's SSID.
        String name = CameraSession.getInstance().getSettings().ssid;
        titleBar.setTitleText(name);
        titleBar.showBackButton();
        titleBar.addRightKey(R.drawable.setting_check_normal);

        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                // Hides the soft keyboard before leaving this screen.
                hideKeyboard();
                navigateBack();
            }
        });

        titleBar.setRightKeyListener(new GeneralTitleBar.RightKeyListener() {
            @Override
            public void onRightKeyClick() {
                presenter.onConfirm();
            }
        });

        // The watcher forwards each completed edit to the presenter, which toggles the confirm
        // key.
        passwordEditText.addTextChangedListener(textWatcher);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only records the choice; the actual store happens in the presenter's onConfirm.
                presenter.setShouldSave(b);

            }
        });

        // The confirm key starts disabled; the first non-empty edit enables it through the
        // presenter's setPassword.
        disableNextButton();
    }

    /**
     * Reads the presenter field each time it fires, so it follows the presenter replaced in
     * onViewCreated.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            presenter.setPassword(editable.toString());
        }
    };

    /**
     * Called by the presenter; both variants swap the right key's drawable along with its enabled
     * state.
     */
    public void enableNextButton() {
        titleBar.setRightKeyState(true, R.drawable.setting_check_normal);
    }

    public void disableNextButton() {
        titleBar.setRightKeyState(false, R.drawable.setting_check_disable);
    }

    /**
     * Navigates back and reports the press as handled by returning true.
     */
    @Override
    public boolean handleBackPress() {
        navigateBack();
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Release unregisters the presenter from the event bus and drops its fragment reference,
        // so no later event reaches this detached fragment.
        presenter.release();
        presenter = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails fast with a ClassCastException naming the host if it lacks the required
        // interface.
        try {
            zeroStepCallback = (FirstStepCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ZeroStepCallback");
        }
        try {
            pageCallback = (PageCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement pageCallback");
        }

    }

    void navigateBack() {
        // Passes 16 to the first-step callback; the title bar's back key and handleBackPress both
        // end here.
        zeroStepCallback.advance2(16);
    }

    public void goToNextPage() {
        // Called by the presenter after confirm; page 1 is requested from the host.
        pageCallback.goToPage(1);
    }

    public void hideKeyboard() {
        // Nothing to do when the fragment is no longer attached to an activity.
        if(getActivity() == null)
            return;
        View v = getActivity().getCurrentFocus();
        // Only a focused view supplies the window token needed to hide the keyboard.
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null )
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

}
