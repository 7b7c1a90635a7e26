/*
 * Keeps four display integers in one lazily created instance, each -1 until its static setter
 * runs; every setter goes through getInstance, so the first call creates the instance.
 */
package ui_Controller.settings;

public class DisplayConfig {

    private static volatile DisplayConfig instance;

    private DisplayState state = new DisplayState();

    public static DisplayConfig getInstance() {
        if (null == instance) {
            synchronized (DisplayConfig.class) {
                if (null == instance) {
                    instance = new DisplayConfig();
                }
            }
        }
        return instance;
    }

    public static void setFirst(int value) {
        getInstance().state.first = value;
    }
    public static void setSecond(int value) {
        getInstance().state.second = value;
    }
    public static void setThird(int value) {
        getInstance().state.third = value;
    }
    public static void setFourth(int value) {
        getInstance().state.fourth = value;
    }

    /**
     * A non-static inner class, so each state belongs to the DisplayConfig instance that created
     * it.
     */
    private class DisplayState {
        public int first = -1;
        public int second = -1;
        public int third = -1;
        public int fourth = -1;

        public DisplayState() {}
    }
}
