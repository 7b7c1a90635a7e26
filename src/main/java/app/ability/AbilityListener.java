package app.ability;

import ability.message.RemoteMessages.Response;

/** The app's receiver of every response and event from the camera link. */
public interface AbilityListener {
    void onResponse(Response response);
}
