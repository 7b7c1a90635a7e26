/*
 * Bus event holding an int code fixed at construction, an optional payload object and a Bundle of
 * extras.
 */
package GeneralFunction.events;

import android.os.Bundle;

public class EventMessage {

    private int code = 0;
    private Object payload;
    /**
     * Starts as an empty Bundle, so getExtras returns null only after setExtras(null).
     */
    private Bundle extras = new Bundle();

    public EventMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
