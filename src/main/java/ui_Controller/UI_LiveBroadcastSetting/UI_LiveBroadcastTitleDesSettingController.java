/*
 * Edits one text value, with the title string and length limit picked by the "requestCode" extra
 * (4096 to 4099). TitleDescPresenter supplies the starting text, keeps the text as it is typed,
 * validates it and handles the check key. setupViews must run before fillText, so the length
 * filter and text watcher are in place when the stored text is inserted. Leaving through the title
 * bar's back key or the keyboard's back key returns RESULT_OK with an empty "result" string.
 */
package ui_Controller.UI_LiveBroadcastSetting;

import GeneralFunction.BaseActivity;
import GeneralFunction.CustomEditText;
import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.UI_LiveBroadcastSetting.presenter.TitleDescPresenter;

public class UI_LiveBroadcastTitleDesSettingController extends BaseActivity {
    GeneralTitleBar titleBar;
    private CustomEditText editText;
    private Intent requestIntent;
    private TitleDescPresenter presenter;
    private TextInputLayout inputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_live_broadcast_setting_title_description);

        // Created before setupViews and fillText, both of which read from it.
        presenter = new TitleDescPresenter(this);

        requestIntent = getIntent();
        // Defaults to -1, which matches no case in setupViews, so no title or length filter is
        // set.
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        Logger.log("TitleSettingController", "requestCode: " + requestCode, 3);

        setupViews(requestCode);
        fillText(requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onEventMainThread(EventMessage e) {
        super.onEventMainThread(e);
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * -1 maps to RESULT_OK and anything else to RESULT_CANCELED. The text is added as "result" to
     * the starting intent, next to that intent's own extras.
     */
    public void finishWithResult(int result, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("result", text);

        requestIntent.putExtras(bundle);

        if (result == -1) {
            this.setResult(RESULT_OK, requestIntent);
        } else {
            this.setResult(RESULT_CANCELED, requestIntent);
        }
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews(final int requestCode) {
        LinearLayout llLayout = (LinearLayout) findViewById(R.id.LL_broadcast_setting_Layout);
        llLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so normal handling of it continues
                // after the keyboard is hidden.
                return false;
            }
        });

        inputLayout = (TextInputLayout) findViewById(R.id.TIL_broadcast_setting);
        // Turns on the error line that showError fills and the watcher clears.
        inputLayout.setErrorEnabled(true);

        titleBar = (GeneralTitleBar) findViewById(R.id.GT_broadcast_setting_titleBar);
        titleBar.showBackButton();
        titleBar.addRightKey(R.drawable.setting_check_normal);

        // Only 4096 starts with the check key disabled, and only when its stored text is empty.
        // The watcher can change this state once text is set.
        if (presenter.getTextFor(requestCode).equals("") && requestCode == 4096) {
            titleBar.setRightKeyState(false, R.drawable.setting_check_disable);
        }

        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                hideKeyboard();
                finishWithResult(-1, "");
            }
        });

        titleBar.setRightKeyListener(new GeneralTitleBar.RightKeyListener() {
            @Override
            public void onRightKeyClick() {
                presenter.commit(requestCode);
            }
        });

        editText = (CustomEditText) findViewById(R.id.ET_broadcast_setting_editText);

        editText.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKeyPreIme(int keyCode, KeyEvent event) {
                // Acts on key release only, so one press finishes the screen once rather than on
                // both down and up. Back while the keyboard is open leaves the screen instead of
                // only closing the keyboard.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_UP) {
                    finishWithResult(-1, "");
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setText(s.toString());

                // Length is checked first. Status 1 or 2 shows its own message and leaves the
                // check key in whatever state it had.
                int lengthStatus = presenter.validateLength(requestCode, s.length());

                if (lengthStatus == 1) {
                    showError(getResources().getString(R.string.broadcast_06_01));
                } else if (lengthStatus == 2) {
                    showError(getResources().getString(R.string.broadcast_06_02));
                } else if (presenter.hasForbiddenChars(requestCode, s.toString())) {
                    showError(getResources().getString(R.string.broadcast_06_03));
                    titleBar.setRightKeyState(false, R.drawable.setting_check_disable);
                } else {
                    inputLayout.setError(null);

                    // With no error, the key is enabled unless isEmptyTitle rejects the current
                    // text for this code.
                    if (presenter.isEmptyTitle(requestCode, presenter.getText())) {
                        titleBar.setRightKeyState(false, R.drawable.setting_check_disable);
                    } else {
                        titleBar.setRightKeyState(true, R.drawable.setting_check_normal);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the final text again once the edit has been applied.
                presenter.setText(s.toString());
            }
        };

        editText.addTextChangedListener(watcher);

        // Example: 4096 caps input at 100 characters, while 4097, 4098 and 4099 cap it at 255.
        // 4096 and 4098 share one title string, and 4097 and 4099 share another.
        switch (requestCode) {
            case 4096:
                titleBar.setTitleText(getResources().getString(R.string.broadcast_04_01));
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                break;
            case 4097:
            case 4099:
                titleBar.setTitleText(getResources().getString(R.string.broadcast_04_02));
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                break;
            case 4098:
                titleBar.setTitleText(getResources().getString(R.string.broadcast_04_01));
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                break;
            default:
                break;
        }

        editText.requestFocus();
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void showError(String text) {
        if (inputLayout != null) {
            this.inputLayout.setError(text);
        }
    }

    public void fillText(int requestCode) {
        // Runs after setupViews, so setText passes through the length filter and the watcher,
        // which sets the error and check key for the stored text.
        String text = presenter.getTextFor(requestCode);
        editText.setText(text);
        // Puts the cursor at the end of the text shown, which the length filter may have cut.
        editText.setSelection(editText.getText().length());
    }

    public void hideKeyboard() {
        // Needs a focused view for its window token; with nothing focused the call is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
