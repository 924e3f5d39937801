/*
 * Visits title entries 2 to 5 in name order on one booted emulator: settings, help, records and
 * about. Each test starts and ends on the title, and renders the pages it reaches so that a draw
 * script that throws fails the test.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    @Test
    public void settingsKeepVibrationInTheRecordStoreHeader() throws Exception {
        Game.mainMenu(2);
        Game.waitForScreen(9);
        // Settings opens on row 1; down then left sets flag 1. The right soft key stores it, so
        // the first record's byte 3 must have bit 2 set.
        assertEquals(1, GameScreen3.cursor);
        Game.press(Game.DOWN);
        Game.press(Game.LEFT);
        assertTrue(GameScreen3.isFlagSet(1));
        Game.render();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(0);
        RecordStore store = RecordStore.openRecordStore("UUDATA", false);
        byte[] header = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, header[3] & 2);
    }

    @Test
    public void helpFlipsTheSubPagesOfEachPage() {
        Game.mainMenu(3);
        Game.waitForScreen(61);
        // One up press must land the help cursor on row 4.
        Game.press(Game.UP);
        assertEquals(4, GameScreen3.cursor);
        Game.press(Game.FIRE);
        Game.waitForScreen(66);
        // Twelve right presses step the sub-pages 1, 2, … 11 and then back to 0, which page % 12
        // gives on the last press.
        for (int page = 1; page <= 12; page++) {
            Game.render();
            Game.press(Game.RIGHT);
            assertEquals(page % 12, GameScreen3.cursor);
        }
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(61);
        assertEquals(4, GameScreen3.cursor);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForScreen(62);
        // Left on screen 62 must land on sub-page 2, and two right soft presses then go back
        // through the list to the title.
        Game.press(Game.LEFT);
        assertEquals(2, GameScreen3.cursor);
        Game.render();
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(0);
    }

    @Test
    public void recordsShowTheirFourViews() {
        Game.mainMenu(4);
        Game.waitForScreen(73);
        // Each row lists the screens a view cycles through on right. The inner loop runs one step
        // past the end to check the wrap, so view 1 visits 14, 15, 16 and then 14.
        int[][] pages = {{11, 12}, {14, 15, 16}, {17, 18}, {19, 20}};
        for (int view = 0; view < 4; view++) {
            Game.waitForScreen(73);
            while (GameScreen3.cursor != view) Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            for (int i = 0; i <= pages[view].length; i++) {
                Game.waitForScreen(pages[view][i % pages[view].length]);
                Game.render();
                Game.press(Game.RIGHT);
            }
            Game.press(Game.SOFT_RIGHT);
        }
        Game.waitForScreen(73);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(0);
    }

    @Test
    public void aboutGoesBackOnTheRightSoftKey() {
        Game.mainMenu(5);
        Game.waitForScreen(78);
        Game.render();
        Game.press(Game.FIRE);
        // Fire leaves the about page where it is.
        assertTrue(Game.shows(78));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(0);
    }
}
