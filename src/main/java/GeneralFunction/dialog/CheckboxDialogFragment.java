/*
 * Shows an alert dialog with an inflated checkbox layout, whose positive button starts disabled
 * and whose message is rendered from HTML with links sent to a listener instead of opened. The
 * nested Builder puts title, message and buttons on an AlertDialog.Builder and listeners on the
 * fragment, and create() hands that builder over. onCreateDialog then adds the checkbox view and
 * builds the dialog. Button and message views exist only once the dialog is shown, so onStart
 * adjusts them after super.onStart().
 */
package GeneralFunction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import app.log.Logger;

import com.medion.panorama360.R;

/**
 * 自定义DialogFragment, 带一个checkbox, OK按钮在显示时为disable
 */

public class CheckboxDialogFragment extends DialogFragment {

    /**
     * Supplied by Builder.create(); if still null when onCreateDialog runs, a plain builder
     * without message or buttons is used.
     */
    AlertDialog.Builder mBuilder;
    /**
     * Set in onCreateDialog; setOkEnabled and setMessageLink dereference it, so they must not be
     * called before the dialog is created.
     */
    AlertDialog mDialog;
    /**
     * HTML message written by Builder.setMessage and re-rendered in onStart over the plain text
     * the AlertDialog first shows.
     */
    String mMessage;

    /**
     * 设置当message存在超链接时, 跳转到相应的url去处理
     */
    public interface LinkClickListener {
        void onLinkClicked(String url);
    }
    private LinkClickListener linkListener;

    public void setBuilder(AlertDialog.Builder builder)
    {
        this.mBuilder = builder;
    }

    /**
     * Receives each checkbox state change; while null, changes are ignored.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        this.mOnCheckedChangeListener = listener;
    }

    public void setLinkListener(LinkClickListener listener)
    {
        this.linkListener = listener;
    }

    /**
     * Throws IllegalStateException when the fragment has no activity, since both the inflater and
     * the fallback builder need it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle saveInstanceStates)
    {
        Activity activity = getActivity();
        if(activity == null)
        {
            throw new IllegalStateException("onCreateDialog faul : getActivity() is null");
        }
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(activity);
        }

        // 加入checkbox
        View v = activity.getLayoutInflater().inflate(R.layout.checkbox_dialog, null);
        // The checkbox layout becomes the dialog's custom view, while title, message and buttons
        // already set on the builder remain.
        mBuilder.setView(v);
        // The wrapper reads the field at each change, so a listener set after this point is still
        // used.
        bindCheckbox(v);

        mDialog = mBuilder.create();

        return mDialog;
    }

    /**
     * super.onStart() shows the dialog, which creates the button and message views, so both calls
     * must follow it; they run on every start, so the OK button is disabled again each time the
     * fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Nothing in this class enables it again; callers do so through setOkEnabled.
        setOkEnabled(false);
        setMessageLink(mMessage);
    }

    /**
     * R.id.my_checkbox must exist in the inflated layout, otherwise the lookup gives null and
     * setting the listener throws.
     */
    private void bindCheckbox(View dialogView) {
        CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.my_checkbox);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mOnCheckedChangeListener)
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }


    /**
     * android.R.id.button1 is the dialog's positive button; when it is not found the call does
     * nothing.
     */
    public void setOkEnabled(boolean enable) {
        Button button = (Button)mDialog.findViewById(android.R.id.button1);
        if (null != button)
            button.setEnabled(enable);
    }

    /**
     * Sets the message as HTML, then rebuilds the text so every link becomes a LinkSpan that
     * reports its URL to linkListener.
     */
    public void setMessageLink(String message) {
        Logger.log("setMessageLink", Logger.ERROR);
        TextView messageView = (TextView)mDialog.findViewById(android.R.id.message);
        if(messageView == null)
            return;

        Spanned text;
        // The flag form of fromHtml exists from Android N; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text =  Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(message);
        }
        messageView.setText(text);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        if (text instanceof Spannable) {
            // URLs and their positions are read from the original text because the copy's spans
            // are cleared next.
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            // clearSpans strips every span from the copy, so the final text carries only the
            // LinkSpans added below and no URLSpan that would open the URL itself.
            styledText.clearSpans();
            // 将URLSpan替换为自己的ClickableSpan
            for (URLSpan url : urls) {
                LinkSpan myClicableSpan = new LinkSpan(url.getURL());
                // Offsets from the original match the copy, since only spans were removed, not
                // characters.
                styledText.setSpan(myClicableSpan, text.getSpanStart(url),
                        text.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messageView.setText(styledText);
        }
    }

    /**
     * Holds one link's URL and hands it to linkListener on click; with no listener the tap is
     * ignored.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;
        public LinkSpan(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View view) {
            if (null != linkListener)
                linkListener.onLinkClicked(url);
        }
    }
    /**
     * Fluent setup: dialog content goes to an AlertDialog.Builder themed with
     * R.style.AlertDialogCustom, while cancelable and listeners go straight to the fragment made
     * in the constructor.
     */
    public static class Builder {

        AlertDialog.Builder builder;
        CheckboxDialogFragment fragment;
        public Builder(final Activity activity) {

            builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            fragment = new CheckboxDialogFragment();
        }

        public Builder setMessageRes(@StringRes int mesId) {
            builder.setTitle(mesId);
            return this;
        }

        public Builder setMessage(String mes) {
            builder.setMessage(mes);
            // Kept on the fragment as well so onStart can render it as HTML.
            fragment.mMessage = mes;
            return this;
        }

        public Builder setPositiveButton(@StringRes int stringResId,
                DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(stringResId, listener);
            return this;
        }
        public Builder setNegativeButton(@StringRes int stringResId,
                DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(stringResId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCheckedChangeListener(OnCheckedChangeListener listener) {
            fragment.setOnCheckedChangeListener(listener);
            return this;
        }

        /**
         * Returns the same fragment on every call; its dialog is built only when the fragment is
         * shown.
         */
        public CheckboxDialogFragment create() {
            fragment.setBuilder(builder);
            return fragment;
        }

        public Builder setLinkListener(LinkClickListener listener) {
            fragment.setLinkListener(listener);
            return this;
        }
    }
}
