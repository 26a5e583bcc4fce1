/*
 * Draws a rectangle in the actor's colour by stretching one shared white pixel over the actor's
 * bounds. The actor's alpha, scale and rotation all change what is drawn.
 */
package com.lordalin.nobodies.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Rectangle filled with the actor's colour, so fades and scales act on the fill. */
public class OverlayerActor extends Actor {

    /**
     * Shared by every instance and built on the first draw of any of them; the batch colour tints
     * it.
     */
    private static Texture white;

    public OverlayerActor(float x, float y, float width, float height, Color color) {
        setBounds(x, y, width, height);
        setColor(color);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
        }
        Color c = getColor();
        // Copied because the batch hands back its own colour object, which setColor overwrites. It
        // is restored after the draw so later batch draws are not tinted.
        Color previous = batch.getColor().cpy();
        // Alpha is multiplied by the parent's, e.g. 0.5 under a parent at 0.5 draws at 0.25.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // The source region 0,0,1,1 is the whole pixel, stretched to the actor's width and height.
        batch.draw(white, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation(), 0, 0, 1, 1, false, false);
        batch.setColor(previous);
    }
}
