/*
 * SfxActor for clips looked up by enum key; its static off flag turns effects off for every
 * SfxActor. The enum constructors fetch a loaded Sound or Music by the key's lowercase name. The
 * other two constructors wrap audio the actor owns and disposes on removal.
 */
package com.lordalin.nobodies.model;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.lordalin.nobodies.utils.AssetsHandler;

public class SoundActor extends SfxActor
{
    public static boolean off = false;
    
    // by default loops if starts with loop_
    public SoundActor(Enum<?> key)
    {
        // For example, a key named loop_rain loops; the prefix test is case-sensitive on the key's
        // string.
        this(key, key.toString().startsWith("loop_") || key.toString().startsWith("stream_loop_"));
    }
    
    public SoundActor(Enum<?> key, boolean _loop)
    {
        loop = _loop;
        setName(key.toString().toLowerCase());
        // Alpha 0 and y 1 equal the initial pre values in SfxActor, so nothing plays until an
        // action changes the volume or pan.
        setColor(0, 0, 0, 0);
        setY(1);
        
        if (AssetsHandler.sfxType(key.toString()) == Music.class) {
            stream = true;
            music = getStream();
            // getStream returns null when the asset is not loaded, which leaves music null, so
            // SoundGroup does not add the actor.
            if (music != null) music.setLooping(loop);
        } else {
            sound = getSound();
        }
    }
    
    public SoundActor(Sound s, String name)
    {
        loop = false;
        setName(name.toLowerCase());
        setColor(0, 0, 0, 0);
        setY(1);
        sound = s;
        stream = false;
        disposable = true;
    }
    
    public SoundActor(Music m, String name)
    {
        loop = false;
        setName(name.toLowerCase());
        setColor(0, 0, 0, 0);
        setY(1);
        music = m;
        stream = true;
        disposable = true;
        music.setLooping(false);
    }
    
}
