/*
 * Wraps one static libGDX AssetManager. Screens queue atlases, sounds and fonts by short name,
 * read them back by the same keys, and unload whatever the next scene's keys leave out. init must
 * run before any load, lookup or unload call, since those use assetManager directly. dispose nulls
 * the manager, so a later init builds a fresh one. Loaded assets are found by scanning all the
 * manager's names by type, so lookups and unloads grow with the number of assets.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the game's assets: atlases gfx/<def>/<path>.atlas, sounds sfx/<name>.wav and fonts
 * fnt/<name>.fnt. Names are looked up the same in any case.
 */
public class AssetsHandler {

    /**
     * Null until init and again after dispose.
     */
    public static AssetManager assetManager;

    public static void init() {
        // A repeated init keeps the existing manager and everything it holds.
        if (assetManager == null)
            assetManager = new AssetManager();
    }

    public static void dispose() {
        if (assetManager != null)
            assetManager.dispose();
        assetManager = null;
    }

    public static BitmapFont findBitmapFont(String name) {
        // Unlike sound keys, font keys keep the name's case.
        return assetManager.get(fntKey(name), BitmapFont.class);
    }

    /** The region from any loaded atlas, or null. */
    public static TextureAtlas.AtlasRegion findRegion(String name) {
        // Atlases are tried in the manager's name order, and the first atlas holding the region
        // wins. Within one atlas the exact name is tried before its lower-case form.
        for (String asset : loaded(TextureAtlas.class)) {
            TextureAtlas atlas = assetManager.get(asset, TextureAtlas.class);
            TextureAtlas.AtlasRegion region = atlas.findRegion(name);
            if (region == null)
                region = atlas.findRegion(name.toLowerCase());
            if (region != null)
                return region;
        }
        return null;
    }

    public static <T> T get(String key, Class<T> type) {
        return assetManager.get(key, type);
    }

    public static boolean isLoaded(String key) {
        return assetManager.isLoaded(key);
    }

    public static String sfxKey(String name) {
        // Lower-cased so "Music_Rain" and "music_rain" give the same key, sfx/music_rain.wav.
        return "sfx/" + name.toLowerCase() + ".wav";
    }

    /** Streams and music play as Music, the rest as Sound. */
    public static Class<?> sfxType(String name) {
        String lower = name.toLowerCase();
        // Prefix test on the lower-cased name, so "STREAM_wind" loads as Music.
        return lower.startsWith("stream_") || lower.startsWith("music_") ? Music.class : Sound.class;
    }

    private static String gfxKey(String path) {
        // No separator is inserted between the def folder and the path; any separator must come
        // from those values themselves.
        return "gfx/" + Tools.getDefFolder() + path + ".atlas";
    }

    private static String fntKey(String name) {
        return "fnt/" + name + ".fnt";
    }

    public static void loadGfx(String path) {
        // Only queues the load; get works once the manager has finished loading it.
        assetManager.load(gfxKey(path), TextureAtlas.class);
    }

    public static void loadSfx(String name) {
        // Key and type both come from the name, so a music_ name is loaded as Music and later
        // found by the Music pass of unloadSfxDiff.
        assetManager.load(sfxKey(name), sfxType(name));
    }

    public static void loadFnt(String name) {
        assetManager.load(fntKey(name), BitmapFont.class);
    }

    /**
     * Builds keys exactly as loadGfx does, from path plus each constant's name, so the set matches
     * the loaded atlas names. Duplicate constants collapse into one key.
     */
    public static Set<String> gfxPathHash(String path, Enum<?>[] gfx) {
        Set<String> keys = new HashSet<String>();
        for (Enum<?> g : gfx)
            keys.add(gfxKey(path + g.toString()));
        return keys;
    }

    /** Unloads every loaded atlas that none of the given sets holds. */
    @SafeVarargs
    public static void unloadGfxDiffHash(Set<String> first, Set<String>... others) {
        // Iterates a separate list of names, so unloading does not change the list being walked.
        for (String asset : loaded(TextureAtlas.class)) {
            // An atlas survives if any one set holds its exact key.
            boolean kept = first.contains(asset);
            for (Set<String> other : others)
                kept |= other.contains(asset);
            if (!kept)
                assetManager.unload(asset);
        }
    }

    /** Unloads every loaded sound that is in neither list. */
    public static void unloadSfxDiff(Enum<?>[] next, Enum<?>[] common) {
        // Built through sfxKey, so the kept keys match the loaded keys whatever the constants'
        // case.
        Set<String> kept = new HashSet<String>();
        for (Enum<?> sfx : next)
            kept.add(sfxKey(sfx.toString()));
        for (Enum<?> sfx : common)
            kept.add(sfxKey(sfx.toString()));
        // Sound and Music need separate passes because loaded matches one exact type.
        for (String asset : loaded(Sound.class))
            if (!kept.contains(asset))
                assetManager.unload(asset);
        for (String asset : loaded(Music.class))
            if (!kept.contains(asset))
                assetManager.unload(asset);
    }

    private static Array<String> loaded(Class<?> type) {
        Array<String> names = new Array<String>();
        // Compares classes exactly, so only assets registered under that very type are returned.
        for (String asset : assetManager.getAssetNames())
            if (assetManager.getAssetType(asset) == type)
                names.add(asset);
        return names;
    }
}
