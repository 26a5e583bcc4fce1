/*
 * Static two-dimensional vector helpers that always build new Vector2 results instead of changing
 * their inputs. Angles are in radians except in vectorAngle, which converts to degrees.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Point {

    /**
     * MathUtils.radiansToDegrees turns the radian result of toAngle into degrees.
     */
    public static float vectorAngle (Vector2 v1, Vector2 v2)
    {
        // angle in degrees of the difference vector
        return MathUtils.radiansToDegrees * Point.toAngle(Point.sub(v1, v2));
    }

    public static double distance (Vector2 v1, Vector2 v2) {
        Vector2 subs = sub(v1, v2);
        return length(subs);
    }

    public static Vector2 forAngle(float a)
    {
        // The angle a is in radians; for example, forAngle(0) gives (1, 0).
        return new Vector2(MathUtils.cos(a), MathUtils.sin(a));
    }

    public static float toAngle(Vector2 v) {
        // atan2 takes y before x and yields an angle between minus pi and pi.
        return MathUtils.atan2(v.y, v.x);
    }

    public static float dot(Vector2 p, Vector2 q)
    {
        return p.x * q.x + p.y * q.y;
    }



    public static double length(Vector2 v) {
        return v.len();
    }

    public static Vector2 sub(Vector2 v1, Vector2 v2) {
        return new Vector2(v1.x - v2.x, v1.y - v2.y);
    }

    public static Vector2 mult(Vector2 v1, float scalar) {
        return new Vector2(v1.x * scalar, v1.y * scalar);
    }

    public static Vector2 normalize(Vector2 v1) {
        // This scales by the reciprocal of the length: (3, 4) has length 5 and becomes (0.6, 0.8).
        // A zero vector divides by zero, which gives non-finite components.
        return Point.mult(v1, (float) (1/Point.length(v1)));
    }




}
