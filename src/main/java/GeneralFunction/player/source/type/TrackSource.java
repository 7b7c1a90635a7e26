package GeneralFunction.player.source.type;

import GeneralFunction.player.source.SourceEvents;
import GeneralFunction.track.TrackFrame;

/**
 * One H.264 frame of a stream (live view or a clip played from the camera). The player gets a new
 * TrackSource per frame; the decoder behind them runs on as long as the size stays the same.
 */
public class TrackSource extends PlaySource {
    public final TrackFrame frame;
    public final int frameRate;
    public final SourceRegion region;
    public final SourceEvents.SourceListener sourceListener;
    public final TrackSourceCallback listener;

    public interface TrackSourceCallback {
        void onTrackIndex(int index);
    }

    public TrackSource(TrackFrame frame, int width, int height, int frameRate, int rotation, SourceRegion region,
                       SourceEvents.SourceListener sourceListener, TrackSourceCallback listener) {
        super(2);
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.rotation = rotation;
        this.region = region;
        this.sourceListener = sourceListener;
        this.listener = listener;
    }
}
