/*
 * Base libGDX Stage built on the shared viewport, which puts itself into the global input
 * multiplexer when shown. Subclasses place their items between preSetItems and posSetItems.
 * posSetItems turns on ItemImage persistence and, unless a reset was recorded, walks the actor
 * tree to restore each item's saved status.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Tools;

public abstract class GameStage extends Stage {
    protected static final Color SHOW = Color.WHITE, HIDE = new Color(1f,1f,1f,0f);

    public GameStage() {
        super(Tools.getViewPort());
    }

    public void onShow(String prevStageKey) {
        InputMultiplexer inputProcessor = (InputMultiplexer)Gdx.input.getInputProcessor();
        // The global input processor is assumed to be an InputMultiplexer. Slot 0 is kept, and
        // whatever is in slot 1 is replaced by this stage, so at most two processors remain.
        if (inputProcessor.size() > 1) inputProcessor.removeProcessor(1);
        inputProcessor.addProcessor(this);
    }
    public void onHide() {}

    protected void setItems() {};
    /** Items not persisted at start by default.*/
    public void preSetItems() {
        ItemImage.persist = false;
    }

    /** Item persistence enabled. Loading item status if not fresh game.*/
    public void posSetItems() {
        ItemImage.persist = true;
        ItemImage.unlink = true;
        // The reset flag is read under the superclass key, and a value of 1 means a fresh game, so
        // no saved status is loaded. ItemImage.unlink stays true only while the status is being
        // restored.
        if (Progress.getInt(getClass().getSuperclass(), Progress.Type.reset) != 1) loadItemStatus();
        ItemImage.unlink = false;
    }

    public GameStage loadItemStatus() {
        loadItemStatus(getRoot());
        return this;
    }

    public GameStage loadItemStatus(Group grp) {
        Array<Actor> children = grp.getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            if (child instanceof ItemImage) {
                // Hitbox items, whose names end in "_click", have no saved status. Groups are
                // searched recursively.
                if (!child.getName().endsWith("_click")) {
                    ((ItemImage) child).loadStatusData();
                }
            } else if (child instanceof Group) {
                loadItemStatus((Group) child);
            }
        }
        return this;
    }
}
