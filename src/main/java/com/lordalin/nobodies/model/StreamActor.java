/*
 * SfxActor for music streams that loops by default; its static off flag turns ambience off. The
 * music asset must already be loaded, since its looping is set right after lookup.
 */
package com.lordalin.nobodies.model;

public class StreamActor extends SfxActor
{
    public static boolean off = false;
    
    public StreamActor(Enum<?> key)
    {
        this(key, true);
    }
    
    public StreamActor(Enum<?> key, boolean _loop)
    {
        loop = _loop;
        stream = true;
        setName(key.toString().toLowerCase());
        setColor(0, 0, 0, 0);
        setY(1);
        
        music = getStream();
        music.setLooping(loop);
    }
}
