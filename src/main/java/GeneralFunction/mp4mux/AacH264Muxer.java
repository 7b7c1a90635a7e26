/*
 * Muxes raw AAC and H.264 frames, stored back to back in one frame file, into an MPEG-4 file with
 * MediaMuxer. A MuxRequest supplies the output and frame paths, the AAC profile, sample-rate index
 * and channel count, the H.264 codec configuration, and four tables of big-endian 32-bit offsets
 * and sizes. muxFile builds both track formats from these, adds the tracks and starts the muxer,
 * then writeSamples interleaves the samples by file offset. Every call on an instance shares one
 * MuxState, and muxAsync runs muxFile on an AsyncTask and reports its result code.
 */
package GeneralFunction.mp4mux;

import GeneralFunction.Logger;
import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AacH264Muxer
{
    private static final String TAG = "b";

    public interface MuxCallback {
        void onResult(int result);
    }

    public void log(String msg, int level){
        Logger.log(TAG, msg, level);
    }

    private int trackCount = 0;
    private long startMillis = 0;
    private MuxState muxState = new MuxState();

    /**
     * Stores the callback in the shared state and passes it with the request to a MuxTask, whose
     * doInBackground calls muxFile and then the callback on the background thread.
     */
    public void muxAsync(MuxRequest request, MuxCallback callback){
        muxState.callback = callback;
        new MuxTask().execute(request, muxState.callback);
    }
    /**
     * Returns 0 when writing finishes and -4 when a file cannot be opened, the video configuration
     * cannot be parsed or a frame read fails. Returns -99 when an audio and a video frame share an
     * offset. The output file is deleted only when muxState.failed is set, and the -99 path does
     * not set it.
     */
    public int muxFile(MuxRequest request)
    {
        long startMillis = System.currentTimeMillis();
        muxState.failed = false;
        try {
            // If the frame file cannot be opened after the muxer was created, the catch releases
            // the muxer before returning -4.
            muxState.muxer = new MediaMuxer(request.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxState.frameFile = new RandomAccessFile(request.framePath, "r");
        } catch (IOException e) {
            e.printStackTrace();
            if(muxState.muxer != null){
                muxState.muxer.release();
            }
            return -4;
        }

        int res = -4;
        try {
            muxState.audioFormat = buildAudioFormat(request.audioProfile, request.audioSampleRateIndex, request.audioChannels);
            muxState.videoFormat = buildVideoFormat(request.codecConfig);
            // Returning here still runs the finally block, so the unstarted muxer is stopped (its
            // exception printed) and released, and the partial output is removed.
            if(muxState.videoFormat == null) {
                muxState.failed = true;
                return res;
            }
            // wrap keeps ByteBuffer's default big-endian order, so writeSamples reads each table
            // as consecutive big-endian ints.
            muxState.videoTimes = ByteBuffer.wrap(request.videoTimes);
            muxState.videoSizes = ByteBuffer.wrap(request.videoSizes);
            muxState.audioTimes = ByteBuffer.wrap(request.audioTimes);
            muxState.audioSizes = ByteBuffer.wrap(request.audioSizes);

            addTracks(muxState);

            res = writeSamples(muxState);
        } finally {
            // stop comes before release. An IllegalStateException from stop is only printed.
            if(muxState.muxer != null) {
                try {
                    muxState.muxer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                muxState.muxer.release();
                muxState.muxer = null;
            }

            if(muxState.frameFile != null){
                try {
                    muxState.frameFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                muxState.frameFile = null;
            }

            if(muxState.failed) {
                File file = new File(request.outputPath);
                if(file.exists()) {
                    if (!file.delete()) {
                        log("can't delete file:" + request.outputPath, 0);
                    }
                }
            }
        }

        long costMillis = System.currentTimeMillis() - startMillis;
        log("time cost:" + costMillis, 4);
        return res;
    }

    /**
     * Video is added before audio, and start must follow every addTrack and come before any
     * writeSampleData call.
     */
    private int addTracks(MuxState mux)
    {
        mux.videoTrack = mux.muxer.addTrack(mux.videoFormat);
        mux.audioTrack = mux.muxer.addTrack(mux.audioFormat);
        mux.muxer.start();
        return 0;
    }

    private MediaFormat buildVideoFormat(byte[] codecConfig)
    {
        // Width and height are fixed at 1440x720 whatever the stream holds; csd-0 and csd-1 carry
        // the SPS and PPS with start codes.
        MediaFormat mf = MediaFormat.createVideoFormat("video/avc", 1440, 720);

        ArrayList<byte[]> conf = splitCodecConfig(codecConfig);
        if(conf == null) {
            return null;
        }
        mf.setByteBuffer("csd-0", ByteBuffer.wrap(conf.get(0)));
        mf.setByteBuffer("csd-1", ByteBuffer.wrap(conf.get(1)));

        return mf;
    }

    private MediaFormat buildAudioFormat(byte iProfile, byte iFrequencyIndex, byte iChannels)
    {
        MediaFormat mf = new MediaFormat();

        mf.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        mf.setByteBuffer("csd-0", ByteBuffer.wrap(buildAudioConfig(iProfile, iFrequencyIndex, iChannels)));
        // The profile byte indexes this table, so 0 is Main, 1 is LC and 2 is SSR, matching the
        // object type profile+1 that buildAudioConfig writes.
        int[] profiles = {MediaCodecInfo.CodecProfileLevel.AACObjectMain,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC,
                MediaCodecInfo.CodecProfileLevel.AACObjectSSR};
        mf.setInteger(MediaFormat.KEY_AAC_PROFILE, profiles[iProfile]);

        // This is the MPEG-4 Audio sampling frequency index order, so index 4 gives 44100 Hz and
        // index 3 gives 48000 Hz.
        int[] frequencies = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        mf.setInteger(MediaFormat.KEY_SAMPLE_RATE, frequencies[iFrequencyIndex]);
        mf.setInteger(MediaFormat.KEY_CHANNEL_COUNT, iChannels);

        mf.setInteger(MediaFormat.KEY_BIT_RATE, 128*1024);
        mf.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        return mf;
    }

    /**
     * Packs a two-byte AudioSpecificConfig: 5 bits of object type (profile+1), 4 bits of frequency
     * index, 4 bits of channel configuration and 3 zero bits. For example, profile 1, index 4 and
     * 2 channels give (2<<3)|(4>>1) = 0x12 and (0<<7)|(2<<3) = 0x10.
     */
    private byte[] buildAudioConfig(byte iProfile, byte iFrequencyIndex, byte iChannels)
    {
        int profile = iProfile;
        int freqIdx = iFrequencyIndex;
        int chanCfg = iChannels;  //MPEG-4 Audio Channel Configuration

        byte[] conf = new byte[2];
        conf[0] = (byte) (((profile + 1) << 3) | (freqIdx>>1));
        conf[1] = (byte) (((freqIdx&0x01) <<7) | (chanCfg<<3));
        return conf;
    }

    /**
     * Scans for a 0xFF byte immediately followed by 0xE1, then reads a 2-byte SPS length and the
     * SPS, skips one count byte, and reads a 2-byte PPS length and the PPS. Each set gets the 00
     * 00 00 01 start code in front. Returns null when the byte pair is not found.
     */
    private ArrayList<byte[]> splitCodecConfig(byte[] conf)
    {
        ByteBuffer bb = ByteBuffer.wrap(conf);

        byte[] startCode = {0,0,0,1};
        boolean find = false;
        int lLen = conf.length - 1;
        // Each pass consumes exactly one byte. While find is false only the first get runs, and
        // once a 0xFF was seen only the second runs, so a byte other than 0xE1 restarts the
        // search.
        for(int i=0; i<lLen; i++){
            if(!find && bb.get() == (byte)0xFF){
                find = true;
                continue;
            }
            if(find && bb.get() == (byte)0xE1){
                break;
            }
            find = false;
        }

        if(find == false){
            return null;
        }

        // The lengths are big-endian, and the buffer now sits just past the 0xE1 byte.
        short sSPSLen = bb.getShort();
        byte[] sps = new byte[sSPSLen];
        bb.get(sps);

        bb.get();//skip PPS count

        short sPPSLen = bb.getShort();
        byte[] pps = new byte[sPPSLen];
        bb.get(pps);

        byte[] spsCfg = new byte[startCode.length + sps.length];
        byte[] ppsCfg = new byte[startCode.length + pps.length];

        System.arraycopy(startCode, 0, spsCfg, 0, startCode.length);
        System.arraycopy(sps, 0, spsCfg, startCode.length, sps.length);

        System.arraycopy(startCode, 0, ppsCfg, 0, startCode.length);
        System.arraycopy(pps, 0, ppsCfg, startCode.length, pps.length);

        ArrayList<byte[]> parameterSets = new ArrayList<byte[]>();
        parameterSets.add(spsCfg);
        parameterSets.add(ppsCfg);
        return parameterSets;
    }

    /**
     * Walks the audio and video index tables in step and writes whichever stream's next frame has
     * the lower offset, so samples go out in file order. Offsets are relative to min, the lower of
     * the two first offsets, which maps to frame file position 0.
     */
    private int writeSamples(MuxState mux)
    {
        int INT32_LEN = 4;

        // Microseconds per AAC frame of 1024 samples; at 44100 Hz, 1024000000 / 44100 = 23219.
        int aac = 1024000000 / mux.audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        int lVideoIndex = mux.videoTimes.getInt();
        int lVideoSize = mux.videoSizes.getInt();
        int lAudioIndex = mux.audioTimes.getInt();
        int lAudioSize = mux.audioSizes.getInt();
        boolean bAddeddLastVideo = false, bAddedLastAudio = false;
        int lVideoFrameCount = 0, lAudioFrameCount = 0;
        int presentationTimeUs = 0, audioPresentationTimeUs = 0;
        int min = Math.min(lVideoIndex, lAudioIndex);
        while(!mux.failed)
        {
            if(bAddeddLastVideo && bAddedLastAudio)
            {
                log("All frame add done", 3);
                break;
            }
            // Audio goes next when video is finished or video's offset is not lower than audio's;
            // the inner check rejects equal offsets.
            if(bAddedLastAudio == false && (bAddeddLastVideo == true || lVideoIndex >= lAudioIndex))
            {
                // audio and video frames at the same offset
                if(bAddeddLastVideo == false && lAudioIndex >= lVideoIndex)
                {
                    log("unknown status , lAudioIndex : " + lAudioIndex + " , lVideoIndex : " + lVideoIndex, 1);
                    return -99;
                }
                byte[] data = new byte[lAudioSize];
                int iLen = -1;
                try {
                    // For example, with first offsets of 100 for video and 140 for audio, min is
                    // 100 and this audio frame is read from position 40.
                    mux.frameFile.seek(lAudioIndex - min);
                    iLen = mux.frameFile.read(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log("FrameFile read Audio " + iLen + " / " + data.length, 3);
                // A short audio read is accepted and written with its actual length; only end of
                // file or an IOException (iLen -1) fails the mux.
                if(iLen < 0) {
                    mux.failed = true;
                    return -4;
                }
                ByteBuffer bb = ByteBuffer.wrap(data);

                MediaCodec.BufferInfo bI = new MediaCodec.BufferInfo();
                bI.set(0, iLen, audioPresentationTimeUs, 0);
                mux.muxer.writeSampleData(mux.audioTrack, bb, bI);
                audioPresentationTimeUs += aac;
                lAudioFrameCount++;

                try
                {
                    // Underflow of the times table marks audio done, and the last size fetched is
                    // never used.
                    lAudioIndex = mux.audioTimes.getInt();
                    lAudioSize = mux.audioSizes.getInt();
                }
                catch(BufferUnderflowException e)
                {
                    bAddedLastAudio = true;
                }
            }
            else
            {
                // Each video record starts with a 4-byte field that is skipped, so only lVideoSize
                // - 4 payload bytes are read, and a short read fails the mux.
                byte[] data = new byte[lVideoSize - INT32_LEN];
                int iLen = -1;
                try {
                    mux.frameFile.seek(lVideoIndex - min + INT32_LEN);
                    iLen = mux.frameFile.read(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log("FrameFile read Video " + iLen + " / " + data.length, 3);
                if(iLen != data.length) {
                    mux.failed = true;
                    return -4;
                }
                ByteBuffer bb = ByteBuffer.wrap(data);

                MediaCodec.BufferInfo bI = new MediaCodec.BufferInfo();
                // Frames 0, 30, 60 and so on are flagged as key frames. Timestamps advance 33333
                // µs per frame, about 30 fps, independent of the audio clock.
                if(lVideoFrameCount % 30 == 0) {
                    bI.set(0, iLen, presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                }else{
                    bI.set(0, iLen, presentationTimeUs, 0);
                }
                mux.muxer.writeSampleData(mux.videoTrack, bb, bI);
                presentationTimeUs += 33333;
                lVideoFrameCount++;

                try
                {
                    lVideoIndex = mux.videoTimes.getInt();
                    lVideoSize = mux.videoSizes.getInt();
                }
                catch(BufferUnderflowException e)
                {
                    bAddeddLastVideo = true;
                }
            }
        }

        log("lVideoFrameCount : " + lVideoFrameCount, 3);
        log("lAudioFrameCount : " + lAudioFrameCount, 3);

        return 0;
    }

    @SuppressLint("StaticFieldLeak")
    private class MuxTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object ... object){
            int res = muxFile((MuxRequest) object[0]);
            if(object[1] != null) {
                ((MuxCallback) object[1]).onResult(res);
            }
            return res;
        }
    }

    /**
     * Per-run state shared by muxFile, addTracks and writeSamples; failed tells muxFile's finally
     * block to delete the output.
     */
    private class MuxState{
        private MediaMuxer muxer = null;
        private MediaFormat videoFormat = null;
        private MediaFormat audioFormat = null;
        ByteBuffer videoTimes = null;
        ByteBuffer videoSizes = null;
        ByteBuffer audioTimes = null;
        ByteBuffer audioSizes = null;
        RandomAccessFile frameFile = null;
        private int videoTrack = -1;
        private int audioTrack = -1;
        private MuxCallback callback = null;
        private boolean failed = false;
    }
}
