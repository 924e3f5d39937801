/*
 * Two tests that run in name order and share one saved snapshot. The first plays a seeded normal
 * game up to the standings. It checks that the deal moves on correctly and that the points and
 * sticks still add up. It then saves and quits and keeps a copy of the snapshot. The second starts
 * a game from the menu, picks the saved game, and compares the restored round state and points
 * with that copy. Continuing from there clears the save.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is needed because test b reads `saved`, which only test a fills.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveResumeTest {
    /**
     * Layout as read back in test b: entries 0 to 7 mirror roundInfo, and seat n's points sit at 8
     * + 2n.
     */
    private static int[] saved;

    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    @Test
    public void a_betweenHandsTheDealRotatesAndSaveAndQuitKeepsTheGame() {
        MahjongRound table = Game.seededNormal(5);
        int dealer = table.roundInfo[3];
        Game.playToStandings();
        Game.render();
        boolean exhausted = (Boolean) Game.privateStatic(MahjongRound.class, "wallExhausted");
        // On an exhaustive draw the dealer stays if tenpai; otherwise the dealer stays only by
        // winning.
        boolean dealerKept = exhausted ? table.seats[dealer].waiting : MahjongRound.activeSeat == dealer;
        assertEquals(dealerKept ? dealer : (dealer + 1) % 4, table.roundInfo[3]);
        assertEquals(exhausted || dealerKept ? 1 : 0, table.roundInfo[2]);
        // Each riichi stick counts as 1000, so the table total stays 4 × 25000.
        int total = table.roundInfo[4] * 1000;
        for (int seat = 0; seat < 4; seat++) total += table.seats[seat].points;
        assertEquals(100000, total);
        Game.press(Game.DOWN);
        assertTrue(Game.overlay(1, 51));
        Game.press(Game.FIRE);
        Game.waitForScreen(0);
        assertEquals(1, GameScreen3.saveVersion);
        // Copied at once, because continuing the game in test b resets the save.
        saved = GameScreen3.handSnapshot.clone();
        assertEquals(table.roundInfo[3], saved[3]);
    }

    @Test
    public void b_startGameOffersTheSavedGameAndResumesItsStandings() {
        Game.mainMenu(0);
        Game.waitFor("the saved game choice", 5000, new Game.Condition() {
            public boolean holds() { return GameScreen3.menuPage == 2; }
        });
        Game.render();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForScreen(42);
        Game.render();
        MahjongRound table = Game.table();
        for (int i = 0; i < 8; i++) assertEquals(saved[i], table.roundInfo[i]);
        // For example, seat 2's points are at saved[12].
        for (int seat = 0; seat < 4; seat++) assertEquals(saved[8 + 2 * seat], table.seats[seat].points);
        assertFalse(MahjongRound.challengeMode);
        Game.press(Game.FIRE);
        Game.waitForScreen(29);
        assertEquals(0, GameScreen3.saveVersion);
        Game.quitGame();
    }
}
