/*
 * Lazily created singleton with two LiveViewSettings slots, first and second. Both start null, and
 * the getters and setters return and store the references with no checks.
 */
package ui_Controller.UI_LiveView.callbacks;

import ui_Controller.UI_LiveView.settings.LiveViewSettings;

public class LiveViewRegistry {

    private static LiveViewRegistry instance = null;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static LiveViewRegistry getInstance() {
        if(instance == null) {
            synchronized (LiveViewRegistry.class) {
                if(instance == null) {
                    instance = new LiveViewRegistry();
                }
            }
        }

        return instance;
    }

    private LiveViewSettings first = null;
    private LiveViewSettings second = null;

    private LiveViewRegistry() {

    }

    public LiveViewSettings getFirst() {
        return first;
    }

    public void setFirst(LiveViewSettings first) {
        this.first = first;
    }

    public LiveViewSettings getSecond() {
        return second;
    }

    public void setSecond(LiveViewSettings second) {
        this.second = second;
    }
}
