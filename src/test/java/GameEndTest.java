/*
 * Plays a whole seeded normal game to its final ranking, leading through each results and
 * standings page with fire and answering screen 54 with down and fire. It then checks the point
 * total, the in-memory records and stats, and the statistics record saved to the UUDATA store once
 * the title returns.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameEndTest {
    @Test
    public void aNormalGameEndsWithRankingResultAndStoredStatistics() throws Exception {
        Game.boot();
        final MahjongRound table = Game.seededNormal(3);
        Game.play("the final ranking", 400000, new Game.Condition() {
            public boolean holds() {
                if (Game.shows(57)) return true;
                if (Game.leadThroughResults()) return false;
                if (Game.shows(49) && (Game.overlay(1, 50) || Game.overlay(1, 55) || Game.overlay(1, 56))) {
                    Game.sleep(200);
                    Game.press(Game.FIRE);
                } else if (Game.shows(54)) {
                    Game.press(Game.DOWN);
                    Game.press(Game.FIRE);
                }
                return false;
            }
        });
        Game.render();
        // The first-placed seat is used below as an index into stats.
        int rank = table.seatByRank[0];
        int total = 0;
        for (int seat = 0; seat < 4; seat++) total += table.seats[seat].points;
        assertEquals(100000 + 20000, total);
        Game.press(Game.FIRE);
        Game.waitForScreen(58);
        Game.render();
        assertEquals(1, GameScreen3.records[71]);
        assertEquals(1, GameScreen3.stats[13]);
        assertEquals(1, GameScreen3.stats[rank]);
        // Each opponent's level indexes records, and each of those counters must be 1 after this
        // one game.
        for (int seat = 1; seat < 4; seat++) assertEquals(1, GameScreen3.records[table.seats[seat].level]);
        Game.press(Game.FIRE);
        Game.waitForScreen(0);
        RecordStore store = RecordStore.openRecordStore("UUDATA", false);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        store.closeRecordStore();
        // Record 2 starts with a zero byte; past it, sixteen and then thirteen ints are skipped to
        // reach the int that must read 1.
        assertEquals(0, data.readByte());
        data.skipBytes(16 * 4 + 13 * 4);
        assertEquals(1, data.readInt());
    }
}
