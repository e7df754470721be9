/*
 * Checks the shop (screen state 80): a tray of ten stock slots, the player's four item slots in
 * the hand, and the money that moves between them. The first 5 selects a slot, and a second 5 buys
 * from the tray or sells from the hand. Right soft cancels a choice. The enemy also buys items, at
 * a time and from a slot that depend on difficulty and on whether the player won the last race.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopTest extends MidletTestBase {

    @Test
    public void fiveTwiceBuysATrayItemAndSellsAHandItemForHalfItsValue() {
        toShop();
        // -1 moves to the tray and -4 to slot 1. The first 5 only selects, so money is unchanged.
        tap(-1, -4, Canvas.KEY_NUM5);
        assertEquals(1000, game.player.money);
        tap(Canvas.KEY_NUM5);
        // Item 2 costs 500, so 1000 - 500 leaves 500. The item goes to hand slot 0, and the tray
        // slot empties.
        assertEquals(500, game.player.money);
        assertArrayEquals(new int[] {2, 500}, game.player.slots[0]);
        assertArrayEquals(new int[] {0, 0}, game.shop.slots[1]);
        // Selling pays half its 500 value, 500 + 250 = 750, and the item returns to tray slot 1.
        tap(-2, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(750, game.player.money);
        assertArrayEquals(new int[] {0, 0}, game.player.slots[0]);
        assertArrayEquals(new int[] {2, 500}, game.shop.slots[1]);
    }

    @Test
    public void noBuyWithoutTheMoneyOrRoomInTheHandAndNoSaleOfMoneyOrIntoAFullTray() {
        toShop();
        // Tray slot 3 holds item 4, which 1000 does not buy, so nothing moves.
        tap(-1, -4, -4, -4, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(1000, game.player.money);
        assertEquals(4, game.shop.slots[3][0]);
        assertEquals(0, game.player.slots[0][0]);
        // A full hand blocks buying the 500 item in tray slot 1.
        game.player.slots = new int[][] {{6, 0}, {7, 2000}, {8, 2000}, {9, 2000}};
        tap(-3, -3, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(1000, game.player.money);
        assertEquals(2, game.shop.slots[1][0]);
        // Hand slot 0 holds item 6, valued 0, and is not sold.
        tap(-2, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertArrayEquals(new int[] {6, 0}, game.player.slots[0]);
        assertEquals(1000, game.player.money);
        // With all ten tray slots stocked, hand slot 1 has nowhere to go and is kept.
        for (int i = 0; i < 10; i++) {
            game.shop.slots[i] = new int[] {1, 1000};
        }
        tap(-4, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertArrayEquals(new int[] {7, 2000}, game.player.slots[1]);
        assertEquals(1000, game.player.money);
    }

    @Test
    public void rightSoftCancelsAChoiceAndCursorsStayInTheirBoxes() {
        toShop();
        tap(-1, Canvas.KEY_NUM5);
        // While selecting, -4 does not move the cursor.
        assertTrue(game.shop.selecting);
        tap(-4);
        assertEquals(0, game.shop.cursor);
        tap(-7);
        assertFalse(game.shop.selecting);
        // After the cancel, one 5 only selects again, so the tray keeps its item.
        tap(Canvas.KEY_NUM5);
        assertEquals(1, game.shop.slots[0][0]);
        tap(-7, -3);
        assertEquals(0, game.shop.cursor);
        // Twelve right steps stop at 9, the last tray slot. In the hand, four stop at 3.
        for (int i = 0; i < 12; i++) {
            tap(-4);
        }
        assertEquals(9, game.shop.cursor);
        tap(-2, -4, -4, -4, -4);
        assertEquals(3, game.shop.cursor);
    }

    @Test
    public void onNormalTheEnemyBuysFromTheFirstSlotWhenTheShopClosesAfterAWonRace() {
        toShop();
        assertEquals(0, game.enemy.slots[0][0]);
        runFromShop();
        // On NORMAL after a won race, the enemy buys from tray slot 0 alone when RUN closes the
        // shop, and its money ends at 0.
        assertArrayEquals(new int[] {1, 1000}, game.enemy.slots[0]);
        assertEquals(0, game.enemy.slots[1][0]);
        assertEquals(0, game.enemy.money);
    }

    @Test
    public void afterALostRaceTheEnemyBuysWhenTheShopOpensAndNotAgainWhenItCloses() {
        toMainMenu();
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        // Set on the difficulty sheet, before 5 opens the shop, so the shop sees a lost race.
        game.playerWon = false;
        game.enemy.money = 2000;
        tap(Canvas.KEY_NUM5);
        // When the shop opens, the enemy buys items 1 and 2 for 1500, going from 2000 to 500.
        // Closing the shop buys nothing more.
        assertArrayEquals(new int[] {1, 1000}, game.enemy.slots[0]);
        assertArrayEquals(new int[] {2, 500}, game.enemy.slots[1]);
        assertEquals(500, game.enemy.money);
        runFromShop();
        assertEquals(0, game.enemy.slots[2][0]);
        assertEquals(500, game.enemy.money);
    }

    @Test
    public void onHardTheEnemyBuysFromTheLastSlotAndOnEasyNothing() {
        toShop();
        game.difficulty = 2;
        // Runs the enemy's buying directly. HARD takes item 3, worth 1000, from the last slot, and
        // EASY takes nothing even with 5000.
        game.shop.moveSlotsToHand();
        assertArrayEquals(new int[] {3, 1000}, game.enemy.slots[0]);
        assertEquals(0, game.enemy.slots[1][0]);
        game.enemy.money = 5000;
        game.difficulty = 1;
        game.shop.moveSlotsToHand();
        assertEquals(0, game.enemy.slots[1][0]);
        assertEquals(5000, game.enemy.money);
    }
}
