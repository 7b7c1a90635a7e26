/*
 * Answer to BroadcastResolutionSet, sharing its id 0x2262, so both resolutions can be read back
 * after a change.
 */
package ability.message.protocol;

import ability.message.RemoteMessages.Response;

/** The app and camera broadcast resolutions (0x2262); 0 is 3840X1920, 1 is 1440X720. */
public class BroadcastResolutionGet extends Response {
    /**
     * Both fields use the same codes, so 1 means 1440X720 for either side.
     */
    private final int appResolution;
    private final int cameraResolution;

    public BroadcastResolutionGet(int result, int appResolution, int cameraResolution) {
        super(0x2262, result);
        this.appResolution = appResolution;
        this.cameraResolution = cameraResolution;
    }

    public int getAppResolution() { return appResolution; }

    public int getCameraResolution() { return cameraResolution; }
}
