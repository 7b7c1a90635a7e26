/*
 * Holds the make-video frame rate in one process-wide instance. The instance is created lazily
 * with double-checked locking on the volatile field, so concurrent first calls share one object,
 * and the rate starts at 30.
 */
package ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.model;

public class VideoSettings {

    private static volatile VideoSettings instance;

    private FpsState state;

    private VideoSettings() {
        state = new FpsState();
    }

    public static VideoSettings getInstance() {
        if (instance == null) {
            synchronized (VideoSettings.class) {
                if (instance == null) {
                    instance = new VideoSettings();
                }
            }
        }

        return instance;
    }


    public void setFps(int fps) {
        state.fps = fps;
    }

    public int getFps() {
        return state.fps;
    }

    public int getDefaultFps() {
        return 30;
    }

    /**
     * There is no validation, so any int passed to setFps is stored as it is.
     */
    private class FpsState {
        private int fps;

        public FpsState() {
            fps = 30;
        }
    }

}
