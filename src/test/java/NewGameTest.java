/*
 * Walks the NEW GAME path: the story (submenu 7), the stage sheet (submenu 6, rows 10 to 12) and
 * the difficulty sheet (submenu 5, rows 7 to 9), ending in the shop at screen state 80. On the
 * stage sheet, left and right change the stage on row 10 and the skin on row 11. Only 5 on row 12
 * goes on.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NewGameTest extends MidletTestBase {

    @Test
    public void storyThenStageSelectThenDifficultyOpensTheShopWithItsTune() throws Exception {
        toMainMenu();
        tap(Canvas.KEY_NUM5);
        assertEquals(7, subMenuState());
        assertTrue(TextScreen.of(game).contains("   In a beautiful and affluent\n"));
        tap(Canvas.KEY_NUM5);
        assertEquals(6, subMenuState());
        assertEquals(12, game.menuCursor);
        tap(-1);
        assertEquals(11, game.menuCursor);
        // Two -4 presses take the skin from 0 to 1 and back to 0, and -3 from 0 gives 1, so each
        // press flips between the two values seen.
        tap(-4);
        assertEquals(1, game.characterSkin);
        tap(-4);
        assertEquals(0, game.characterSkin);
        tap(-3);
        assertEquals(1, game.characterSkin);
        tap(-1, -3);
        assertEquals(10, game.menuCursor);
        assertEquals(1, game.stage);
        tap(-4);
        assertEquals(0, game.stage);
        // From row 10, -1 wraps to row 12, whose 5 opens the difficulty sheet on row 8.
        tap(-1, Canvas.KEY_NUM5);
        assertEquals(5, subMenuState());
        assertEquals(8, game.menuCursor);
        // Row 7 gives difficulty 1. The other test shows that row 9 gives 2.
        tap(-1, Canvas.KEY_NUM5);
        assertEquals(1, game.difficulty);
        assertEquals(80, game.screenState);
        assertNotNull(game.shop);
        assertTrue(tunePlaying());
    }

    @Test
    public void sheetsWrapGoBackAndStartOnlyFromTheStartButton() throws Exception {
        toMainMenu();
        // -2 from row 12 wraps to row 10.
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, -2);
        assertEquals(10, game.menuCursor);
        // 5 on rows 10 and 11 does nothing, so the stage sheet stays open.
        tap(Canvas.KEY_NUM5, -2, Canvas.KEY_NUM5);
        assertEquals(6, subMenuState());
        tap(-7);
        assertEquals(0, subMenuState());
        assertEquals(1, game.menuCursor);
        // The difficulty sheet opens on 8. Two -2 steps go to 9 and then wrap to 7, and -1 from 7
        // wraps to 9.
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, -2, -2);
        assertEquals(7, game.menuCursor);
        tap(-1);
        assertEquals(9, game.menuCursor);
        // Right soft on the difficulty sheet returns to the stage sheet at row 12.
        tap(-7);
        assertEquals(6, subMenuState());
        assertEquals(12, game.menuCursor);
        tap(Canvas.KEY_NUM5, -2, Canvas.KEY_NUM5);
        assertEquals(2, game.difficulty);
        assertEquals(80, game.screenState);
    }
}
