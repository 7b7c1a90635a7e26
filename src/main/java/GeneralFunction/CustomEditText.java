/*
 * An AppCompatEditText that passes each key event it gets before the input method to one optional
 * listener. It then always returns false, so the event goes on through the normal key handling.
 */
package GeneralFunction;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context){
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public interface KeyImeChangeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeListener;

    public void setKeyImeChangeListener(CustomEditText.KeyImeChangeListener listener) {
        this.keyImeListener = listener;
    }

    /**
     * Returning false leaves the event unconsumed. The listener can watch each key, but it cannot
     * stop the default handling that follows.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onKeyPreIme(keyCode, event);
        }
        return false;
    }
}
