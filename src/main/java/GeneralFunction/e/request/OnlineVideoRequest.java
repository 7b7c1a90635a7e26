/*
 * Request event for online video work, built only through the nested Builder. The Builder wraps a
 * new request whose event code is its constructor argument. Each setter writes one field straight
 * into that request and returns the Builder for chaining. build() then checks the fields that the
 * chosen code requires: 14081 needs an input path and a listener, 14082 needs an action and, when
 * offset is enabled, an offset, and 14083 needs nothing. Any other code yields null. The value -99
 * marks the action and the offset as not set.
 */
package GeneralFunction.e.request;

import GeneralFunction.events.EventMessage;

import app.ability.Protocol.OnlineVideoFrameListener;

/**
 * <p>说明: OnlineVideo目的事件Request</p>
 */
public class OnlineVideoRequest extends EventMessage {

    private String inputPath; //InputFileFullPath
    private OnlineVideoFrameListener listener; //InputOnlineVideo


    private boolean timeOffsetEnabled = false; //包含偏移
    /**
     * -99 means no offset was given; for code 14082 build() rejects it only while
     * timeOffsetEnabled is true, so an explicit offset of -99 is indistinguishable from an unset
     * one.
     */
    private long timeOffset = -99; //偏移时间

    public static class Builder {
        private OnlineVideoRequest request;

        /**
         * The argument becomes the request's event code, and build() validates against that code.
         */
        public Builder(int eventCode) {
            this.request = new OnlineVideoRequest(eventCode);
        }

        /**
         * InputDVideoPath
         * @param inputPath
         * @return
         */
        public Builder setInputPath(String inputPath) {
            this.request.inputPath = inputPath;
            return this;
        }


        /**
         * 监听器
         * @param listener
         * @return
         */
        public Builder setListener(OnlineVideoFrameListener listener) {
            this.request.listener = listener;
            return this;
        }

        /**
         *是否包含偏移
         * @param isOffsetEnabled
         * @return
         */
        public Builder setTimeOffsetEnabled(boolean isOffsetEnabled) {
            this.request.timeOffsetEnabled = isOffsetEnabled;
            return this;
        }

        /**
         * 设置偏移
         * @param offset
         * @return
         */
        public Builder setTimeOffset(long offset) {
            this.request.timeOffset = offset;
            return this;
        }


        /**
         * 设置行为
         * @param action
         * @return
         */
        public Builder setAction(int action) {
            this.request.action = action;
            return this;
        }


        /**
         * Validation runs once, on the same request object the setters filled, so calling build()
         * twice returns the same instance.
         */
        public OnlineVideoRequest build() {
            switch (request.getCode()){
                case 14081:
                    if (request.inputPath == null) {
                        throw new RuntimeException("InputFileFullPath null.");
                    }
                    if (request.listener == null) {
                        throw new RuntimeException("InputOnlineVideoListener null.");
                    }
                    break;

                case 14082:
                    if (request.action == -99) {
                        throw new RuntimeException("inputAction null.");
                    }
                    // An offset is demanded only when offsets were enabled, so a 14082 request
                    // with offsets disabled may leave timeOffset at -99.
                    if (request.timeOffsetEnabled && request.timeOffset == -99) {
                        throw new RuntimeException("inputTimeOffset not set.");
                    }
                    break;

                case 14083:
                    break;

                // Unknown codes return null rather than throwing, so callers must check the result
                // before use.
                default:
                    // 未知事件码
                    return null;
            }


            return request;
        }
    }

    /**
     * Starts at -99 so that build() for code 14082 can detect a missing setAction call; it is
     * declared after Builder but is still a field of the request.
     */
    private int action  = -99;

    /**
     * The argument is handed to EventMessage as the event code, which build() reads back through
     * getCode().
     */
    public OnlineVideoRequest(int action) {
        super(action);
    }

    public String getInputPath() {
        return inputPath;
    }

    public OnlineVideoFrameListener getListener() {
        return listener;
    }

    public boolean isTimeOffsetEnabled() {
        return timeOffsetEnabled;
    }

    public long getTimeOffset() {
        return timeOffset;
    }


    public int getAction() {
        return action;
    }
}
