// Device stand-in (the host's part, not the app's): starts AndroidLauncher under Robolectric as Android
// does, then runs the NobodiesGame it built frame by frame on libGDX's headless parts with a GL20
// that draws nothing, on this one thread. Between frames it runs what the game posted
// (Gdx.app.postRunnable) and what the Android side posted to the main looper (ads, billing,
// sign-in), so a run is the same every time. Touches and keys go through the game's input processor.
package com.lordalin.nobodies.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.Games;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.StreamActor;
import com.lordalin.nobodies.screens.GameplayScreen;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.stages.snow.TruckStage;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.AndroidLauncher;
import com.lordalin.nobodies.NobodiesGame;
import com.lordalin.nobodies.screens.SplashScreen;
import com.lordalin.nobodies.stages.GameStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Device {

    public static final int WIDTH = 1920, HEIGHT = 1080;
    public static final float FRAME = 1 / 30f;

    private final MockGraphics graphics = new MockGraphics() {
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public float getDeltaTime() { return FRAME; }
        @Override public float getRawDeltaTime() { return FRAME; }
    };
    private final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                        && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS))
                    ((IntBuffer) args[2]).put(0, 1);
                Class<?> type = method.getReturnType();
                if (type == int.class) return name.startsWith("glCreate") ? 1 : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == String.class) return "";
                return null;
            });
    private final HeadlessFiles files = new HeadlessFiles();
    private final MockAudio audio = new MockAudio();

    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher activity;
    public NobodiesGame game;
    private final List<String> log = new ArrayList<String>();
    private String loadingSeen;
    /** The items the spotlight marked since the last print: its marks fade in and out within a line or two. */
    private final Set<String> spotlightSeen = new LinkedHashSet<String>();
    private final Set<Actor> marksSeen = new HashSet<Actor>();
    /** What the screen showed at the first frame of the last start. */
    public String firstScreen;

    /** A new install: no saved progress, and the app's classes as a new process has them. */
    public Device install() {
        for (String c : new String[] {"stages.hotel.HotelStage", "stages.house.HouseStage", "stages.lab.LabStage",
                "stages.snow.SnowStage", "stages.hospital.HospitalStage"})
            set(c, "waitForPolice", false);
        set("stages.ScenarioStage", "lastSfxLang", null);
        set("model.SoundGroup", "_instance", null);
        set("model.GetOne", "index", new IntIntMap());
        set("utils.ScreenManager", "instance", null);
        if (Gdx.app != null) {
            // the game's saved values, read before the game runs (AndroidLauncher.onCreate), are this install's
            set("utils.Pref", "local", new ObjectMap<String, Object>());
            set("utils.Pref", "pref", new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("NOBODY", Context.MODE_PRIVATE)));
        }
        StageManager.dispose();
        HUDStage.instance = null;
        HUDStage.block = false;
        ScenarioStage.block = false;
        ScenarioStage.currentItem = null;
        ScenarioStage.msgHit = 0;
        NotebookStage.newNoteDone = false;
        NotebookStage.balance.clear();
        TruckStage.currentPosition = -1;
        SoundActor.off = false;
        StreamActor.off = false;
        ItemImage.data.clear();
        ItemImage.persist = false;
        ItemImage.unlink = false;
        GameplayScreen.currentEpisode = OfficeStage.class;
        AssetsHandler.assetManager = null;
        Configuration.isFullVersion = false;
        Configuration.rewardedVideoWhenFinish = false;
        Games.Achievements.reset();
        MobileAds.takeShown();
        MathUtils.random.setSeed(1);
        viewers();
        return network(true);
    }

    /** The phone's own apps that show an address the game opens: a browser (http, https) and the app store (market). */
    private static void viewers() {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String[] app : new String[][] {{"com.android.browser", "http", "https"}, {"com.android.vending", "market"}}) {
            ComponentName viewer = new ComponentName(app[0], app[0] + ".View");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (int i = 1; i < app.length; i++) filter.addDataScheme(app[i]);
            apps.addActivityIfNotPresent(viewer);
            apps.addIntentFilterForActivity(viewer, filter);
        }
    }

    /**
     * The phone's network: the device answers the game's https probe (Tools.hasInternetConnection)
     * itself, connected while up, an IOException while down. A system property holds the setting, as
     * the URL handler is the JVM's one and may come from another sandbox's Device.
     */
    public Device network(boolean up) {
        System.setProperty("device.network", String.valueOf(up));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!Boolean.getBoolean("device.network")) throw new IOException("network down on the device");
                    return new URLConnection(url) {
                        @Override public void connect() {}
                    };
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM, by the first Device
        }
        return this;
    }

    private static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName("com.lordalin.nobodies." + className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as Android does and runs it until the splash has handed over. */
    public Device start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        game = (NobodiesGame) activity.getApplicationListener();
        globals();
        game.create();
        game.resize(WIDTH, HEIGHT);
        firstScreen = screenText();
        for (int i = 0; i < 20000 && screen() instanceof SplashScreen; i++)
            frame();
        return waitSeconds(1);
    }

    /** Ends the activity as Android does; the game is disposed as its render thread would. */
    public void stop() {
        globals();
        game.pause();
        game.dispose();
        controller.pause().stop().destroy();
        idleLooper(0);
    }

    /** A second start of the app in the same process: what was saved stays. */
    public Device restart() {
        stop();
        return start();
    }

    private void globals() {
        Gdx.app = activity;
        Gdx.input = activity.getInput();
        Gdx.graphics = graphics;
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = null;
        Gdx.files = files;
        Gdx.audio = audio;
    }

    private void idleLooper(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void frame() {
        globals();
        Array<Runnable> posted = activity.getRunnables();
        Array<Runnable> run;
        synchronized (posted) {
            run = new Array<Runnable>(posted);
            posted.clear();
        }
        for (Runnable r : run)
            r.run();
        idleLooper((long) (FRAME * 1000));
        globals();
        // queued assets load within the frame, as fast as the loader goes, so the loading screen
        // lasts the same game time on every run (its own threads would race the frames)
        if (AssetsHandler.assetManager != null) AssetsHandler.assetManager.finishLoading();
        game.render();
        // a loading screen may come and go between two prints: what it showed is kept for the next
        Actor loading = HUDStage.instance == null ? null : HUDStage.instance.getRoot().findActor("loading");
        if (loading != null && shown(loading)) {
            List<String> labels = new ArrayList<String>();
            labels((Group) loading, labels);
            loadingSeen = String.join(" | ", labels) + '\n';
        }
        Group marks = stage() == null ? null : stage().getRoot().findActor("marks");
        if (marks != null)
            for (Actor mark : marks.getChildren())
                if (mark.getColor().a > 0 && marksSeen.add(mark)) spotlightSeen.add(mark.getName().replaceFirst("_mark$", ""));
    }

    public Device waitSeconds(float seconds) {
        for (float t = 0; t < seconds; t += FRAME)
            frame();
        return this;
    }

    public Screen screen() {
        return ScreenManager.getInstance().getGame() == null ? null : ScreenManager.getInstance().getGame().getScreen();
    }

    public GameStage stage() {
        return StageManager.getInstance().getCurrentStage();
    }

    private InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    // ---- touches and keys

    /** The shown actor of that name, from the HUD's letter layer, the current stage, then the rest of the HUD. */
    public Actor find(String name) {
        HUDStage hud = HUDStage.instance;
        if (hud != null && name.matches("button[1-9]")) return letterButton(hud, name.charAt(6) - '1');
        List<Actor> candidates = new ArrayList<Actor>();
        if (hud != null && hud.front().getColor().a > 0) named(hud.front(), name, candidates);
        if (stage() != null) named(stage().getRoot(), name, candidates);
        if (hud != null) named(hud.getRoot(), name, candidates);
        for (Actor a : candidates)
            if (shown(a) && touchable(a)) return a;
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /** Every actor of that name in the group, depth first (a scene may hold an item's image and its hit under one name). */
    private static void named(Group group, String name, List<Actor> out) {
        for (Actor a : group.getChildren()) {
            if (name.equals(a.getName())) out.add(a);
            if (a instanceof Group) named((Group) a, name, out);
        }
    }

    /** The letter layer's unnamed buttons (plain actors over a letter), left to right: button1, button2. */
    private static Actor letterButton(HUDStage hud, int i) {
        List<Actor> buttons = new ArrayList<Actor>();
        for (Actor a : hud.front().getChildren())
            if (a.getClass() == Actor.class && a.getName() == null) buttons.add(a);
        buttons.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return i < buttons.size() ? buttons.get(i) : null;
    }

    public boolean tap(String name) {
        return touch(name, 0);
    }

    public boolean hold(String name) {
        return touch(name, 1.5f);
    }

    private boolean touch(String name, float holdSeconds) {
        if (name.equals("background")) return touchBackground(holdSeconds);
        if (name.equals("screen")) return touchAt(WIDTH / 2, HEIGHT / 2, holdSeconds);
        Actor actor = find(name);
        if (actor == null) {
            log.add("no actor " + name);
            return false;
        }
        // an item's own hit area (not one of a scene group's items: a background is touched at its centre)
        Actor hitArea = actor instanceof Group ? ((Group) actor).findActor("ii_hit") : null;
        Actor target = hitArea != null && hitArea.getParent() == actor ? hitArea : actor;
        Vector2 point = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight() / 2));
        Vector2 screenPoint = actor.getStage().stageToScreenCoordinates(point);
        int x = Math.round(screenPoint.x), y = Math.round(screenPoint.y);
        Actor hit = inFront(x, y);
        // a scene may name two hit areas alike: the one in front takes the touch, as on a phone
        Actor named = hit;
        while (named != null && (named.getName() == null || named.getName().startsWith("ii_"))) named = named.getParent();
        String front = hit != null && actor.isAscendantOf(hit) ? name : named == null ? "nothing" : named.getName();
        // a hidden item is there for a finger only where it is itself what a touch at that point takes
        // (a door's closed state, the briefcase's lid)
        boolean bareHitArea = actor instanceof ItemImage && ((ItemImage) actor).findActor("ii_img") == null && shown(actor.getParent());
        boolean seen = shown(actor) || name.equals(front) || bareHitArea;
        if (!seen || !visible(actor) || !touchable(actor) || x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT) {
            log.add("not on screen: " + name);
            return false;
        }
        if (!name.equals(front)) log.add("touched " + front + " (in front of " + name + ")");
        return touchAt(x, y, holdSeconds);
    }

    /** What takes a touch at that screen point: the HUD's actor there that listens, else the stage's. */
    private Actor inFront(int x, int y) {
        Actor hit = null;
        HUDStage hud = HUDStage.instance;
        if (hud != null) {
            Vector2 hudPoint = hud.screenToStageCoordinates(new Vector2(x, y));
            hit = hud.hit(hudPoint.x, hudPoint.y, true);
            Actor listening = hit;
            while (listening != null && listening.getListeners().size == 0) listening = listening.getParent();
            if (listening == null) hit = null;
        }
        if (hit == null && stage() != null) {
            Vector2 stagePoint = stage().screenToStageCoordinates(new Vector2(x, y));
            hit = stage().hit(stagePoint.x, stagePoint.y, true);
        }
        return hit;
    }

    /**
     * "background": a touch where no item of the current stage is, so the stage's hit-out overlay takes
     * it; where no such spot is free of HUD actors, one the HUD covers (its overlay takes the touch).
     */
    private boolean touchBackground(float holdSeconds) {
        HUDStage hud = HUDStage.instance;
        Vector2 covered = null;
        for (int y = 60; y < HEIGHT - 60; y += 30)
            for (int x = 60; x < WIDTH - 60; x += 30) {
                Vector2 point = stage().screenToStageCoordinates(new Vector2(x, y));
                Actor hit = stage().hit(point.x, point.y, true);
                if (!(hit instanceof OverlayerActor) || hit.getParent() == stage().getRoot()) continue;
                Vector2 hudPoint = hud == null ? null : hud.screenToStageCoordinates(new Vector2(x, y));
                if (hudPoint == null || hud.hit(hudPoint.x, hudPoint.y, true) == null) return touchAt(x, y, holdSeconds);
                if (covered == null) covered = new Vector2(x, y);
            }
        if (covered != null) return touchAt((int) covered.x, (int) covered.y, holdSeconds);
        log.add("no background to touch");
        return false;
    }

    /** A touch at that screen point (pixels, origin top-left), on whatever is in front there. */
    private boolean touchAt(int x, int y, float holdSeconds) {
        input().touchDown(x, y, 0, Input.Buttons.LEFT);
        waitSeconds(holdSeconds);
        input().touchUp(x, y, 0, Input.Buttons.LEFT);
        waitSeconds(1);
        return true;
    }

    public void key(String name) {
        int code = Input.Keys.valueOf(name.charAt(0) + name.substring(1).toLowerCase());
        input().keyDown(code);
        input().keyUp(code);
        waitSeconds(1);
    }

    // ---- what the screen shows

    private static boolean shown(Actor a) {
        for (Actor p = a; p != null; p = p.getParent())
            if (!p.isVisible() || p.getColor().a <= 0) return false;
        return true;
    }

    private static boolean visible(Actor a) {
        for (Actor p = a; p != null; p = p.getParent())
            if (!p.isVisible()) return false;
        return true;
    }

    private static boolean touchable(Actor a) {
        if (a.getTouchable() == Touchable.disabled) return false;
        for (Actor p = a.getParent(); p != null; p = p.getParent())
            if (p.getTouchable() == Touchable.disabled) return false;
        return true;
    }

    /** The text of the HUD: subtitles, letter, tables on the letter layer. */
    public String hudText() {
        HUDStage hud = HUDStage.instance;
        StringBuilder out = new StringBuilder();
        if (hud == null) return "";
        Actor sub = hud.getRoot().findActor("sub");
        if (sub != null && shown(sub) && ((Label) sub).getText().length() > 0)
            out.append("text: ").append(((Label) sub).getText()).append('\n');
        Group front = hud.getRoot().findActor("front");
        if (front != null && shown(front)) {
            List<String> labels = new ArrayList<String>();
            labels(front, labels);
            out.append("letter: ").append(String.join(" | ", labels)).append('\n');
        }
        Actor overlayer = hud.getRoot().findActor("overlayer");
        if (overlayer != null && shown(overlayer)) out.append("overlay\n");
        Actor loading = hud.getRoot().findActor("loading");
        if (loadingSeen != null) out.append(loading != null && shown(loading) ? "loading: " : "loading (ended): ").append(loadingSeen);
        loadingSeen = null;
        return out.toString();
    }

    private static void labels(Group group, List<String> out) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible() || a.getColor().a <= 0) continue;
            if (a instanceof Label && ((Label) a).getText().length() > 0)
                out.add(((Label) a).getText().toString().replace('\n', ' '));
            else if (a instanceof Group)
                labels((Group) a, out);
        }
    }

    /** The items shown in the briefcase, while the briefcase is there. */
    public List<String> inventory() {
        List<String> names = new ArrayList<String>();
        HUDStage hud = HUDStage.instance;
        Group items = hud == null ? null : hud.getRoot().findActor("items");
        Actor closed = hud == null ? null : hud.getRoot().findActor("hud_inventory");
        Actor open = hud == null ? null : hud.getRoot().findActor("hud_inventory_open");
        if (items != null && (closed != null && shown(closed) || open != null && shown(open)))
            collectInventory(items, names);
        return names;
    }

    private static void collectInventory(Group group, List<String> out) {
        for (Actor a : group.getChildren()) {
            if (a instanceof ItemImage && a.getName() != null && a.getName().startsWith("inv_")) {
                if (((ItemImage) a).isShow() && !a.getName().endsWith("_slot")) out.add(a.getName());
            } else if (a instanceof Group)
                collectInventory((Group) a, out);
        }
    }

    /** Named actors a touch can reach on the current stage and the HUD. */
    public List<String> touchables() {
        List<String> names = new ArrayList<String>();
        if (stage() != null) collectTouchables(stage().getRoot(), names);
        if (HUDStage.instance != null) collectTouchables(HUDStage.instance.getRoot(), names);
        return names;
    }

    private static void collectTouchables(Group group, List<String> out) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible() || a.getTouchable() == Touchable.disabled || a.getColor().a <= 0 && !(a instanceof Group)) continue;
            String name = a.getName();
            if (name != null && a instanceof ItemImage && (((ItemImage) a).isShow() || name.endsWith("_click")) && touchable(a))
                out.add(name);
            if (a instanceof Group)
                collectTouchables((Group) a, out);
        }
    }

    /** What the screen shows, as text. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        Screen screen = screen();
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName());
        if (stage() != null && !(screen instanceof SplashScreen))
            out.append("  stage: ").append(stage().getClass().getSimpleName());
        out.append('\n');
        if (screen instanceof SplashScreen) {
            try {
                Field bar = SplashScreen.class.getDeclaredField("loadingBar");
                bar.setAccessible(true);
                if (shown((Actor) bar.get(screen))) out.append("loading bar\n");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String line : log) out.append(line).append('\n');
        log.clear();
        if (activity.isFinishing()) out.append("app finished\n");
        for (String ad : MobileAds.takeShown()) out.append("ad: ").append(ad).append('\n');
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            out.append("started: ").append(intent.getAction() != null ? intent.getAction() : intent.getComponent())
                    .append(intent.getData() != null ? " " + intent.getData() : "")
                    .append(started.requestCode >= 0 ? " for result " + started.requestCode : "").append('\n');
        }
        if (!spotlightSeen.isEmpty()) out.append("spotlight: ").append(String.join(", ", spotlightSeen)).append('\n');
        spotlightSeen.clear();
        List<String> labels = new ArrayList<String>();
        if (stage() != null && !(screen instanceof SplashScreen)) labels(stage().getRoot(), labels);
        if (!labels.isEmpty()) out.append("scene text: ").append(String.join(" | ", labels)).append('\n');
        out.append(hudText());
        List<String> inventory = inventory();
        if (!inventory.isEmpty()) out.append("inventory: ").append(String.join(", ", inventory)).append('\n');
        if (!Games.Achievements.unlocked().isEmpty())
            out.append("achievements: ").append(String.join(", ", Games.Achievements.unlocked())).append('\n');
        return out.toString();
    }

    /**
     * A saved progress value, as the game would have saved it: an int, a long (1L), true/false, or else a
     * string ("pref progress:KEY VALUE"). Only progress: the premium flag stays the purchase's.
     */
    private static void pref(String[] kv) {
        if (kv[1].matches("-?\\d+")) Pref.set(kv[0], Integer.parseInt(kv[1]));
        else if (kv[1].matches("-?\\d+L")) Pref.set(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
        else if (kv[1].matches("true|false")) Pref.set(kv[0], Boolean.parseBoolean(kv[1]));
        else Pref.set(kv[0], kv[1]);
    }

    /** Runs one line of a play file and gives what the screen shows after it. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "tap": tap(arg); break;
            case "hold": hold(arg); break;
            case "key": key(arg); break;
            case "wait": waitSeconds(Float.parseFloat(arg)); break;
            case "pref":
                if (arg.startsWith("progress:")) pref(arg.split("\\s+", 2));
                else log.add("only progress can be set: " + line);
                break;
            case "restart": Pref.flush(); restart(); break;
            case "network": network(!arg.equals("down")); break;
            case "show": return screenText() + "touchable: " + String.join(", ", touchables()) + '\n';
            default: log.add("unknown line: " + line);
        }
        return screenText();
    }
}
