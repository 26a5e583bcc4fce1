/*
 * Picks one value from a list of options, either uniformly at random or in rotation. Rotation
 * keeps a counter for each option list in the static index map. The map is keyed by the hash of
 * the options' string forms joined together, so repeated calls with the same list cycle through
 * it.
 */
package com.lordalin.nobodies.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;

public class GetOne
{
    protected static IntIntMap index;
    
    static {
        GetOne.index = new IntIntMap();
    }
    
    public static float random(float... opt)
    {
        // MathUtils.random has inclusive bounds, so every index from 0 to length-1 can be picked;
        // opt must be non-empty.
        return opt[MathUtils.random(0, opt.length - 1)];
    }
    
    public static Enum<?> random(Enum<?>... opt)
    {
        return opt[MathUtils.random(0, opt.length - 1)];
    }
    
    public static float serial(float... opt)
    {
        int i = GetOne.serialIndex(GetOne.toArray(opt));
        return opt[i];
    }
    
    public static Enum<?> serial(Enum<?>... opt)
    {
        int i = GetOne.serialIndex(GetOne.toArray(opt));
        return opt[i];
    }
    
    protected static int serialIndex(String... opt)
    {
        // getAndIncrement returns the stored count (0 when absent) and then adds 1, so calls to
        // serial("a","b","c") return a, b, c, then a again. Lists that join to the same text, such
        // as ("ab","c") and ("a","bc"), share one counter.
        int index = GetOne.index.getAndIncrement(GetOne.strHash(opt), 0, 1);
        return index % opt.length;
    }
    
    public static String serial(String... opt)
    {
        int i = GetOne.serialIndex(opt);
        return opt[i];
    }
    
    protected static int strHash(String[] msgs)
    {
        String sum = "";
        for (String msg : msgs) {
            sum += msg;
        }
        return sum.hashCode();
    }
    
    protected static String[] toArray(Enum<?>... opt)
    {
        String[] out = new String[opt.length];
        int i = 0;
        for (Enum<?> e : opt) {
            out[i++] = e.toString();
        }
        return out;
    }
    
    protected static String[] toArray(float... opt)
    {
        String[] out = new String[opt.length];
        int i = 0;
        for (Float e : opt) {
            out[i++] = e.toString();
        }
        return out;
    }
    
}
