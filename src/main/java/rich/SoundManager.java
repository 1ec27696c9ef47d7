/*
 * Holds one static SoundPool: initSounds creates it on first use and loads the three raw sounds on
 * every call, and playSound plays a loaded sound at a volume tied to the music stream. initSounds
 * must run before playSound, which uses soundPool without a null check.
 */
package rich;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.quatatec.fenghongmao.R;

public class SoundManager {

    public static SoundManager instance;
    public static SoundPool soundPool;

    public static SoundManager initSounds(Context context) {
        if (instance==null){
            instance = new SoundManager();
        }
        if (soundPool==null){
            // Lollipop and later use the builder with media-usage attributes, and older versions
            // use the constructor on the music stream; both allow 16 simultaneous streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                soundPool = new SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attrs).build();
            } else {
                soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
        }
        //加载声音
        soundPool.load(context, R.raw.raw_click, 1);
        soundPool.load(context, R.raw.raw_open_coin, 1);
        soundPool.load(context, R.raw.raw_success, 1);

        return instance;
    }

    /**
     * index is a sound id returned by SoundPool.load, not a raw resource id. Nothing plays while
     * the game is muted.
     */
    public static void playSound(int index){
        if (GameDataManager.getInstance().isMuted()){
            return;
        }

        AudioManager audioManager = (AudioManager)
                AppContext.getApplication().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is the music stream's current level over its maximum, floored at 0.3: 3 of 15
        // gives 0.2, which is raised to 0.3, while 12 of 15 gives 0.8.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/maxVolume;
        if (volume < 0.3f){
            volume = 0.3f;
        }
        // Plays at the same volume on both channels, with priority 0, no loop and normal rate.
        soundPool.play(index, volume,  volume, 0, 0, 1);

    }

}
