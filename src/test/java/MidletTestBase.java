import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet headless before each test, as the phone starts it, and ends its game loop
 * after. Keys go in through the canvas as the phone's keypad sends them.
 */
public abstract class MidletTestBase {
    protected BabyRunMIDlet midlet;
    protected GameCanvas game;
    protected Thread gameLoop;

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "BabyRunMIDlet"});
        midlet = (BabyRunMIDlet) MIDletBridge.getCurrentMIDlet();
        waitUntil("the canvas is shown", () -> Display.getDisplay(midlet).getCurrent() != null);
        game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        gameLoop = (Thread) get("gameThread");
        // Saved times live in memory for the whole test JVM; each test starts with none.
        if (game.hasRecordStore("time")) {
            RecordStore.deleteRecordStore("time");
        }
    }

    @After
    public void endMidlet() throws Exception {
        if (gameLoop.isAlive()) {
            // The loop's own end destroys the MIDlet, which needs its canvas.
            midlet.scene = game;
            set("exiting", Boolean.TRUE);
            gameLoop.join(10000);
        }
    }

    /** Presses and releases a key, as one tap on the phone's keypad. */
    protected void tap(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    protected static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The title screen, after the opening splash. */
    protected void toTitle() {
        waitUntil("the title screen", () -> game.screenState == 10);
    }

    /** The main menu, opened from the title screen with 5. */
    protected void toMainMenu() {
        toTitle();
        tap(Canvas.KEY_NUM5);
    }

    /** The shop, opened from the main menu with the defaults: stage 0, skin 0, NORMAL. */
    protected void toShop() {
        toMainMenu();
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
    }

    /** RUN from the shop, until the race's first tick has run. */
    protected void runFromShop() {
        tap(-6);
        waitUntil("the race", () -> game.screenState == 30 && game.subSeconds > 0);
    }

    /** The race, begun from the main menu with the defaults. */
    protected void toRace() {
        toShop();
        runFromShop();
    }

    /** Pauses the race with 5, held until the next tick of the game loop has seen it. */
    protected void pause() {
        game.keyPressed(Canvas.KEY_NUM5);
        waitUntil("the pause menu", () -> game.screenState == 70);
        game.keyReleased(Canvas.KEY_NUM5);
    }

    /**
     * The race, paused: the game loop only paints the pause menu, so a test can drive the race's
     * own objects through the methods that the loop calls.
     */
    protected void toPausedRace() {
        toRace();
        pause();
    }

    /** A private field of the canvas, read as the game keeps it. */
    protected Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    protected void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    protected int subMenuState() throws Exception {
        return ((Integer) get("subMenuState")).intValue();
    }

    /** True while a tune's Player exists and is started. */
    protected boolean tunePlaying() throws Exception {
        Player music = (Player) get("music");
        return music != null && music.getState() == Player.STARTED;
    }
}
