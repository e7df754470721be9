/*
 * Checks the race times saved in the record store named time: the HERO screen, the five fastest
 * shown in order, and a store that keeps six. Each record holds one int in hundredths of a second.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordsTest extends MidletTestBase {

    /**
     * Reads the int at the front of record id.
     */
    private static int time(RecordStore store, int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
    }

    @Test
    public void heroShowsNoRecordWhileNoTimeIsSaved() throws Exception {
        toMainMenu();
        // Two forward steps from NEW GAME reach HERO, submenu 2.
        tap(-4, -4, Canvas.KEY_NUM5);
        assertEquals(2, subMenuState());
        assertEquals("NO RECORD!\nDEMO\n", TextScreen.of(game));
    }

    @Test
    public void recordsShowTheFiveFastestSavedTimesFastestFirst() {
        toMainMenu();
        // Six times are saved, and 15000, the slowest, is left out of the five drawn. Hundredths
        // print without padding, so 6001 shows as 1'0.1".
        int[] times = {9000, 8340, 15000, 6001, 7000, 12000};
        for (int i = 0; i < times.length; i++) {
            game.saveTime(times[i]);
        }
        // Drawn from the main menu, where the game loop does not draw the records itself.
        TextScreen screen = new TextScreen();
        game.drawRecords(screen);
        assertEquals("1  1'0.1\"\n2  1'10.0\"\n3  1'23.40\"\n4  1'30.0\"\n5  2'0.0\"\n",
                screen.toString());
    }

    @Test
    public void theStoreKeepsSixTimesAndALaterTimeReplacesTheSlowestOnlyWhenFaster() throws Exception {
        // No menu is needed, since saveTime writes the store directly. The first six times fill
        // ids 1 to 6. 9000 is slower than the slowest, 8000 at id 2, so it is dropped; 6000 then
        // replaces 8000, and id 6 keeps 1000.
        int[] times = {3000, 8000, 2000, 5000, 4000, 1000, 9000, 6000};
        for (int i = 0; i < times.length; i++) {
            game.saveTime(times[i]);
        }
        RecordStore store = RecordStore.openRecordStore("time", false);
        try {
            assertEquals(6, store.getNumRecords());
            assertEquals(6000, time(store, 2));
            assertEquals(1000, time(store, 6));
        } finally {
            store.closeRecordStore();
        }
    }
}
