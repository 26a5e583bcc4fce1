/*
 * Scene2d actor that plays one Sound or Music and steers it through actor properties: color alpha
 * is the volume, x clamped to [-1, 1] is the pan, and y is the pitch, used for sounds only. Each
 * act() rounds these values to thousandths and calls the audio API only when one differs from the
 * values last applied, so actions such as fades drive playback. When nothing changes, it
 * autopauses a silent or finished clip. Static helpers load or play audio by name through
 * AssetsHandler, gated by the off flags of SoundActor and StreamActor.
 */
package com.lordalin.nobodies.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Log;

public class SfxActor extends Actor
{
    static final float decimals = 1000f;
    /**
     * Volume, pan and pitch last applied; the start values match the alpha 0 and y 1 set by the
     * subclass constructors and the default x of 0, so a new actor stays silent until one of them
     * changes.
     */
    protected float[] pre = { 0, 0, 1f };
    public boolean autopause = true;
    /**
     * A new actor starts paused; the first frame with a changed value starts or resumes it.
     */
    public boolean pause = true;
    public boolean disposable = false;
    protected boolean loop = true;
    public boolean stream = false;
    /**
     * Sound instance id; for a looping sound, 0 means no instance exists yet, so the next start
     * calls loop instead of resume.
     */
    public long id = 0;
    protected Music music = null;
    protected Sound sound = null;
    
    protected float roundDecimals(float n)
    {
        // For example, 0.12345 becomes round(123.45) = 123, then 0.123, so float drift below a
        // thousandth does not count as a change.
        return Math.round(n * decimals) / decimals;
    }
    
    @Override
    public void act(float delta) {        
        float volume = roundDecimals(getColor().a);
        float pan = roundDecimals(MathUtils.clamp(getX(), -1, 1));
        float pitch = 1f;
        // Streams keep pitch at 1, and pre[2] is never updated for them, so their pitch never
        // registers as a change.
        if (!stream) pitch = roundDecimals(getY());
        
        // skip when all audio is off
        if (!isAmbienceOn() && !isFxOn()) {
            super.act(delta);
            return;
        }
        // nothing changed since the last frame: only handle autopause
        if (volume == pre[0] && pan == pre[1] && pitch == pre[2]) {
            super.act(delta);

            if (autopause && !pause) {
                // When the volume reaches 0 or a stream ends, looping clips are paused so they can
                // resume, and one-shot clips are stopped.
                if (volume == 0 || (stream && !music.isPlaying())) {
                    pause = true;
                    if (stream) {
                        if (loop) {
                            Log.i("sound.pause", getName()); music.pause();
                        } else {
                            Log.i("sound.ptop", getName()); music.stop();
                        }
                            
                    } else { // Sound
                        if (loop) {
                            Log.i("sound.pause", getName()); sound.pause(id);
                        } else {
                            Log.i("sound.stop", getName()); sound.stop(id);
                        }
                    }
                    // A finished one-shot with no pending actions removes itself, which disposes
                    // its audio when disposable is set.
                    if (!hasActions() && !loop) remove();
                }
            }
            return;
        }
        
        if (stream) {
            if (pause) {
                Log.i("music.play", "pause=false", getName());
                pause = false;
                music.play();
            } else {
                // Restarts a stream that stopped on its own once it is audible again.
                if (volume > 0 && !music.isPlaying()) {
                    Log.i("music.play", "!music.isPlaying()", getName());
                    pause = false;
                    music.play();
                }
            }
            music.setPan(pan, volume);
        } else { // Sound
            if (pause) {
                pause = false;
                if (loop) {
                    if (id > 0) {
                        Log.i("sound.resume", getName());
                        sound.resume(id);
                    } else {
                        Log.i("sound.loop", getName());
                        // Started at volume 0; the setPan call below applies the real volume and
                        // pan.
                        id = sound.loop(0f);
                    }
                } else {
                    Log.i("sound.play", getName());
                    id = sound.play(0f);
                }
            }
            sound.setPan(id, pan, volume);
            sound.setPitch(id, pitch);
        }
        pre[0] = volume;
        pre[1] = pan;
        if (!stream) pre[2] = pitch;
        super.act(delta);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // do nothing
    }
    
    public void setMusicPosition(float position)
    {
        if (stream && music != null) {
            music.setPosition(position);
        }
    }
    
    public Sound getSound()
    {
        String key = AssetsHandler.sfxKey(getName());
        if (!AssetsHandler.isLoaded(key)) {
            Log.i("SfxActor.getSound", "not loaded", key);
            return null;
        }
        return AssetsHandler.get(key, Sound.class);
    }
    
    public Music getStream()
    {
        String key = AssetsHandler.sfxKey(getName());
        if (!AssetsHandler.isLoaded(key)) {
            Log.i("SfxActor.getStream", "not loaded", key);
            return null;
        }
        return AssetsHandler.get(key, Music.class);
    }
    
    /**
     * Builds a new disposable, non-looping actor around audio freshly created from the internal
     * file; it is added to no group, and removing it disposes that audio.
     */
    public static SoundActor get(String sfx)
    {
        String key = AssetsHandler.sfxKey(sfx);
        FileHandle fileOnce = Gdx.files.internal(key);
        
        if (AssetsHandler.sfxType(sfx) == Music.class) {
            return new SoundActor(Gdx.audio.newMusic(fileOnce), sfx);
        } else {
            return new SoundActor(Gdx.audio.newSound(fileOnce), sfx);
        }
    }
    
    public static long play(Enum<?> sfx)
    {
        return SoundActor.play(sfx.toString());
    }
    
    public static long play(String sfx)
    {
        // Result codes: -1 when the asset is not loaded, -2 when ambience is off, -4 when effects
        // are off, 0 for a started Music, and otherwise the Sound's play id.
        long id = -1;
        String key = AssetsHandler.sfxKey(sfx);
        
        if (AssetsHandler.sfxType(sfx) == Music.class) {
            if (StreamActor.off) return -2;
            if (!AssetsHandler.isLoaded(key)) {
                Log.i("SfxActor.play", "Music not loaded", sfx.toString());
            } else {
                AssetsHandler.get(key, Music.class).play();
                id = 0;
            }
        } else { // Sound
            if (SoundActor.off) return -4;
            if (!AssetsHandler.isLoaded(key)) {
                Log.i("SfxActor.play", "Sound not loaded", sfx.toString());
            } else {
                id = AssetsHandler.get(key, Sound.class).play();
            }
        }
        return id;
    }
    
    @Override
    public boolean remove()
    {
        // Only actors that own their audio dispose it; assets fetched from AssetsHandler are left
        // loaded.
        if (disposable) {
            if (stream) {
                music.dispose();
            } else {
                sound.dispose();
            }
        }
        return super.remove();
    }
    
    /**
     * Plays directly with the clip's default settings, bypassing the volume, pan and pitch
     * tracking in act().
     */
    public void play()
    {
        if (stream) {
            music.play();
        } else {
            sound.play();
        }
    }
    
    public static boolean isFxOn()
    {
        return !SoundActor.off;
    }
    
    public static boolean isAmbienceOn()
    {
        return !StreamActor.off;
    }
}
