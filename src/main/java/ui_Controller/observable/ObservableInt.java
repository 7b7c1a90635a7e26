/*
 * Holds one int that starts at 0 and calls a single optional listener on every setValue, even when
 * the value is unchanged; notifyChanged fires it directly.
 */
package ui_Controller.observable;

public class ObservableInt {
    public interface ChangeListener {
        void onChanged();
    }

    private int value = 0;

    private ChangeListener listener;

    public void setValue(int value) {
        this.value = value;
        notifyChanged();
    }

    public int getValue() {
        return value;
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
