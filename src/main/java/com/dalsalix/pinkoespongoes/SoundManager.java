/*
 * Wraps one static SoundPool that plays the game's sound effects by small integer index. Callers
 * must run initSounds first, then loadSounds, before calling playSound or stopSound. cleanup
 * releases the pool, after which initSounds must run again. getInstance returns a singleton, but
 * all state is static, and the first instance created sets the sound flag to on.
 */
package com.dalsalix.pinkoespongoes;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
    private static SoundPool soundPool;
    /**
     * Index 1 to 8 maps to the sound ID that SoundPool.load returned in loadSounds.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
    // index -> stream ID of the index's last play, which is what SoundPool.stop takes
    private static HashMap<Integer, Integer> streamPoolMap;
    private static AudioManager audioManager;
    private static Context context;
    private static SoundManager soundManagerInstance;
    /**
     * Static default is false, so playSound is silent until getInstance has created an instance.
     */
    private static boolean playSound;

    // Constructor
    private SoundManager()
    {
        playSound = true;
    }

    public static synchronized SoundManager getInstance()
    {
        if (soundManagerInstance == null)
        {
            soundManagerInstance = new SoundManager();
        }
        return soundManagerInstance;
    }

    /**
     * This must run before loadSounds, playSound or stopSound, because they use the pool, maps and
     * audio manager set here.
     */
    public static void initSounds(Context theContext)
    {
        context = theContext;
        // Allows at most 3 streams at once on the music stream; the quality argument 0 is the
        // usual value.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<Integer, Integer>();
        streamPoolMap = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public static void loadSounds()
    {
        // Loading is asynchronous, and each resource gets load priority 1.
        soundPoolMap.put(1, soundPool.load(context, R.raw.panflutec4, 1));
        soundPoolMap.put(2, soundPool.load(context, R.raw.panflutee4, 1));
        soundPoolMap.put(3, soundPool.load(context, R.raw.panfluteg4, 1));
        soundPoolMap.put(4, soundPool.load(context, R.raw.panflutec5, 1));
        soundPoolMap.put(5, soundPool.load(context, R.raw.level, 1));
        soundPoolMap.put(6, soundPool.load(context, R.raw.pointr, 1));
        soundPoolMap.put(7, soundPool.load(context, R.raw.beam1, 1));
        soundPoolMap.put(8, soundPool.load(context, R.raw.dbeam1, 1));
    }

    public static void playSound(int index, float playbackRate)
    {
        if (playSound) {
            // Scales by the device's music volume; for example, volume 7 of 15 gives about 0.47
            // for both channels.
            float volume = (float) audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The index must be one loaded in loadSounds, or unboxing the null sound ID throws.
            // Loop 0 plays once, and only the newest stream for each index is remembered.
            streamPoolMap.put(index, soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0,
                    playbackRate));
        }
    }

    public static void togglePlaySound()
    {
        playSound = !playSound;
        // Turning sound off stops the last stream of every loaded index.
        if (! playSound)
        {
            for (Integer index : soundPoolMap.keySet())
            {
                stopSound(index);
            }
        }
    }

    public static void stopSound(int index)
    {
        Integer streamID = streamPoolMap.get(index);
        // Null means this index was never played, so there is nothing to stop.
        if (streamID != null) {
            soundPool.stop(streamID);
        }
    }

    public static void cleanup()
    {
        // After this, soundPool is null, so every other method except initSounds would throw.
        soundPool.release();
        soundPool = null;
        soundPoolMap.clear();
        audioManager.unloadSoundEffects();
        soundManagerInstance = null;
    }
}
