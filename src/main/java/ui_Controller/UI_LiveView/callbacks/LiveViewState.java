package ui_Controller.UI_LiveView.callbacks;

/**
 * Eagerly created singleton holding the selected mode, count and delay.
 */
public class LiveViewState {

    private static final LiveViewState instance = new LiveViewState();

    public static LiveViewState getInstance() {
        return instance;
    }
    private int selectedMode;
    private int count;
    private int delay;

    private LiveViewState() {
        resetDefaults();
    }

    /**
     * Also called by the constructor, so a fresh instance and a reset one start from mode 7, delay
     * 0, count 1.
     */
    public void resetDefaults() {
        selectedMode = 7;
        delay = 0;
        count = 1;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
