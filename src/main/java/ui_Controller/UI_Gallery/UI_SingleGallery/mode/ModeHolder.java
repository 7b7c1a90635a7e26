/*
 * Keeps the current mode and announces every setMode call, even one with an unchanged value, on
 * the event bus as code 8961 with the new mode as payload.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery.mode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

public class ModeHolder {
    private ModeValue value = new ModeValue();


    public void setMode(int newMode) {
        // 更改
        value.mode = newMode;
        // 發送事件
        postEvent(8961, Integer.valueOf(value.mode));
    }
    public int getMode() {
        return value.mode;
    }

    private void postEvent(int code, Object payload) {
        EventMessage message = new EventMessage(code);
        message.setPayload(payload);
        EventBusHelper.post(message);
    }



    private class ModeValue {
        /**
         * getMode returns this starting value until the first setMode call.
         */
        private int mode = 12799;
    }

}
