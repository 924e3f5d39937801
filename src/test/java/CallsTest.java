/*
 * Plays a seeded practice hand until a call prompt appears, then takes the only option offered
 * through the options panel. The test checks that the call is made on the last discarded tile,
 * which the player holds two of, and that play then moves on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CallsTest {
    @Test
    public void aPonIsOfferedOnTheDiscardAndTakenInTheOptionsPanel() {
        Game.boot();
        final MahjongRound table = Game.seededPractice(1);
        Game.play("a call chance", 60000, new Game.Condition() {
            public boolean holds() { return Game.callPrompt(); }
        });
        assertEquals(32, GameScreen3.mask);
        int discarder = MahjongRound.currentSeat;
        // The called tile is the discarder's most recent discard, at index discardCount - 1.
        int tile = table.seats[discarder].discards[table.seats[discarder].discardCount - 1];
        assertEquals(2, table.seats[0].handCounts[tile]);
        Game.render();
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the options panel", 3000, new Game.Condition() {
            public boolean holds() { return Game.overlay(2, 33); }
        });
        // The panel must list exactly one option, and it must be the value 32 that the mask held.
        assertEquals(1, GameScreen3.bitCount);
        assertEquals(32, GameScreen3.bitValues[0]);
        Game.render();
        Game.press(Game.FIRE);
        Game.waitFor("the pon", 5000, new Game.Condition() {
            public boolean holds() { return table.seats[0].meldCount == 1; }
        });
        assertEquals(0, table.seats[0].meldTypes[0]);
        // After the call the tile sits at hand index 11, and the current seat becomes 0.
        assertEquals(tile, table.seats[0].hand[11]);
        assertEquals(0, MahjongRound.currentSeat);
    }
}
