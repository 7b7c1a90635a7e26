package com.cytaren.abilitybroadcastsdk.util;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

/**
 * Message wrapper class which provides a consistent way to create/parse messages.
 * <pre>
 *     // parsing a message
 *     MessageWrapper wrap = new MessageWrapper(msg);
 *     wrap.getHolder(key);
 *
 *     // creating a message
 *     MessageWrapper wrap = new MessageWrapper(what);
 *     Message msg = wrap.getMessage();
 * </pre>
 */
public class MessageWrapper {

    /**
     * the what value of the wrapped message.
     */
    private int what = -1;

    /**
     * the message built by this wrapper.<br/>
     * message.obj comes from the constructor<br/>
     * message.data comes from the bundle<br/>
     */
    private Message message = null;
    /**
     * Holds the payload; it becomes the message data only when getMessage runs.
     */
    private Bundle bundle = null;


    /**
     * Constructor for creating a new message with the given what value.
     * @param what message what value
     */
    public MessageWrapper(int what) {
        this.what = what;
        message = new Message();
        message.what = what;
        bundle = new Bundle();
    }

    /**
     * Constructor for creating a new message with the given what value and data.
     * @param what message what value
     * @param data the message data
     */
    public MessageWrapper(int what, Bundle data) {
        this(what);
        bundle = data;
    }

    /**
     * Constructor for parsing an existing message.
     * @param msg message to copy what, obj and data from
     */
    public MessageWrapper(Message msg) {
        // Only what and obj are copied into a new Message; data is read through the bundle
        // returned by msg.getData().
        what = msg.what;
        message = new Message();
        message.what = msg.what;
        message.obj = msg.obj;
        bundle = msg.getData();
    }

    /**
     * Return Message object which is created in this wrapper, with the bundle set as its data.
     * @return the message
     */
    public Message getMessage() {
        // Attaching the bundle here rather than in the constructor lets every put made before this
        // call reach the returned message.
        message.setData(bundle);
        return message;
    }

    /**
     * Return the Message.obj of the wrapped message.
     * @return the message object
     */
    public Object getObject() {
        return message.obj;
    }

    /**
     * Set the Message.obj of the wrapped message.
     * @param object the message object
     */
    public void setPayload(Object object) {
        message.obj = object;
    }

    /**
     * Return the what value of the wrapped message.
     * @return message what value
     */
    public int getCode() {
        return what;
    }

    /**
     * GET long value from bundle.
     * @param key bundle key
     * @return the stored value, 0 if absent
     */
    public long getLong(String key) {
        return bundle.getLong(key);
    }

    /**
     * PUT integer data to bundle.
     * @param key bundle key
     * @param value value to put
     */
    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    /**
     * GET integer value from bundle.
     * @param key bundle key
     * @return the stored value
     */
    public int getInt(String key) {
        // A missing key yields 0, which cannot be told apart from a stored 0.
        return bundle.getInt(key);
    }

    /**
     * PUT string data to bundle.
     * @param key bundle key
     * @param value value to put
     */
    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    /**
     * GET string value from bundle.
     * @param key bundle key
     * @return the stored value
     */
    public String getString(String key) {
        // A missing key yields null.
        return bundle.getString(key);
    }

    /**
     * PUT Holder data to bundle, wrapped in a nested list.
     * @param key bundle key
     * @param value holder to put
     */
    public void putHolder(String key, Holder value) {
        // The holder is stored in a list inside a list; getHolder unwraps both levels at index 0,
        // so the two methods must keep the same nesting.
        ArrayList holdList = new ArrayList();
        holdList.add(value);
        ArrayList holdListList = new ArrayList();
        holdListList.add(holdList);

        bundle.putParcelableArrayList(key, holdListList);
    }

    /**
     * GET Holder object from bundle.
     * @param key bundle key
     * @return the stored holder, or null if absent
     */
    public Holder getHolder(String key) {
        ArrayList listList = bundle.getParcelableArrayList(key);
        // Returns null for a missing key or a null outer element; otherwise the first inner
        // element is returned as is.
        if (listList == null || listList.get(0) == null) return null;
        ArrayList list = (ArrayList) listList.get(0);
        return (Holder) list.get(0);
    }

    /**
     * Data holder object which is passed through the message bundle.
     *
     * @param <T> type of the held value
     */
    public static class Holder<T> {
        private T value;
        /**
         * value may be null; getValue returns whatever was passed here.
         */
        public Holder(T value) {
            this.value = value;
        }
        public T getValue() {
            return this.value;
        }
    }

}
