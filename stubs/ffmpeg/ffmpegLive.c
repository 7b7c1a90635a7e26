/*
 * Stand-in for the native library "ffmpegLive" that FfmpegLive loads (the maker's build of FFmpeg
 * for live streaming, which is not to be had here). It holds the natives FfmpegLive declares,
 * written from their callers in FfmpegStreamer, and hands the work on to Debian's FFmpeg
 * libraries: init opens an FLV stream to the URL it is given (any protocol libavformat writes:
 * rtmp://, http:// (a chunked POST), file), with an H.264 track from the SPS/PPS given and an AAC
 * track; the encode calls write the camera's already encoded frames into it, time-stamped in
 * milliseconds; shutdown ends the stream. Results are 0 or a negative AVERROR.
 * Built by the Maven build with gcc (see pom.xml) into target/native/libffmpegLive.so.
 */
#include <jni.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>

static AVFormatContext *out;

static void close_stream(void) {
    if (!out) return;
    av_write_trailer(out);
    avio_closep(&out->pb);
    avformat_free_context(out);
    out = NULL;
}

static AVStream *add_stream(enum AVMediaType type, enum AVCodecID id, const uint8_t *extra, int len) {
    AVStream *st = avformat_new_stream(out, NULL);
    if (!st) return NULL;
    st->time_base = (AVRational){1, 1000};
    st->codecpar->codec_type = type;
    st->codecpar->codec_id = id;
    st->codecpar->extradata = av_mallocz(len + AV_INPUT_BUFFER_PADDING_SIZE);
    memcpy(st->codecpar->extradata, extra, len);
    st->codecpar->extradata_size = len;
    return st;
}

JNIEXPORT jboolean JNICALL Java_com_cytaren_abilitybroadcastsdk_ThirdParty_FFmpeg_FFmpegJniInterface_FfmpegLive_init(
        JNIEnv *env, jclass cls, jint width, jint height, jint videoBitrate, jstring uri, jbyteArray spspps,
        jint spsppsLen, jint sampleRate, jint channels, jint audioBitrate) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    close_stream();
    avformat_network_init();
    const char *url = (*env)->GetStringUTFChars(env, uri, NULL);
    int ok = avformat_alloc_output_context2(&out, NULL, "flv", url) >= 0;
    jbyte *sps = (*env)->GetByteArrayElements(env, spspps, NULL);
    AVStream *video = ok ? add_stream(AVMEDIA_TYPE_VIDEO, AV_CODEC_ID_H264, (uint8_t *) sps, spsppsLen) : NULL;
    (*env)->ReleaseByteArrayElements(env, spspps, sps, JNI_ABORT);
    if (video) {
        video->codecpar->width = width;
        video->codecpar->height = height;
        video->codecpar->bit_rate = videoBitrate;
        /* AAC-LC AudioSpecificConfig: object type 2, the rate's index, the channel count (none set: mono). */
        int index = 3, chans = channels > 0 ? channels : 1;
        for (int i = 0; i < 13; i++) if (rates[i] == sampleRate) index = i;
        uint8_t asc[2] = {(uint8_t) (0x10 | index >> 1), (uint8_t) ((index & 1) << 7 | chans << 3)};
        AVStream *audio = add_stream(AVMEDIA_TYPE_AUDIO, AV_CODEC_ID_AAC, asc, 2);
        if (audio) {
            audio->codecpar->sample_rate = sampleRate;
            av_channel_layout_default(&audio->codecpar->ch_layout, chans);
            audio->codecpar->bit_rate = audioBitrate;
        }
        ok = audio && avio_open(&out->pb, url, AVIO_FLAG_WRITE) >= 0;
        if (ok && avformat_write_header(out, NULL) < 0) {
            avio_closep(&out->pb);
            ok = 0;
        }
    }
    (*env)->ReleaseStringUTFChars(env, uri, url);
    if (!ok && out) {
        avformat_free_context(out);
        out = NULL;
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jint write_frame(JNIEnv *env, int stream, jbyteArray data, jint len, jint pts, int key) {
    if (!out) return AVERROR(EINVAL);
    AVPacket *pkt = av_packet_alloc();
    int ret = av_new_packet(pkt, len);
    if (ret >= 0) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) pkt->data);
        pkt->stream_index = stream;
        pkt->pts = pkt->dts = pts;
        if (key) pkt->flags |= AV_PKT_FLAG_KEY;
        ret = av_write_frame(out, pkt);
        avio_flush(out->pb);
    }
    av_packet_free(&pkt);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cytaren_abilitybroadcastsdk_ThirdParty_FFmpeg_FFmpegJniInterface_FfmpegLive_encodeVideoFrame(
        JNIEnv *env, jclass cls, jbyteArray video, jint len, jint pts, jboolean keyFrame) {
    return write_frame(env, 0, video, len, pts, keyFrame);
}

JNIEXPORT jint JNICALL Java_com_cytaren_abilitybroadcastsdk_ThirdParty_FFmpeg_FFmpegJniInterface_FfmpegLive_encodeAudioFrame(
        JNIEnv *env, jclass cls, jbyteArray audio, jint len, jint pts) {
    return write_frame(env, 1, audio, len, pts, 1);
}

JNIEXPORT void JNICALL Java_com_cytaren_abilitybroadcastsdk_ThirdParty_FFmpeg_FFmpegJniInterface_FfmpegLive_shutdown(
        JNIEnv *env, jclass cls) {
    close_stream();
}

JNIEXPORT jstring JNICALL Java_com_cytaren_abilitybroadcastsdk_ThirdParty_FFmpeg_FFmpegJniInterface_FfmpegLive_getVersion(
        JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ffmpegLive stand-in over " LIBAVFORMAT_IDENT);
}
