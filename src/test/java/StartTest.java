/*
 * Checks that after reaching the title from state 0, pressing 5 gives screen state 60, submenu
 * state 0, menu cursor 1 and a playing tune.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends MidletTestBase {

    @Test
    public void splashGivesWayToTitleAndFiveOpensMainMenuWithItsTune() throws Exception {
        assertEquals(0, game.screenState);
        toTitle();
        tap(Canvas.KEY_NUM5);
        assertEquals(60, game.screenState);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
        assertTrue(tunePlaying());
    }
}
