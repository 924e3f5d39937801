/*
 * Plays a seeded practice hand on fire alone until every wall tile is gone. It then leads through
 * two pages to the standings and checks each seat's payment, what the standings show, and the next
 * dealer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DrawTest {
    @Test
    public void anExhaustiveDrawPaysTenpaiAndPassesANotenDeal() {
        Game.boot();
        final MahjongRound table = Game.seededPractice(1);
        int dealer = table.roundInfo[3];
        Game.play("the exhaustive draw", 90000, new Game.Condition() {
            public boolean holds() { return Game.shows(45); }
        });
        assertEquals(0, table.tilesLeft);
        Game.render();
        int tenpai = 0;
        int[] before = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            before[seat] = table.seats[seat].points;
            if (table.seats[seat].waiting) tenpai++;
        }
        // The expected change below divides by tenpai and by 4 - tenpai, so both must be non-zero.
        assertTrue(tenpai > 0 && tenpai < 4);
        boolean dealerTenpai = table.seats[dealer].waiting;
        Game.press(Game.FIRE);
        Game.waitForScreen(46);
        Game.render();
        Game.press(Game.FIRE);
        Game.waitForScreen(49);
        // pcmd[49] is the standings entry's start offset, and the value one past it must be 90.
        assertEquals("the standings show each seat's change", 90, GameScreen3.pcmd[GameScreen3.pcmd[49] + 1]);
        int[] shown = (int[]) Game.privateStatic(GameScreen3.class, "scoreChanges");
        int[] scores = (int[]) Game.privateStatic(GameScreen3.class, "previousScores");
        Game.render();
        for (int seat = 0; seat < 4; seat++) {
            int change = table.seats[seat].points - before[seat];
            // 3000 is shared by the tenpai seats and paid by the rest. With two tenpai each side
            // moves 1500, and with one tenpai it gains 3000 while the others lose 1000 each.
            assertEquals(table.seats[seat].waiting ? 3000 / tenpai : -3000 / (4 - tenpai), change);
            assertEquals(change, shown[seat]);
            assertEquals(table.seats[seat].points, scores[seat]);
        }
        // A tenpai dealer keeps the deal, otherwise it moves one seat on (seat 3 wraps to 0), and
        // roundInfo[2] must then read 1.
        assertEquals(dealerTenpai ? dealer : (dealer + 1) % 4, table.roundInfo[3]);
        assertEquals(1, table.roundInfo[2]);
    }
}
