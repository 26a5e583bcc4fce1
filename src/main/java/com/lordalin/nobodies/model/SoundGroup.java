/*
 * Singleton scene2d group that caches sound actors by name and applies group-wide actions. get
 * returns the child named after the key, or builds a new SoundActor, pruning idle children once
 * more than seven exist. It adds the new actor only if its audio loaded. fadeOut fades every
 * child's alpha to 0, which SfxActor.act turns into silence and autopause.
 */
package com.lordalin.nobodies.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.lordalin.nobodies.utils.Log;

public class SoundGroup extends Group
{
    private static SoundGroup _instance = null;
    /**
     * True only while fadeOut iterates the children; clearPausedSounds does nothing during that
     * time.
     */
    private boolean block = false;
    
    public static SoundGroup getInstance()
    {
        if (_instance == null) {
            _instance = new SoundGroup();
        }
        return _instance;
    }
    
    public SfxActor get(Enum<?> key)
    {
        SfxActor sound = find(key);
        if (sound == null) {
            Log.i("SfxActor.get(" + key.toString() + ")");
            sound = new SoundActor(key);
            Log.i("SoundGroup size = " + String.valueOf(getChildren().size));
            // For example, with 8 children the next new actor first triggers pruning; the actor is
            // still added even if nothing is removed.
            if (getChildren().size > 7) {
                clearPausedSounds();
            }
            // An actor whose asset did not load is returned but not cached, so the next get builds
            // it again.
            if (sound.music != null || sound.sound != null) {
                addActor(sound);
            }
        }
        return sound;
    }
    
    private void clearPausedSounds()
    {
        if (block) return;
        // Iterates a copy because remove() changes the children array.
        for (Actor act : getChildren().toArray()) {
            SfxActor sound = (SfxActor) act;
            // Only paused actors without pending actions are pruned, so sounds that are fading or
            // playing stay.
            if (!sound.hasActions() && sound.pause) {
                sound.remove();
            }
        }
    }
    
    public SfxActor find(Enum<?> key)
    {
        return findActor(key.toString());
    }
    
    public void clearAllActions()
    {
        Array<Actor> children = this.getChildren();
        int n = children.size;
        for (int i = 0; i < n; i++) {
            children.get(i).clearActions();
        }
    }
    
    public void fadeOut(float duration)
    {
        fadeOut(duration, false);
    }
    
    public void fadeOut(float duration, boolean clean)
    {
        block = true;
        for (Actor act : getChildren()) {
            SfxActor sound = (SfxActor) act;
            sound.clearActions();
            if (clean) {
                // With clean set, each actor is removed after its fade, which also disposes any
                // audio it owns.
                sound.addAction(Actions
                    .sequence(Actions.fadeOut(duration), Actions.removeActor()));
            } else {
                sound.addAction(Actions.fadeOut(duration));
            }
        }
        block = false;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // do nothing
    }
}
