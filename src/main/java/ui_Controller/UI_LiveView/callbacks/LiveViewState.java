package ui_Controller.UI_LiveView.callbacks;

/**
 * Eagerly created singleton holding the selected exposure, white balance and filter.
 */
public class LiveViewState {

    private static final LiveViewState instance = new LiveViewState();

    public static LiveViewState getInstance() {
        return instance;
    }
    private int exposure;
    private int whiteBalance;
    private int filter;

    private LiveViewState() {
        resetDefaults();
    }

    /**
     * Also called by the constructor, so a fresh instance and a reset one start from exposure 7,
     * filter 0, white balance 1.
     */
    public void resetDefaults() {
        exposure = 7;
        filter = 0;
        whiteBalance = 1;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }
}
