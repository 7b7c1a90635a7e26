package GeneralFunction.track;

/**
 * One encoded H.264 access unit (Annex B, with start codes) for the player's track source.
 */
public class TrackFrame {
    public final byte[] data;

    public TrackFrame(byte[] data) {
        this.data = data;
    }
}
