/*
 * Keeps one shared set of integer settings, reached through getInstance, with every value held in
 * a private Values object that the getters and setters read and write directly. Values applies its
 * defaults when built and again through reset. Because reset leaves flags alone, flags keeps
 * whatever setFlags last stored across resets. No setter checks ranges, so any int is stored as
 * given.
 */
package ui_Controller.settings;

public class ScreenSettings {

    private class Values {
        int selfTimer;
        int iso;
        int timeLapseInterval;
        int photoSize;
        int videoSize;
        int wdr;
        int pip;

        int shutterSound;
        /**
         * Initialised only here and never in reset(), so a value given to setFlags survives later
         * resets; a new object starts at 0x4001.
         */
        int flags=0x4001;

        /**
         * Reuses reset so a new object and a reset one get the same defaults from one place.
         */
        Values() {
            reset();
        }

        /**
         * Not all defaults are zero: timeLapseInterval starts at 3 and pip at 1.
         */
        void reset() {
            selfTimer = 0;
            iso = 0;
            timeLapseInterval = 3;
            photoSize = 0;
            videoSize = 0;
            wdr = 0;
            pip = 1;
            shutterSound = 0;
        }
    }

    private static volatile ScreenSettings instance;
    private Values values = new Values();


    /**
     * Private, so getInstance is the only way to get an object and all callers share one Values.
     */
    private ScreenSettings() {
    }

    /**
     * Same double-checked locking as elsewhere: the volatile field plus the second check under the
     * lock keep racing first callers from building two objects.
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


    public void setSelfTimer(int selfTimer) {
        values.selfTimer = selfTimer;
    }

    public void setIso(int iso) {
        values.iso = iso;
    }

    public void setTimeLapseInterval(int timeLapseInterval) {
        values.timeLapseInterval = timeLapseInterval;
    }

    public void setPhotoSize(int photoSize) {
        values.photoSize = photoSize;
    }

    public void setVideoSize(int videoSize) {
        values.videoSize = videoSize;
    }

    public void setWdr(int wdr) {
        values.wdr = wdr;
    }

    public void setPip(int pip) {
        values.pip = pip;
    }

    public void setShutterSound(int shutterSound) {
        values.shutterSound = shutterSound;
    }

    public int getSelfTimer() {
        return values.selfTimer;
    }

    public int getIso() {
        return values.iso;
    }

    public int getTimeLapseInterval() {
        return values.timeLapseInterval;
    }

    public int getPhotoSize() {
        return values.photoSize;
    }

    public int getVideoSize() {
        return values.videoSize;
    }

    public int getWdr() {
        return values.wdr;
    }

    public int getPip() {
        return values.pip;
    }

    public int getShutterSound() {
        return values.shutterSound;

    }

    // Restores all values except the flags to their defaults
    public void reset() {
        // After this call getTimeLapseInterval returns 3, getPip returns 1 and the other plain
        // values return 0, while getFlags still returns what it did before.
        values.reset();
    }

}
