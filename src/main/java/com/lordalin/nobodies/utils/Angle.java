package com.lordalin.nobodies.utils;

public class Angle {

    /** Brings any angle in degrees into [0, 360). */
    public static int normalize(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }
}
