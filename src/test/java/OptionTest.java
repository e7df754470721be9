/*
 * Checks the OPTION submenu (1). Either arrow flips the ON/OFF shown, 5 applies it to the tune and
 * returns to the main menu at NEW GAME, and right soft returns without touching the tune. With
 * sound off, none of the shop, the race or the main menu starts a tune.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OptionTest extends MidletTestBase {

    @Test
    public void leftAndRightSwitchTheSoundAndFiveConfirmsIt() throws Exception {
        toMainMenu();
        tap(-4, Canvas.KEY_NUM5);
        assertEquals(1, subMenuState());
        assertTrue(TextScreen.of(game).contains("SOUND\nON\n"));
        // Flipping to OFF changes the text only; the tune keeps playing until 5 applies it.
        tap(-3);
        assertTrue(TextScreen.of(game).contains("SOUND\nOFF\n"));
        assertTrue(tunePlaying());
        tap(Canvas.KEY_NUM5);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
        assertNull(get("music"));
        // OPTION again: -4 flips OFF back to ON, and 5 starts a tune.
        tap(-4, Canvas.KEY_NUM5, -4, Canvas.KEY_NUM5);
        assertTrue(tunePlaying());
    }

    @Test
    public void confirmingOnKeepsThePlayingTuneAndRightSoftGoesBackUnapplied() throws Exception {
        toMainMenu();
        Object tune = get("music");
        // Confirming ON while a tune plays keeps the very same Player.
        tap(-4, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertSame(tune, get("music"));
        // Here -4 flips ON to OFF and right soft leaves. soundOn already reads false, yet the
        // Player is the same one.
        tap(-4, Canvas.KEY_NUM5, -4, -7);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
        assertSame(tune, get("music"));
        assertFalse((Boolean) get("soundOn"));
    }

    @Test
    public void withSoundOffNoTunePlaysInTheShopTheRaceOrTheMenu() throws Exception {
        toMainMenu();
        tap(-4, Canvas.KEY_NUM5, -3, Canvas.KEY_NUM5);
        // The default path to the shop: story, stage sheet, difficulty sheet, NORMAL.
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(80, game.screenState);
        assertNull(get("music"));
        runFromShop();
        assertNull(get("music"));
        pause();
        // Pause cursor 13 plus three -2 steps is 16, MAIN MENU, which shows the title (10). 5
        // there opens the main menu (60).
        tap(-2, -2, -2, Canvas.KEY_NUM5);
        assertEquals(10, game.screenState);
        tap(Canvas.KEY_NUM5);
        assertEquals(60, game.screenState);
        assertNull(get("music"));
    }
}
