/*
 * Holds one shared list of the camera's Wi-Fi feature ids, which DeviceInfo.update replaces whole
 * on each info exchange.
 */
package ability.state.device.info;

import java.util.List;

/** The Wifi features (message ids) the camera reported; null until it has. */
public class WifiFeatureRegistry {
    private static final WifiFeatureRegistry instance = new WifiFeatureRegistry();
    private volatile List<Integer> features;

    public static WifiFeatureRegistry getInstance() {
        return instance;
    }

    public void setFeatures(List<Integer> features) {
        this.features = features;
    }

    public List<Integer> getFeatures() {
        return features;
    }

    public boolean isEnabled(int feature) {
        // Takes one read of the volatile field, so a setFeatures on another thread can't swap
        // lists between the null check and contains.
        List<Integer> list = features;
        return list != null && list.contains(feature);
    }
}
