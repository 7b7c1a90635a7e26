/*
 * Holds one int index, starting at 12543, and posts each newly set value on the event bus as event
 * 8961.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery.model;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

public class IndexState {
    private IndexValue value = new IndexValue();

    private void postEvent(int eventId, Object data)
    {
        EventMessage message = new EventMessage(eventId);
        message.setPayload(data);
        EventBusHelper.post(message);
    }

    /** Setter, also posts the new value as an event */
    public void setIndex(int i)
    {
        // The value is stored before posting, so a listener calling getIndex reads the new one.
        value.index = i;
        postEvent(8961, value.index);
    }

    /** Getter */
    public int getIndex() { return value.index; }

    /** Data Structure */
    private class IndexValue
    {
        int index = 12543;
    }
}
