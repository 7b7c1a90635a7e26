package ability;

import ability.message.RemoteMessages.Response;

/** Receives the Wi-Fi status responses of the camera link. */
public interface WifiStatusListener {
    void onWifiStatus(Response response);
}
