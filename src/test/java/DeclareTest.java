/*
 * Drives one seeded practice hand through a kan, a riichi and a tsumo. Seat 0's hand and the
 * coming wall tiles are rewritten through reflection while play stands at a call prompt, and each
 * declaration is then taken from the options panel. Each step waits on the mask and the turn
 * before it goes on. nextDraw and field read private MahjongRound ints to find where the game will
 * deal. choose steps the panel cursor to a given option value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Kan, riichi and tsumo on the player's own turn. The hand and the next wall tiles are set while
 * the game waits at a call prompt, so the declarations come up on the following turns.
 */
public class DeclareTest {
    /**
     * The table's private wall array, fetched once in the test so that nextDraw can write into it.
     */
    private static int[] wall;

    /**
     * Reads a private int of the table by name and turns any reflection failure into an
     * AssertionError.
     */
    private static int field(MahjongRound table, String name) {
        try {
            java.lang.reflect.Field field = MahjongRound.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(table);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts tile at the n-th wall position the game deals next. */
    private static void nextDraw(MahjongRound table, int n, int tile) {
        // Example: wallIndex 50 and n 3 write position 53, while wallIndex 134 and n 3 wrap round
        // to position 1.
        wall[(field(table, "wallIndex") + n) % 136] = tile;
    }

    private static void choose(int option) {
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the options panel", 3000, new Game.Condition() {
            public boolean holds() { return Game.overlay(2, 33); }
        });
        while (GameScreen3.bitValues[GameScreen3.cursor] != option) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    @Test
    public void kanRiichiAndTsumoAreDeclaredThroughTheOptionsPanel() throws Exception {
        Game.boot();
        GameScreen3.clearFlag(2);
        final MahjongRound table = Game.seededPractice(2);
        java.lang.reflect.Field wallField = MahjongRound.class.getDeclaredField("wall");
        wallField.setAccessible(true);
        wall = (int[]) wallField.get(table);
        Game.play("a chi chance from the left", 60000, new Game.Condition() {
            // Stopping on a prompt while seat 3 is current leaves time to rewrite the hand before
            // seat 0 draws.
            public boolean holds() { return Game.callPrompt() && MahjongRound.currentSeat == 3; }
        });
        final HandPlayer player = table.seats[0];
        while (player.handSize > 0) player.removeTileAt(player.handSize - 1);
        // Three 27s here and the 27 planted as the next draw make the four of a kind. countWaits
        // refreshes the waits for the new hand.
        for (int tile : new int[]{2, 3, 4, 13, 14, 15, 15, 16, 17, 27, 27, 27, 23}) player.addTile(tile);
        player.sortHand();
        player.countWaits();
        nextDraw(table, 0, 27);
        // The kan replacement is taken from a spot worked out from wallStart and wallTailOffset,
        // not from wallIndex, and it is set to 31.
        wall[(field(table, "wallStart") + (1 ^ field(table, "wallTailOffset"))) % 136] = 31;
        // Fire declines the call, so play goes on to the player's draw of the planted 27.
        Game.press(Game.FIRE);
        Game.waitFor("the player's turn", 20000, new Game.Condition() {
            public boolean holds() { return Game.ownTurn(); }
        });
        // four of a kind and a tenpai hand: kan and riichi are offered
        assertEquals(8 | 16, GameScreen3.mask);
        choose(16);
        Game.waitFor("the turn after the kan", 20000, new Game.Condition() {
            public boolean holds() { return Game.ownTurn() && player.meldCount == 1; }
        });
        // Taking option 16 leaves one meld of type 12 and only option 8 on offer.
        assertEquals(12, player.meldTypes[0]);
        assertEquals(8, GameScreen3.mask);
        choose(8);
        Game.waitFor("the discard after riichi", 20000, new Game.Condition() {
            public boolean holds() { return Game.ownTurn() && GameScreen3.mask == 0; }
        });
        // With four seats and no calls, the player's next two draws come 3 and 7 positions past
        // wallIndex. They will be 18 and then 23.
        nextDraw(table, 3, 18);
        nextDraw(table, 7, 23);
        // The highlighted tile is the kan replacement 31, so fire throws it.
        assertEquals(31, player.hand[MahjongRound.selection]);
        int points = player.points;
        Game.press(Game.FIRE);
        // the stick is paid when the next seat draws; the riichi then takes effect
        Game.waitFor("the riichi stick", 20000, new Game.Condition() {
            public boolean holds() { return player.callState == 1; }
        });
        assertEquals(points - 1000, player.points);
        assertEquals(1, table.roundInfo[4]);
        // the next drawn tile goes out by itself
        final int discards = player.discardCount;
        Game.waitFor("the automatic discard", 30000, new Game.Condition() {
            public boolean holds() { return player.discardCount > discards; }
        });
        // The drawn 18 must be the discard that follows, at the next free slot.
        assertEquals(18, player.discards[discards]);
        Game.waitFor("the winning draw", 30000, new Game.Condition() {
            public boolean holds() { return Game.ownTurn(); }
        });
        // Drawing 23 brings option 2 into the mask.
        assertEquals(2, GameScreen3.mask & 2);
        choose(2);
        Game.waitFor("the win", 10000, new Game.Condition() {
            public boolean holds() { return Game.overlay(2, 44) && GameScreen3.screenMode == 1; }
        });
        assertEquals(0, MahjongRound.activeSeat);
        java.util.List<Integer> yaku = new java.util.ArrayList<Integer>();
        for (int i = 0; i < player.bestYakuCount; i++) yaku.add(player.bestYakus[i]);
        // The failure message prints the whole yaku list.
        assertTrue(yaku.toString(), yaku.contains(1) && yaku.contains(2));
    }
}
