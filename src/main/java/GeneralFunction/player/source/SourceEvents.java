package GeneralFunction.player.source;

/**
 * Events of a source decoded frame by frame.
 */
public class SourceEvents {
    public interface SourceListener {
        void onVideoSizeChanged(int width, int height);

        /**
         * index counts the frames decoded and shown since the decoder started.
         */
        void onIndexChanged(int index);
    }
}
