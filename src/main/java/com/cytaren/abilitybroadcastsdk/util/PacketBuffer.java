/*
 * Pairs a byte array with public timing, sequence and flag fields that callers read and write
 * directly; size is taken from the array's length once, in the constructor, which throws on null
 * data.
 */
package com.cytaren.abilitybroadcastsdk.util;

public class PacketBuffer {
    private byte[] data;
    public long sequence;
    public long duration;
    public long endTime;
    public long startTime;
    public int size;
    public long flags = 0;
    private boolean released = false;


    public PacketBuffer(byte[] data) {
        this.data = data;
        this.size = data.length;
        startTime = 0;
        endTime = 0;
        duration = 0;
        sequence = 0;

    }
    /**
     * size is not updated, so it can differ from getData().length afterwards.
     */
    public void setData(byte[] data){
        this.data = data;
    }
    public byte[] getData(){
        return this.data;
    }
}
