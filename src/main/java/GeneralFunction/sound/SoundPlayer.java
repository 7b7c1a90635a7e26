/*
 * Plays one short timer sound through a SoundPool limited to a single stream, issuing play calls
 * on a dedicated background thread. The constructor starts that thread and loads the sound, so
 * each instance owns one pool and one thread.
 */
package GeneralFunction.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;

import com.medion.panorama360.R;

public class SoundPlayer {

    private SoundPool soundPool = null;
    private int spareIntB = 0;
    private int spareIntC = 0;
    private int soundId = 0;
    private Handler handler = null;

    public SoundPlayer(Context context) {
        HandlerThread thread = new HandlerThread("SoundPlayer");
        thread.start();
        handler = new Handler(thread.getLooper());

        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(1);

        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());

        soundPool = builder.build();

        // load runs asynchronously and returns the id that play uses later.
        soundId = soundPool.load(context, R.raw.selftimer, 0);
    }

    public void playSelfTimerSound() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Plays at full left and right volume, with no repeat, at normal speed.
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });

    }
}
