/*
 * Event message with the fixed code 13313 that carries a type, a start time, an end time and a
 * FrameListener, all set by the constructor.
 */
package GeneralFunction.e.request;

import GeneralFunction.events.EventMessage;

import app.ability.Protocol.FrameListener;

/**
 * <p>说明: 事件请求</p>
 */
public class ActionRequest extends EventMessage {
    public int type = -1 ;
    public int startTime;
    public int endTime;
    public FrameListener payload2;

    public ActionRequest (int type , int startTime,int endTime,FrameListener payload2) {
        super(13313);
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.payload2 = payload2;
    }

}
