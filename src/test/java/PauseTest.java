/*
 * Checks the pause menu, which 5 opens during a race at screen state 70. Its cursor runs from 13
 * to 17 (RESUME, OPTION, HELP, MAIN MENU, EXIT) and wraps at both ends. OPTION and HELP open the
 * same submenus as the main menu, under screen state 60, and come back to the pause menu at
 * RESUME. MAIN MENU drops the race, and EXIT ends the loop.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PauseTest extends MidletTestBase {

    @Test
    public void fiveInTheRaceOpensThePauseMenuAtResumeAndArrowsWrap() {
        toRace();
        pause();
        assertEquals(13, game.menuCursor);
        tap(-1);
        assertEquals(17, game.menuCursor);
        tap(-2);
        assertEquals(13, game.menuCursor);
        // From 13, four forward steps reach 17 and two back reach 15. Three forward then go to 16
        // and 17 and wrap to 13.
        tap(-2, -2, -2, -2);
        assertEquals(17, game.menuCursor);
        tap(-1, -1);
        assertEquals(15, game.menuCursor);
        tap(-2, -2, -2);
        assertEquals(13, game.menuCursor);
        // Copied into a local so the lambda below can read it. Once resumed, the race must tick
        // past this value.
        int subSeconds = game.subSeconds;
        tap(Canvas.KEY_NUM5);
        assertEquals(30, game.screenState);
        waitUntil("the race goes on", () -> game.subSeconds > subSeconds);
    }

    @Test
    public void optionAndHelpComeBackToThePauseMenuAtResume() throws Exception {
        toPausedRace();
        // One forward step reaches OPTION; two reach HELP below.
        tap(-2, Canvas.KEY_NUM5);
        assertEquals(60, game.screenState);
        assertEquals(1, subMenuState());
        tap(-7);
        assertEquals(70, game.screenState);
        assertEquals(13, game.menuCursor);
        tap(-2, -2, Canvas.KEY_NUM5);
        assertEquals(60, game.screenState);
        assertEquals(4, subMenuState());
        tap(-7);
        assertEquals(70, game.screenState);
        assertEquals(13, game.menuCursor);
        // OPTION, then -3 flips the sound off and 5 applies it. The tune stops and the pause menu
        // returns at RESUME.
        tap(-2, Canvas.KEY_NUM5, -3, Canvas.KEY_NUM5);
        assertEquals(70, game.screenState);
        assertEquals(13, game.menuCursor);
        assertNull(get("music"));
        // -4 flips the sound back on, and confirming starts a tune while the race is still paused.
        tap(-2, Canvas.KEY_NUM5, -4, Canvas.KEY_NUM5);
        assertEquals(70, game.screenState);
        assertTrue(tunePlaying());
    }

    @Test
    public void mainMenuDropsTheRaceAndShowsTheTitleWithNoTune() throws Exception {
        toPausedRace();
        // Two back steps from 13 wrap to 17 and then reach 16, MAIN MENU.
        tap(-1, -1, Canvas.KEY_NUM5);
        assertEquals(10, game.screenState);
        assertNull(game.track);
        assertNull(game.player);
        assertNull(get("music"));
        tap(Canvas.KEY_NUM5);
        assertEquals(60, game.screenState);
        assertTrue(tunePlaying());
    }

    @Test
    public void exitClosesTheGame() throws Exception {
        toPausedRace();
        // One back step from 13 wraps to 17, EXIT.
        tap(-1, Canvas.KEY_NUM5);
        assertEquals(40, game.screenState);
        assertNull(game.track);
        gameLoop.join(5000);
        assertFalse(gameLoop.isAlive());
        assertNull(midlet.scene);
    }
}
