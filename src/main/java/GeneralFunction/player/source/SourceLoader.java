package GeneralFunction.player.source;

/**
 * The playback controls a loaded video hands to its on-screen controller, and the controller's
 * side: one role under the three names its users know it by.
 */
public class SourceLoader {
    /**
     * Times are in milliseconds.
     */
    public interface Player {
        void start();

        void pause();

        boolean isPlaying();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);
    }

    /**
     * Gets the player once it is ready, and shows or hides itself.
     */
    public interface Controller {
        default void setPlayer(Player player) {
        }

        default void start() {
        }

        default void hide() {
        }
    }

    /**
     * Told when the media is loaded, prepared, stopped (played to its end) and released.
     */
    public interface SourceLoadCallback extends Controller {
        /** A player that only says start (OnlineVideoPlayer) has its media prepared. */
        @Override
        default void start() {
            onMediaPrepared();
        }

        default void onLoaded() {
        }

        default void onMediaPrepared() {
        }

        default void onMediaStopped() {
        }

        default void onReleased() {
        }
    }

    public interface PlayerListener extends SourceLoadCallback {
    }
}
