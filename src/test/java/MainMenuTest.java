/*
 * Drives the main menu with key presses and checks the cursor, the text drawn for the chosen entry
 * and where each entry leads. Cursor 1 to 6 holds NEW GAME, OPTION, HERO, ABOUT, HELP and EXIT. -1
 * and -3 step back, -2 and -4 step forward, and the cursor wraps at both ends. ABOUT and HELP open
 * submenus 3 and 4, and leaving either puts the cursor back on 1.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainMenuTest extends MidletTestBase {

    /**
     * The menu draws only the chosen entry above DEMO, so the text and the cursor are checked
     * together.
     */
    private void assertEntry(int cursor, String entry) {
        assertEquals(cursor, game.menuCursor);
        assertEquals(entry + "\nDEMO\n", TextScreen.of(game));
    }

    @Test
    public void arrowsMoveThroughTheEntriesWrappingAtBothEnds() {
        toMainMenu();
        assertEntry(1, "NEW GAME");
        tap(-3);
        assertEntry(6, "EXIT");
        tap(-4);
        assertEntry(1, "NEW GAME");
        tap(-1);
        assertEntry(6, "EXIT");
        tap(-2);
        assertEntry(1, "NEW GAME");
        // Each forward step adds one, 1 to 4; two back steps then give 2, three forward give 5,
        // and two back give 3.
        tap(-4, -2, -4);
        assertEntry(4, "ABOUT");
        tap(-1, -3);
        assertEntry(2, "OPTION");
        tap(-2, -4, -4);
        assertEntry(5, "HELP");
        tap(-3, -3);
        assertEntry(3, "HERO");
    }

    @Test
    public void aboutAndHelpShowTheCreditsAndTheControlsAndGoBack() throws Exception {
        toMainMenu();
        // Three forward steps from NEW GAME reach ABOUT.
        tap(-4, -4, -4, Canvas.KEY_NUM5);
        assertEquals(3, subMenuState());
        assertTrue(TextScreen.of(game).startsWith("Game Developer:\n"));
        tap(-7);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
        // Two back steps from 1 wrap to 6 and then reach 5, HELP, which 1 as well as right soft
        // closes.
        tap(-3, -3, Canvas.KEY_NUM5);
        assertEquals(4, subMenuState());
        assertTrue(TextScreen.of(game).contains("Use prop--1/3/7/9 key\n"));
        tap(Canvas.KEY_NUM1);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
    }

    @Test
    public void exitShowsTheClosingSplashThenEndsTheLoopAndDestroysTheMidlet() throws Exception {
        toMainMenu();
        // One back step from NEW GAME wraps to EXIT, which shows the closing splash at screen
        // state 40.
        tap(-3, Canvas.KEY_NUM5);
        assertEquals(40, game.screenState);
        // Waits up to five seconds for the loop to end by itself, so endMidlet later finds it dead
        // and does nothing.
        gameLoop.join(5000);
        assertFalse(gameLoop.isAlive());
        assertNull(midlet.scene);
        assertNull(get("music"));
    }
}
