/*
 * Plays a seeded practice game until a win banner shows. It expects seat 2 to win by ron on seat
 * 3's discard with a single yaku worth 1500. Screens 47, 48 and 49 then follow in order. Points
 * are settled only when 49 is reached, so the totals are compared with the values read before the
 * banner ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WinTest {
    @Test
    public void aRonShowsBannerYakuPointsAndPaysFromTheDiscarder() {
        Game.boot();
        final MahjongRound table = Game.seededPractice(2);
        Game.play("a win", 60000, new Game.Condition() {
            public boolean holds() { return Game.overlay(2, 44) && GameScreen3.screenMode <= 1; }
        });
        // activeSeat holds the winner and currentSeat the discarder, the same roles settlement
        // uses.
        int winner = MahjongRound.activeSeat;
        int discarder = MahjongRound.currentSeat;
        assertEquals(2, winner);
        assertEquals(3, discarder);
        Game.render();
        // Read while the banner is still up, before any payment.
        int[] before = new int[4];
        for (int seat = 0; seat < 4; seat++) before[seat] = table.seats[seat].points;
        Game.waitFor("the banner to end", 10000, new Game.Condition() {
            public boolean holds() { return !Game.overlay(2, 44); }
        });
        Game.press(Game.FIRE);
        Game.waitForScreen(47);
        HandPlayer hand = table.seats[winner];
        assertEquals(1, hand.bestYakuCount);
        assertEquals(5, hand.bestYakus[0]);
        assertEquals(winner, table.roundInfo[3]);
        assertEquals(1500, hand.payout);
        // the dora shown under the hand value is a tile from p0.png
        int[] pixel = new int[1];
        // Samples one pixel at (65, 190) on the hand-value screen.
        Game.render().getRGB(pixel, 0, 1, 65, 190, 1, 1);
        assertEquals(0xf5f0dc, pixel[0] & 0xffffff);
        Game.press(Game.FIRE);
        Game.waitForScreen(48);
        Game.render();
        // Read before screen 49, because the winner takes the sticks when points settle.
        int sticks = table.roundInfo[4];
        Game.press(Game.FIRE);
        Game.waitForScreen(49);
        assertEquals(before[winner] + 1500 + 1000 * sticks, table.seats[winner].points);
        // The discarder pays exactly the payout, so no honba was on the table before this hand.
        assertEquals(before[discarder] - 1500, table.seats[discarder].points);
        // the dealer won, so the deal stays and a honba is added
        assertEquals(winner, table.roundInfo[3]);
        assertEquals(1, table.roundInfo[2]);
    }
}
