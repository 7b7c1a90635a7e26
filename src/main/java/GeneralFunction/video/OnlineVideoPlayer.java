/*
 * Plays a stream from a URL by posting open, control and stop requests on the event bus, and
 * receives the stream's frames through frameListener. open registers that listener with the
 * request and hands this player to the controller. start, pause and seekTo then send control
 * requests, and release tears everything down. Frames of type 1 update the position and go to the
 * FrameCallback. Other frames feed a lazily created AudioPlayer, but only while playing. The
 * playing and released flags are shared by the control methods and the listener and decide which
 * frames are used.
 */
package GeneralFunction.video;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.e.request.OnlineVideoRequest;
import GeneralFunction.track.TrackFrame;
import GeneralFunction.player.source.SourceLoader;
import GeneralFunction.media.playback.AudioPlayer;

import app.ability.Protocol;

import android.content.Context;

public class OnlineVideoPlayer  implements SourceLoader.Player{

    protected Context context;
    private AudioPlayer decoder;
    private SourceLoader.Controller controller;
    private OnlineVideoPlayer.FrameCallback frameCallback;

    private boolean repeatEnabled = false;
    private boolean muteEnabled = false;
    private int duration = 0;
    private int position = 0;

    private boolean playing = false;

    private void log(String msg , int level){
        Logger.log("OnlineVideoPlayer",msg,level);
    }

    public OnlineVideoPlayer(Context context, SourceLoader.Controller controller , boolean repeatEnabled, boolean muteEnabled) {
        this.context = context;
        this.repeatEnabled = repeatEnabled;
        this.muteEnabled = muteEnabled;
        this.controller = controller;
    }

    /**
     * Sets the callback and duration before sending the open request, so frames reaching the
     * listener find both in place.
     */
    public void open(String url, int duration ,OnlineVideoPlayer.FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
        this.duration = duration;
        sendOpenCommand(url,frameListener);
        controller.setPlayer(this);
        controller.start();
    }

    @Override
    public void start() {
        // Sends action code 1 here and 0 in pause; the flag changes only after the request is
        // posted.
        sendControlCommand(false , 0 , 1);
        playing = true;
    }

    @Override
    public void pause() {
        // Releases the decoder first; the next audio frame after playback resumes creates a fresh
        // one in pushFrame.
        stopDecoder();
        sendControlCommand(false , 0 , 0);
        playing = false;
    }


    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    /**
     * Resends the current action code with the seek flag set, so seeking while paused stays
     * paused. The position is set at once rather than waiting for the next type 1 frame.
     */
    @Override
    public void seekTo(int position) {
        if(playing)
            sendControlCommand(true , position , 1);
        else
            sendControlCommand(true , position , 0);
        updatePosition(position);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Set by sendStopCommand and cleared by sendOpenCommand; while true, the listener drops every
     * frame.
     */
    boolean released = false;
    public void release(){
        stopDecoder();
        sendStopCommand();
    }

    private void updatePosition(int currentPosition){
        this.position = currentPosition;
    }

    /**
     * Creates the decoder on first use, so audio resumes after a pause or release with a new
     * AudioPlayer.
     */
    public void pushFrame(byte[] data){
        if(decoder == null) {
            decoder = new AudioPlayer();
            decoder.init();
            decoder.setAutoPlay(true);
        }
        TrackFrame MPEGFrame = new TrackFrame(data);
        decoder.play(MPEGFrame,true);
    }

    public void stopDecoder(){
        if(decoder!=null)
        {
            decoder.release();
            decoder = null;
        }
    }

    private void sendOpenCommand( String url, Protocol.OnlineVideoFrameListener frameListener){
        released = false;
        OnlineVideoRequest.Builder command = new OnlineVideoRequest.Builder(14081);
        command.setInputPath(url);
        command.setListener(frameListener);
        EventBusHelper.post(command.build());
    }

    private void sendControlCommand(boolean needSeek,long targetPosition, int onlineVideoStateCode ){
        OnlineVideoRequest.Builder command = new OnlineVideoRequest.Builder(14082);
        command.setTimeOffsetEnabled(needSeek);
        command.setTimeOffset(targetPosition);
        command.setAction(onlineVideoStateCode);
        EventBusHelper.post(command.build());
    }

    public interface FrameCallback{
        void onFrame(byte[] frame);
    }

    private void sendStopCommand(){
        released = true;
        stopDecoder();
        OnlineVideoRequest.Builder commandBuilder = new OnlineVideoRequest.Builder(14083);
        EventBusHelper.post(commandBuilder.build());
    }

    private Protocol.OnlineVideoFrameListener frameListener = new Protocol.OnlineVideoFrameListener() {
        @Override
        public void update(Protocol.FrameData frameData) {
            // Checks released first, so frames arriving after stop are ignored without logging.
            if(released) return;
            if (frameData == null) {
                log("UpdateOnlineVideoListener update , frameData is null" , 1);
                return;
            }
            if (frameData.buffer == null) {
                log("UpdateOnlineVideoListener update , frameData.buffer is null" , 1);
                return;
            }
            log("UpdateOnlineVideoListener update , frameData type : " + frameData.type + " , PTS : " + frameData.pts + " , length : " + frameData.buffer.length , 4);
            // Example: a type 1 frame with pts 5000 sets position to 5000 and goes to
            // frameCallback, while a frame of another type that arrives while paused is dropped.
            if(frameData.type == 1){
                updatePosition((int) frameData.pts);
                if(frameCallback!=null)
                    frameCallback.onFrame(frameData.buffer);
            } else if (playing){
                pushFrame(frameData.buffer);
            }
        }
    };
}
