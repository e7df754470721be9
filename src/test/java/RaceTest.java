/*
 * Tests the race itself: how RUN sets it up, how keys and items change the two cars, what the
 * track's marks do when a car reaches them, the clock, and the finish. Most tests pause the race
 * first, so the loop only paints the pause menu. The test can then call applyItem, applyState,
 * update, updateAi, updateRound and updateEvents itself and check each step. The cars are the
 * Player2 objects in game.player and game.enemy, and the track is game.track. Its marks lie at
 * distances taken from game.items, game.balloons and game.obstacles.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RaceTest extends MidletTestBase {

    /** Holds a key until the game loop has seen what it does. */
    private void hold(int key, String what, java.util.function.BooleanSupplier done) {
        // A tap could press and release between two ticks and go unseen. Keeping the key down
        // until its effect shows makes sure the loop read it.
        game.keyPressed(key);
        waitUntil(what, done);
        game.keyReleased(key);
    }

    @Test
    public void runLoadsTheCarsByCharacterAndTheTrackByStageAndPlaysTheRaceTune() throws Exception {
        toMainMenu();
        // On the stage sheet: -1 to row 11, where -4 flips the skin; -1 to row 10, where -4
        // changes the stage; -1 wraps to row 12. Then 5 opens the difficulty sheet, and 5 takes
        // NORMAL.
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5, -1, -4, -1, -4, -1);
        tap(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        runFromShop();
        // The man's placeholder pictures are 2 pixels wide, the baby's 1.
        assertEquals(2, game.player.images[0].getWidth());
        assertEquals(1, game.enemy.images[0].getWidth());
        assertEquals(2, game.trackImages.length);
        assertEquals(74, game.sceneImages.length);
        // The last obstacle lies at 18000, the same distance that ends the race in the finish
        // tests.
        assertEquals(18000, game.obstacles[game.obstacles.length - 1][0]);
        assertEquals(88, game.player.centerX);
        assertTrue(tunePlaying());
    }

    @Test
    public void keysChangeChargeAndSwayAndUseTheItemsInTheirSlots() {
        toRace();
        // -1 raises the charge, -3 and -4 steer, and -2 lowers the charge. Each is held until its
        // effect shows.
        hold(-1, "the charge rises", () -> game.player.charge >= 4);
        hold(-3, "the car steers left", () -> game.player.sway < -25);
        hold(-4, "the car steers right", () -> game.player.sway > 0);
        hold(-2, "the charge falls", () -> game.player.charge == 0);
        pause();
        // The slots are set while paused, so the loop cannot act on them before they are set. 5
        // then resumes from RESUME.
        game.player.slots = new int[][] {{1, 1000}, {5, 2000}, {1, 1000}, {5, 2000}};
        tap(Canvas.KEY_NUM5);
        // Prop keys 3, 9, 7 and 1 use slots 1, 3, 2 and 0.
        hold(Canvas.KEY_NUM3, "slot 1 is used", () -> game.player.slots[1][0] == 0);
        hold(Canvas.KEY_NUM9, "slot 3 is used", () -> game.player.slots[3][0] == 0);
        hold(Canvas.KEY_NUM7, "slot 2 is used", () -> game.player.slots[2][0] == 0);
        hold(Canvas.KEY_NUM1, "slot 0 is used", () -> game.player.slots[0][0] == 0);
    }

    @Test
    public void itemsActOnTheUserOrTheOtherCarOrArmAHazardAhead() {
        toPausedRace();
        Player2 player = game.player;
        Player2 enemy = game.enemy;
        // Item 1 acts on its user, giving state 3 with timer 30. A second use adds 30 more, for
        // 60.
        game.applyItem(1, player, enemy);
        assertEquals(3, player.state);
        assertEquals(30, player.stateTimer);
        game.applyItem(1, player, enemy);
        assertEquals(60, player.stateTimer);
        // In state 3, applyState lifts both maxCharge and charge to 15.
        player.applyState();
        assertEquals(15, player.maxCharge);
        assertEquals(15, player.charge);
        // Items 5 and 4 act on the other car: item 5 stops it moving, and item 4 puts it in state
        // 5.
        game.applyItem(5, enemy, player);
        enemy.applyState();
        assertFalse(enemy.canMove);
        game.applyItem(4, player, enemy);
        assertEquals(5, enemy.state);
        // Used by the enemy on the player, who is in state 3, item 4 leaves the player in state 1
        // with timer 30. applyState then cuts charge and maxCharge to 5.
        game.applyItem(4, enemy, player);
        assertEquals(1, player.state);
        assertEquals(30, player.stateTimer);
        player.applyState();
        assertEquals(5, player.charge);
        assertEquals(5, player.maxCharge);
        player.totalCharge = 500;
        // Items 2 and 3 arm the pole and the sign 100 past the user's totalCharge: 500 + 100 =
        // 600.
        game.applyItem(2, player, enemy);
        assertEquals(600, game.track.eventMark);
        game.applyItem(3, player, enemy);
        assertEquals(600, game.track.endLineMark);
    }

    @Test
    public void aStateLastsItsTimerAndTheDefaultsComeBackOnTheCallAfter() {
        toPausedRace();
        Player2 car = game.player;
        // With timer 1, the first call still holds state 5. The second ends it, but canMove stays
        // false; the third restores canMove and maxCharge 10.
        car.state = 5;
        car.stateTimer = 1;
        car.applyState();
        assertFalse(car.canMove);
        car.applyState();
        assertEquals(0, car.state);
        assertFalse(car.canMove);
        car.applyState();
        assertTrue(car.canMove);
        assertEquals(10, car.maxCharge);
    }

    @Test
    public void chargeRisesEveryThirdCallAndSwayNeedsChargeAndStopsAt40() {
        toPausedRace();
        // A new car apart from the race's own, whose charge starts at 0.
        Player2 car = new Player2(game);
        // Two calls leave the charge at 0, and the third makes it 1.
        car.chargeUp();
        car.chargeUp();
        assertEquals(0, car.charge);
        // With no charge, swingLeft leaves sway at 0.
        car.swingLeft();
        assertEquals(0, car.sway);
        car.chargeUp();
        assertEquals(1, car.charge);
        car.charge = 10;
        // Ten right swings with charge 10 stop sway at 40 and leave animFrame at 4. decay then
        // takes one charge, 10 to 9.
        for (int i = 0; i < 10; i++) {
            car.swingRight();
        }
        assertEquals(40, car.sway);
        assertEquals(4, car.animFrame);
        car.decay();
        assertEquals(9, car.charge);
    }

    @Test
    public void oneItemATickTheLowestSlotFirstAndNoKeysWhileSpinning() {
        toPausedRace();
        Player2 car = game.player;
        // Slots 1 and 3 hold items and keys 3 and 9 are both down. One update uses only slot 1,
        // the lower.
        car.slots = new int[][] {{0, 0}, {2, 500}, {0, 0}, {3, 1000}};
        game.keyFlags = GameCanvas.KEY_PROP_3 | GameCanvas.KEY_PROP_9;
        car.update();
        assertEquals(0, car.slots[1][0]);
        assertEquals(3, car.slots[3][0]);
        // With the same flags still set, a second update uses nothing. Slot 3 is used only once
        // the flags change to PROP_9 alone.
        car.update();
        assertEquals(3, car.slots[3][0]);
        game.keyFlags = GameCanvas.KEY_PROP_9;
        car.update();
        assertEquals(0, car.slots[3][0]);
        car.slots[0][0] = 1;
        // In state 7, UP and PROP_1 change nothing: charge stays 4 and slot 0 keeps its item.
        // totalCharge still grows by the charge, 4.
        car.state = 7;
        car.charge = 4;
        int total = car.totalCharge;
        game.keyFlags = GameCanvas.KEY_UP | GameCanvas.KEY_PROP_1;
        car.update();
        assertEquals(total + 4, car.totalCharge);
        assertEquals(4, car.charge);
        assertEquals(1, car.slots[0][0]);
        game.keyFlags = 0;
    }

    @Test
    public void offRoadPullsTheSwayBackAndSlowsTheCarWhateverLiesThere() {
        toPausedRace();
        Player2 car = game.player;
        // With sway 38 the car is off the road. The balloon's spot is set on the car but
        // isShowBalloon is not, so nothing hits. Sway is pulled back by 2 to 36, charge drops by
        // 1, and state stays 0.
        car.sway = 38;
        car.charge = 5;
        game.track.X_ShowBalloon = car.centerX;
        game.track.Y_ShowBalloon = car.baseY;
        game.applyState(car);
        assertEquals(36, car.sway);
        assertEquals(4, car.charge);
        assertEquals(0, car.state);
        // On the other side, -38 is pulled back to -36.
        car.sway = -38;
        game.applyState(car);
        assertEquals(-36, car.sway);
    }

    @Test
    public void balloonPoleAndSignHitTheCarOnlyOnceTheyReachIt() {
        toPausedRace();
        Player2 car = game.player;
        RaceTrack track = game.track;
        car.sway = 0;
        track.isShowBalloon = true;
        // One pixel above baseY the balloon misses. At baseY it hits: state 7 with timer 10, the
        // balloon hidden and its Y set to 90.
        track.X_ShowBalloon = car.centerX + car.hitHeight / 2;
        track.Y_ShowBalloon = car.baseY - 1;
        game.applyState(car);
        assertEquals(0, car.state);
        track.Y_ShowBalloon = car.baseY;
        game.applyState(car);
        assertEquals(7, car.state);
        assertEquals(10, car.stateTimer);
        assertFalse(track.isShowBalloon);
        assertEquals(90, track.Y_ShowBalloon);
        // The pole at the car gives state 6 with timer 20 and moves eventMark to 18000.
        track.X_ShowEvent = car.centerX;
        track.Y_ShowEvent = car.baseY;
        track.eventMark = 700;
        game.applyState(car);
        assertEquals(6, car.state);
        assertEquals(20, car.stateTimer);
        assertEquals(18000, track.eventMark);
        // The sign gives state 2 with timer 10, takes money from 1005 to 904, and moves
        // endLineMark to 18000.
        car.money = 1005;
        track.X_ShowEndLineXY = car.centerX;
        track.Y_ShowEndLineXY = car.baseY;
        track.endLineMark = 700;
        game.applyState(car);
        assertEquals(2, car.state);
        assertEquals(10, car.stateTimer);
        assertEquals(904, car.money);
        assertEquals(18000, track.endLineMark);
    }

    @Test
    public void thePickupPairGivesTheItemOfTheMarkItCameFrom() {
        toPausedRace();
        Player2 car = game.player;
        RaceTrack track = game.track;
        car.sway = 0;
        // pickupIndex already points past the mark the pair came from. Index 1 reads items[0], and
        // index 0 wraps to the last entry.
        game.items[0][1] = 2;
        game.items[game.items.length - 1][1] = 1;
        track.pickupIsShow = true;
        track.pickupIndex = 1;
        track.pairLeftX = car.centerX;
        track.pairY = car.baseY;
        game.applyState(car);
        // The stored value 2 gives item 3, worth 1000, in the first free slot. The pair is hidden
        // and pairY is reset to 0.
        assertArrayEquals(new int[] {3, 1000}, car.slots[0]);
        assertFalse(track.pickupIsShow);
        assertEquals(0, track.pairY);
        track.pickupIndex = 0;
        track.pairRightX = car.centerX;
        track.pairY = car.baseY;
        game.applyState(car);
        // From the right side and the last entry, the value 1 gives item 2, worth 500, in slot 1.
        assertArrayEquals(new int[] {2, 500}, car.slots[1]);
    }

    @Test
    public void marksOnTheTrackShowThePickupPairTheBalloonAtItsOwnSideAndTheArmedPole() throws Exception {
        toPausedRace();
        RaceTrack track = game.track;
        int next = track.pickupIndex;
        // Puts the track exactly on the next pickup mark and on every balloon mark. Each balloon's
        // side value is its index times 1000.
        track.distance = game.items[next][0];
        for (int i = 0; i < game.balloons.length; i++) {
            game.balloons[i][0] = track.distance;
            game.balloons[i][1] = i * 1000;
        }
        // balloonIndex is private, so reflection reads which balloon is due.
        java.lang.reflect.Field balloonIndex = RaceTrack.class.getDeclaredField("balloonIndex");
        balloonIndex.setAccessible(true);
        int balloon = balloonIndex.getInt(track);
        // A pole armed 100 ahead of the player is shown. Once the player's totalCharge passes it,
        // the pole is hidden and eventMark is reset to 18000.
        track.eventMark = game.player.totalCharge + 100;
        track.updateEvents();
        assertTrue(track.pickupIsShow);
        assertEquals(next + 1, track.pickupIndex);
        assertTrue(track.isShowBalloon);
        // Dividing by 1000 gives back the index, so the balloon shown is the one balloonIndex
        // pointed at.
        assertEquals(balloon, track.X_ShowBalloon / 1000);
        assertTrue(track.isShowEvent);
        assertFalse(track.isShowEndLine);
        game.player.totalCharge += 200;
        track.updateEvents();
        assertFalse(track.isShowEvent);
        assertEquals(18000, track.eventMark);
    }

    @Test
    public void aCurveHoldsTheDistanceAndPushesTheCarsUntilItEnds() {
        toPausedRace();
        RaceTrack track = game.track;
        game.player.charge = 10;
        game.player.sway = 0;
        // Putting the track on the first obstacle starts a curve. While it lasts the distance must
        // not move, and the loop fails after 100 passes.
        track.distance = game.obstacles[0][0];
        track.updateEvents();
        assertTrue(track.isChallenge);
        int ticks = 0;
        while (track.isChallenge) {
            track.update();
            track.updateEvents();
            assertEquals(game.obstacles[0][0], track.distance);
            assertTrue(ticks++ < 100);
        }
        // The first curve turns right (direction 1), which pushes the cars left.
        assertTrue(game.player.sway < 0);
        // After the curve, the track must run on and land exactly on the second obstacle within
        // 1000 passes in all.
        while (!track.isChallenge) {
            track.update();
            track.updateEvents();
            assertTrue(ticks++ < 1000);
        }
        assertEquals(game.obstacles[1][0], track.distance);
    }

    @Test
    public void carsSideBySideCollideAndTheNearerOneLosesCharge() {
        toPausedRace();
        Player2 player = game.player;
        Player2 enemy = game.enemy;
        player.sway = 0;
        enemy.sway = 0;
        player.charge = 1;
        // The enemy is 10 to the left on the same baseY. Each car is pushed 2 away from the other,
        // and the player's charge of 1 drops to 0.
        enemy.centerX = player.centerX - 10;
        enemy.baseY = player.baseY;
        game.updateRound();
        assertEquals(2, player.sway);
        assertEquals(-2, enemy.sway);
        assertEquals(0, player.charge);
        enemy.charge = 5;
        // The enemy is 10 to the right and 5 lower. The pushes undo the first ones, returning both
        // sways to 0, and the enemy, with the greater baseY, loses 2 charge, 5 to 3.
        enemy.centerX = player.centerX + 10;
        enemy.baseY = player.baseY + 5;
        game.updateRound();
        assertEquals(0, player.sway);
        assertEquals(0, enemy.sway);
        assertEquals(3, enemy.charge);
        // At 60 apart there is no push.
        enemy.centerX = player.centerX + 60;
        game.updateRound();
        assertEquals(0, player.sway);
    }

    @Test
    public void theAiUsesItemsByDifficultyAndNothingWhileItSpins() {
        toPausedRace();
        Player2 enemy = game.enemy;
        // EASY (1) uses none, NORMAL (0) slots 1 and 3, HARD (2) its first item too.
        int[] difficulties = {1, 0, 2};
        String[] used = {"", "13", "013"};
        // Each pass restocks all four slots. The digits of the emptied slots must match the
        // difficulty, and sway 38 is steered back by 6 to 32.
        for (int d = 0; d < 3; d++) {
            game.difficulty = difficulties[d];
            enemy.state = 0;
            enemy.charge = 10;
            enemy.sway = 38;
            enemy.slots = new int[][] {{2, 500}, {3, 1000}, {2, 500}, {3, 1000}};
            game.updateAi();
            String empty = "";
            for (int i = 0; i < 4; i++) {
                empty += enemy.slots[i][0] == 0 ? String.valueOf(i) : "";
            }
            assertEquals(used[d], empty);
            assertEquals(32, enemy.sway);
        }
        // Spinning in state 7, the enemy uses no item, but totalCharge still grows by its charge.
        enemy.state = 7;
        enemy.slots[0][0] = 2;
        int total = enemy.totalCharge;
        game.updateAi();
        assertEquals(2, enemy.slots[0][0]);
        assertEquals(total + enemy.charge, enemy.totalCharge);
    }

    @Test
    public void theRaceClockCarriesHundredthsIntoSecondsAndSecondsIntoMinutes() {
        toPausedRace();
        // 100 hundredths carry into a second and 60 seconds into a minute, both in one
        // updateRound. The text fields follow.
        game.subSeconds = 100;
        game.seconds = 59;
        game.minutes = 0;
        game.updateRound();
        assertEquals(0, game.subSeconds);
        assertEquals(0, game.seconds);
        assertEquals(1, game.minutes);
        assertEquals("1", game.minutesText);
        assertEquals("0", game.secondsText);
    }

    @Test
    public void theFinishShowsTheResultThenFiveSavesTheTimeAndLeadsBackToTheTitle() throws Exception {
        toPausedRace();
        // 1'23.40 is 1 × 6000 + 23 × 100 + 40 = 8340 hundredths.
        game.minutes = 1;
        game.seconds = 23;
        game.subSeconds = 40;
        // Equal totalCharge at the 18000 finish counts as the player's win. 2500 and 500 here, and
        // 1500 and 1500 below, are +1500 for the winner and +500 for the loser on top of 1000 and
        // 0.
        game.enemy.totalCharge = game.player.totalCharge;
        game.track.distance = 18000;
        game.updateRound();
        assertTrue(game.playerWon);
        assertEquals(2500, game.player.money);
        assertEquals(500, game.enemy.money);
        assertEquals(8340, game.totalTime);
        assertEquals(50, game.screenState);
        assertTrue(tunePlaying());
        assertTrue(TextScreen.of(game).contains("TIME:1'23.40\"\n"));
        // 5 on the result saves the time and shows the closing story (100). 5 again returns to the
        // title with no tune.
        tap(Canvas.KEY_NUM5);
        assertEquals(100, game.screenState);
        assertTrue(game.hasRecordStore("time"));
        assertTrue(TextScreen.of(game).contains("   The baby is moved by the\n"));
        tap(Canvas.KEY_NUM5);
        waitUntil("the title screen", () -> game.screenState == 10);
        assertNull(get("music"));
    }

    @Test
    public void theEnemyWinsTheFinishWithTheGreaterTotalCharge() {
        toPausedRace();
        // One more totalCharge is enough for the enemy to win.
        game.enemy.totalCharge = game.player.totalCharge + 1;
        game.track.distance = 18000;
        game.updateRound();
        assertFalse(game.playerWon);
        assertEquals(1500, game.player.money);
        assertEquals(1500, game.enemy.money);
    }
}
