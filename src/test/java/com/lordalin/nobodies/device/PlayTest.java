// The README's start command: starts the app on the device stand-in and plays the file named by
// -Dplay, or several files one after another (-Dplay=a.txt,b.txt; lines: tap NAME, hold NAME, key BACK,
// wait SECONDS, show), printing the screen after each.
package com.lordalin.nobodies.device;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PlayTest {

    @Test
    public void play() throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String file : System.getProperty("play", "").split(","))
            if (!file.trim().isEmpty()) lines.addAll(Files.readAllLines(Paths.get(file.trim())));
        Device device = new Device().install().start();
        System.out.print("== start\n" + device.firstScreen + device.screenText());
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.print("== " + line.trim() + "\n" + device.run(line));
            if (device.activity.isFinishing()) break; // the app has ended: the lines after it are not played
        }
    }
}
