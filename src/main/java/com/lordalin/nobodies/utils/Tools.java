/*
 * Static helpers shared across the game. They size the world from a pixel density and the screen's
 * proportions, detect the running platform, and build an MD5 hex digest. They also overlay one
 * string on another and probe network reachability with a short timeout. A premium marker is kept
 * through Pref. Density decisions compare usedDensity with exact equality against three constants,
 * and the viewport size comes from baseline fields that setGameDefinition overwrites.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.nobodies.enums.Provider;
import com.lordalin.nobodies.interfaces.IPlatformUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class Tools {
    public static final int BASE_WIDTH = 480;
    public static final int LOW_WIDTH = 240;

    /**
     * These baseline sizes are mutable, and getViewPort reads whatever values they hold at the
     * time it is called.
     */
    public static float BASELINE_WIDTH = 900;
    public static float BASELINE_HEIGHT = 600;

    /**
     * Because density is compared with ==, usedDensity should be set to exactly one of the three
     * density constants.
     */
    public static float usedDensity = 2f;
    public static float LOWDEF_DENSITY = 0.5f;
    public static float MEDDEF_DENSITY = 1f;
    public static float HIDEF_DENSITY = 2f;


    /**
     * At density 2 this makes the baseline 800 by 1200.
     */
    public static void setGameDefinition() {
        BASELINE_WIDTH = 400 * Tools.usedDensity;
        BASELINE_HEIGHT = 600 * Tools.usedDensity;
    }

    public static boolean isIPad() {
        return Tools.isIOS() && Tools.isSquared();
    }

    public static boolean isSquared() {
       // Width divided by height below 1.4 counts as squared: 1024x768 gives 1.33 and is squared,
       // 1920x1080 gives 1.78 and is not. Any portrait size also qualifies.
       return  (float)(Gdx.graphics.getWidth()) / (float)(Gdx.graphics.getHeight()) < 1.4f;
    }

    public static boolean isBiggerBase() {
        return Gdx.graphics.getWidth() > BASE_WIDTH;
    }

    /**
     * Sizes are written for high density and scaled down: 2200 becomes 1100 at medium and 550 at
     * low. Any other density returns the value unchanged.
     */
    public static float getScreenPixels( float i) {
        if (Tools.usedDensity == Tools.MEDDEF_DENSITY) {
            i /= 2;
        } else if (Tools.usedDensity == Tools.LOWDEF_DENSITY) {
            i /= 4;
        }
        return i;
    }

    public static boolean isHighDensity() { return Tools.usedDensity == Tools.HIDEF_DENSITY; }
    public static boolean isMedDensity() { return Tools.usedDensity == Tools.MEDDEF_DENSITY; }
    public static boolean isLowDensity() { return Tools.usedDensity == Tools.LOWDEF_DENSITY; }

    public static String getDefFolder() {
        // Any density other than high or medium selects the low-definition folder.
        return Tools.usedDensity == Tools.HIDEF_DENSITY ? "hidef/" : (Tools.usedDensity == Tools.MEDDEF_DENSITY? "meddef/":"lowdef/");
    }

    public static float getBaselineWidth() {
        // isLandscape currently yields false, so the baseline width and height are returned
        // unswapped.
        return Tools.isLandscape() ? BASELINE_HEIGHT : BASELINE_WIDTH;
    }

    public static float getBaselineHeight() {
        return Tools.isLandscape() ? BASELINE_WIDTH : BASELINE_HEIGHT;
    }

    public static int getLayoutWidth() {
        return  (int) getScreenPixels(2200);
    }


    public static boolean isLandscape() {
        // The platform utilities are still fetched through ScreenManager, so its game must be
        // initialized before this is called.
        return isLandscape(ScreenManager.getPlatformUtils());
    }

    // Landscape mode is not supported; always portrait
    public static boolean isLandscape(IPlatformUtils platformUtils) {
        return false;
    }


    public static boolean isAndroid() {
        return Application.ApplicationType.Android.equals(Gdx.app.getType());
    }

    public static boolean isIOS() {
        return Application.ApplicationType.iOS.equals(Gdx.app.getType());
    }

    public static boolean isDesktop() {
        return Application.ApplicationType.Desktop.equals(Gdx.app.getType());
    }

    public static String MD5(String text) {
        String result = null;
        try {
            MessageDigest  md = MessageDigest.getInstance("MD5");
            // ISO-8859-1 encodes one byte per character, so text.length() equals the byte count.
            // Characters outside that set are replaced during encoding, and any exception leaves
            // the result null.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] md5hash = md.digest();
            result =  convertToHex(md5hash);
        } catch (Exception e) {
        }
        return  result;
    }

    /**
     * Each byte gives two lowercase hex digits, high nibble first; the do-while runs twice per
     * byte. For example, 0xAF gives "af".
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended when shifted, so the mask keeps only the high four bits.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }


    public static boolean isGooglePlay() {
        return Provider.GOOGLE_PLAY.equals(Configuration.provider);
    }

    public static ExtendViewport getViewPort() {
        // The minimum world size is the baseline. A maximum width of 0 means no limit, and the
        // maximum height equals the minimum, so only the width extends.
        return new ExtendViewport(BASELINE_WIDTH, BASELINE_HEIGHT, 0, BASELINE_HEIGHT);
    }

    /**
     * Characters of over replace the start of base, and the result keeps base's length. For
     * example, "abcdef" with "XY" gives "XYcdef", and "ab" with "WXYZ" gives "WX".
     */
    public static String overlap(String base, String over) {
        char[] cBase = base.toCharArray();
        char[] cOver = over.toCharArray();

        int n = java.lang.Math.min(cOver.length, cBase.length);
        for (int c = 0; c < n; c++) {
            cBase[c] = cOver[c];
        }
        return new String(cBase);
    }


    /**
     * Reachability means a connection opened within the timeout in milliseconds; an IOException
     * means offline. A malformed URL is rethrown as a RuntimeException.
     */
    private static boolean netIsAvailable(int timeout) {
        try {
            final URL url = new URL("https://itunesconnect.apple.com/login");
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.connect();
            return true;
        } catch (final MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean hasInternetConnection() {
        // This blocks the caller for up to 2000 ms each for connecting and reading.
        return netIsAvailable(2000);
    }


    /**
     * A fixed marker is stored under persist_secure and the full-version flag is set. The stored
     * value reaches disk only when Pref.flush runs.
     */
    public static void setPremium() {
        Pref.set("persist_secure", "uQhPg3so3ZwNLiTob8Jg0ajzPQ8sxQoTgrzY");
        Configuration.isFullVersion = true;
    }

    public static boolean isPremium() {
        // The literal compared here must match the one written by setPremium.
        return "uQhPg3so3ZwNLiTob8Jg0ajzPQ8sxQoTgrzY".equals(Pref.get("persist_secure"));
    }





}
