package GeneralFunction.mp4mux;

/**
 * A clip downloaded from the camera, to be muxed into an MP4 by AacH264Muxer: the raw frame file,
 * its tables of big-endian ints (file offsets and sizes of the video and the audio frames), the
 * avcC record that holds the SPS and PPS, and the AAC profile, sampling frequency index and
 * channel count. OnlineVideoLoader fills it from the camera's cut header.
 */
public class MuxRequest {
    public String outputPath;
    public String framePath;
    public byte audioProfile;
    public byte audioSampleRateIndex;
    public byte audioChannels;
    public byte[] codecConfig;
    public byte[] videoTimes;
    public byte[] videoSizes;
    public byte[] audioTimes;
    public byte[] audioSizes;
}
