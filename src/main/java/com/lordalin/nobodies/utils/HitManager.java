package com.lordalin.nobodies.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Hit areas are atlas regions: an invisible actor takes the region's place and size. */
public class HitManager {

    private static HitManager instance;

    public static HitManager getInstance() {
        if (instance == null)
            instance = new HitManager();
        return instance;
    }

    /** A new actor each call, or null when no loaded atlas has the region. */
    public Actor getActor(String name) {
        TextureAtlas.AtlasRegion region = AssetsHandler.findRegion(name);
        if (region == null)
            return null;
        Actor hit = new Actor();
        hit.setName(name);
        hit.setBounds(region.offsetX, region.offsetY, region.packedWidth, region.packedHeight);
        return hit;
    }
}
