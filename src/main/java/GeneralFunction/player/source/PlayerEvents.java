package GeneralFunction.player.source;

/**
 * Events of a local video's player.
 */
public class PlayerEvents {
    public interface PlayerEventListener {
        void onVideoSizeChanged(int width, int height);
    }
}
