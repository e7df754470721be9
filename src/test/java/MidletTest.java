/*
 * Checks the MIDlet's life-cycle calls: a pause and restart during a race opens the pause menu,
 * and destroying the app closes the tune.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MidletTest extends MidletTestBase {

    @Test
    public void startAppAfterPauseShowsPauseMenuAtResumeAndFiveGoesBackToTheRace() throws Exception {
        toRace();
        midlet.pauseApp();
        midlet.startApp();
        assertEquals(70, game.screenState);
        // Cursor 13 is RESUME, and 5 there goes back to the race at screen state 30.
        assertEquals(13, game.menuCursor);
        tap(Canvas.KEY_NUM5);
        assertEquals(30, game.screenState);
    }

    @Test
    public void destroyAppStopsTheTune() throws Exception {
        toMainMenu();
        // Taken before destroyApp, which clears the field, so the Player's own state can still be
        // checked after.
        Player tune = (Player) get("music");
        midlet.destroyApp(true);
        assertEquals(Player.CLOSED, tune.getState());
        assertNull(get("music"));
    }
}
