/*
 * Wraps one MediaPlayer per open: open wires the size, prepared and completion listeners and
 * prepares asynchronously. The Player methods act only while the prepared flag is set, so calls
 * before preparation or after close are ignored or return 0. Every call to the load callback is
 * posted to the main looper, and close releases the player, clears the flag and posts onReleased.
 */
package GeneralFunction.player.source.type;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import GeneralFunction.Logger;
import GeneralFunction.player.source.PlayerEvents;
import GeneralFunction.player.source.SourceLoader;

import java.io.IOException;

/**
 * A local video file, played by MediaPlayer into the renderer's surface. When opened it hands
 * itself, as the Player, to the load callback (its on-screen controller), and once prepared it
 * plays; both on the main thread.
 */
public class VideoSource extends PlaySource implements SourceLoader.Player {
    public final String path;
    public final boolean loop;
    public final boolean audio;
    private final SourceLoader.SourceLoadCallback loadCallback;
    private final PlayerEvents.PlayerEventListener eventListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Set in onPrepared and cleared in close; it gates every Player method, so none reaches a
     * player that is unprepared or released.
     */
    private boolean prepared = false;

    public VideoSource(String path, boolean loop, boolean audio, SourceLoader.SourceLoadCallback loadCallback,
                       PlayerEvents.PlayerEventListener eventListener) {
        super(1);
        this.path = path;
        this.loop = loop;
        this.audio = audio;
        this.loadCallback = loadCallback;
        this.eventListener = eventListener;
    }

    @Override
    public boolean isSame(PlaySource other) {
        // Only the path is compared, so sources of the same file count as the same even when loop
        // or audio differ.
        return other instanceof VideoSource && path.equals(((VideoSource) other).path);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Starts loading the file into surface; false when it cannot be opened.
     */
    public boolean open(Surface surface) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            Logger.log("VideoSource", "open fail: " + path + " " + e, 1);
            // The failed player is released and dropped, so a later close returns at once.
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(loop);
        // Zero volume on both channels mutes a source opened without audio.
        if (!audio) {
            mediaPlayer.setVolume(0, 0);
        }
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
                // The inherited frame size is updated before the listener hears it, so the
                // listener can read width and height from this source.
                width = videoWidth;
                height = videoHeight;
                if (eventListener != null) {
                    eventListener.onVideoSizeChanged(videoWidth, videoHeight);
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The flag is set before start, so Player calls from the controller reach the
                // prepared player; the callback then hears onLoaded before onMediaPrepared.
                prepared = true;
                mp.start();
                notifyCallback(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onLoaded();
                        loadCallback.onMediaPrepared();
                    }
                });
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCallback(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onMediaStopped();
                    }
                });
            }
        });
        // The controller receives this Player before preparation ends; its calls do nothing until
        // prepared is set.
        notifyCallback(new Runnable() {
            @Override
            public void run() {
                loadCallback.setPlayer(VideoSource.this);
            }
        });
        mediaPlayer.prepareAsync();
        return true;
    }

    public void close() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // Clearing the flag turns later Player calls into no-ops and makes isPrepared return
        // false.
        prepared = false;
        notifyCallback(new Runnable() {
            @Override
            public void run() {
                loadCallback.onReleased();
            }
        });
    }

    private void notifyCallback(Runnable call) {
        // With no load callback nothing is posted, which also keeps the runnables from calling a
        // null callback.
        if (loadCallback != null) {
            mainHandler.post(call);
        }
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Duration and position read 0 until the player is prepared.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }
}
