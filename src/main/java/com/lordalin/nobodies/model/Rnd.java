/*
 * Uniform random choice from varargs options; the inclusive bounds of MathUtils.random cover every
 * index, and at least one option is required.
 */
package com.lordalin.nobodies.model;

import com.badlogic.gdx.math.MathUtils;

public class Rnd
{
    public static float choiceFloat(float... opt)
    {
        return opt[MathUtils.random(0, opt.length - 1)];
    }
    
    public static Enum<?> choiceEnum(Enum<?>... opt)
    {
        return opt[MathUtils.random(0, opt.length - 1)];
    }
}
