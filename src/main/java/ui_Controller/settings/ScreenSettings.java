package ui_Controller.settings;

/**
 * Holds one set of integer settings shared through getInstance(); the setters store any value
 * without range checks.
 */
public class ScreenSettings {

    private class Values {
        int brightness;
        int contrast;
        int volume;
        int mode;
        int level;
        int gain;
        int offset;

        int speed;
        /**
         * Assigned only here and by setFlags, so a new instance starts at 0x4001 and reset() never
         * changes it.
         */
        int flags=0x4001;

        /**
         * Calling reset() here keeps the starting values and the reset values in one place.
         */
        Values() {
            reset();
        }

        /**
         * Not all defaults are zero: volume starts at 3 and offset at 1.
         */
        void reset() {
            brightness = 0;
            contrast = 0;
            volume = 3;
            mode = 0;
            level = 0;
            gain = 0;
            offset = 1;
            speed = 0;
        }
    }

    private static volatile ScreenSettings instance;
    private Values values = new Values();


    private ScreenSettings() {
    }

    /**
     * Created lazily on first call. The outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static ScreenSettings getInstance() {
        if (instance == null) {
            synchronized (ScreenSettings.class) {
                if (instance == null) {
                    instance = new ScreenSettings();
                }
            }
        }
        return instance;
    }

    public void setFlags(int flags) {
        values.flags = flags;
    }

    public int getFlags() {
        return values.flags;
    }


    public void setBrightness(int brightness) {
        values.brightness = brightness;
    }

    public void setContrast(int contrast) {
        values.contrast = contrast;
    }

    public void setVolume(int volume) {
        values.volume = volume;
    }

    public void setMode(int mode) {
        values.mode = mode;
    }

    public void setLevel(int level) {
        values.level = level;
    }

    public void setGain(int gain) {
        values.gain = gain;
    }

    public void setOffset(int offset) {
        values.offset = offset;
    }

    public void setSpeed(int speed) {
        values.speed = speed;
    }

    public int getBrightness() {
        return values.brightness;
    }

    public int getContrast() {
        return values.contrast;
    }

    public int getVolume() {
        return values.volume;
    }

    public int getMode() {
        return values.mode;
    }

    public int getLevel() {
        return values.level;
    }

    public int getGain() {
        return values.gain;
    }

    public int getOffset() {
        return values.offset;
    }

    public int getSpeed() {
        return values.speed;

    }

    // Restores all values except the flags to their defaults
    public void reset() {
        values.reset();
    }

}
