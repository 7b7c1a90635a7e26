/*
 * Event message with the fixed code 4353 that carries a target BaseActivity, a request code (-1
 * unless given) and an optional Bundle of extras, all set by the constructor.
 */
package GeneralFunction.e.bundle;

import GeneralFunction.BaseActivity;
import GeneralFunction.events.EventMessage;

import android.os.Bundle;

/**
 *
 * <p>说明: 传递资材&数据用的的Message</p>
 */
public class ActivityMessage extends EventMessage {
    public BaseActivity target = null;
    public int requestCode = -1;
    public Bundle extras = null;

    public ActivityMessage(BaseActivity target, int requestCode, Bundle extras) {
        super(4353);
        this.target = target;
        this.requestCode = requestCode;
        this.extras = extras;
    }

}
