/*
 * Starts a game in mode 2 and checks the hand cursor on the player's own turn. Selection starts on
 * the last tile, one LEFT press moves it back by one, and holding LEFT repeats. FIRE then discards
 * the selected tile. Play continues until seats 1 and 3 have each discarded or called.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TurnTest {
    @Test
    public void cursorMovesAndRepeatsThenFireDiscardsTheChosenTile() {
        Game.boot();
        Game.startMode(2);
        Game.waitForOwnTurn();
        final HandPlayer player = Game.table().seats[0];
        // A remainder of 2 means the seat has drawn and must now discard.
        assertEquals(2, player.handSize % 3);
        int last = player.handSize - 1;
        assertEquals(last, MahjongRound.selection);
        Game.press(Game.LEFT);
        assertEquals(last - 1, MahjongRound.selection);
        // a held arrow repeats
        MahjongRound.game.keyPressed(-3);
        Game.sleep(1200);
        MahjongRound.game.keyReleased(-3);
        assertTrue("selection " + MahjongRound.selection, MahjongRound.selection <= last - 4);
        int tile = player.hand[MahjongRound.selection];
        final int discarded = player.discardCount;
        Game.press(Game.FIRE);
        // The discard is checked only after discardCount grows, so the assertion below never reads
        // a stale slot.
        Game.waitFor("the discard", 3000, new Game.Condition() {
            public boolean holds() { return player.discardCount == discarded + 1; }
        });
        assertEquals(tile, player.discards[discarded]);
        // the computer seats draw and discard by themselves
        final MahjongRound table = Game.table();
        Game.play("the next seats' discards", 60000, new Game.Condition() {
            public boolean holds() {
                return table.seats[1].discardCount + table.seats[1].meldCount > 0
                        && table.seats[3].discardCount + table.seats[3].meldCount > 0;
            }
        });
    }
}
