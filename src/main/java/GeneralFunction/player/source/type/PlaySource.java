package GeneralFunction.player.source.type;

/**
 * What the player shows. format: 1 local video, 2 H.264 frames, 3 photo, 4 frames drawn into the
 * renderer's surface by their producer. width, height and rotation describe the frame when the
 * source knows them; flip mirrors it.
 */
public class PlaySource {
    private static int lastId = 0;

    public int format;
    public int width;
    public int height;
    public int rotation;
    public boolean flip;
    public final int sourceId;

    /**
     * The part of the frame to show; callers pass null for the whole frame.
     */
    public static class SourceRegion {
    }

    protected PlaySource(int format) {
        this.format = format;
        synchronized (PlaySource.class) {
            sourceId = ++lastId;
        }
    }

    /**
     * True when other shows the same media, so switching to it changes nothing.
     */
    public boolean isSame(PlaySource other) {
        return other == this;
    }
}
