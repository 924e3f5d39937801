/*
 * Starts each game mode from the title in one booted emulator and checks how the table is seated
 * and scored. Every test ends back on the title through quitGame, where the next one in name order
 * begins.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameModesTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    /**
     * Collecting into a set merges equal levels, so a size of 3 means three distinct opponents.
     */
    private static Set<Integer> opponents(MahjongRound table) {
        Set<Integer> levels = new HashSet<Integer>();
        for (int seat = 1; seat < 4; seat++) levels.add(table.seats[seat].level);
        return levels;
    }

    @Test
    public void normalGameSeatsTheThreeChosenOpponentsAt25000() {
        Game.startMode(0);
        Game.waitForScreen(21);
        // The three fire presses pick the opponents, with right moves between them, and the seated
        // levels must then be 0, 1 and 2.
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitForScreen(26);
        Game.render();
        Game.press(Game.FIRE);
        Game.waitForScreen(29);
        MahjongRound table = Game.table();
        assertFalse(MahjongRound.challengeMode);
        assertEquals(0, GameScreen3.practiceMode);
        assertEquals(12, table.seats[0].level);
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 1, 2)), opponents(table));
        // handSnapshot holds seat s's score at index 8 + 2 * s, so seats 0 to 3 read indices 8,
        // 10, 12 and 14.
        for (int seat = 0; seat < 4; seat++) assertEquals(25000, GameScreen3.handSnapshot[8 + 2 * seat]);
        Game.quitGame();
    }

    @Test
    public void challengeGameStartsFromTheStreakTable() {
        // Streak value 3 for character 4 makes the starting score come from constants[174 + 3],
        // and records[75] becomes 2048 + 4.
        GameScreen3.records[56 + 4] = 3;
        Game.startMode(1);
        Game.waitForScreen(21);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForScreen(26);
        Game.press(Game.FIRE);
        Game.waitForScreen(29);
        MahjongRound table = Game.table();
        assertTrue(MahjongRound.challengeMode);
        assertEquals(4, MahjongRound.challengeCharacter);
        assertEquals(4, table.seats[0].level);
        assertEquals(3, opponents(table).size());
        assertFalse(opponents(table).contains(4));
        assertEquals(GameScreen3.constants[174 + 3], GameScreen3.handSnapshot[8]);
        assertEquals(2048 + 4, GameScreen3.records[75]);
        Game.quitGame();
    }

    @Test
    public void practiceGameOpensEveryHand() {
        Game.startMode(2);
        Game.waitForScreen(29);
        assertEquals(1, GameScreen3.practiceMode);
        for (int seat = 0; seat < 4; seat++) assertEquals(1, GameScreen3.playerOpen[seat]);
        assertEquals(3, opponents(Game.table()).size());
        Game.quitGame();
    }

    @Test
    public void inGameMenuChangesGameSettingsAndQuits() {
        // Flag 2 starts cleared so that the first left press in settings can be seen to set it.
        // The second row's left press must clear flag 3, which waitForOwnTurn set.
        GameScreen3.clearFlag(2);
        Game.startMode(2);
        Game.waitForOwnTurn();
        Game.press(Game.SOFT_LEFT);
        Game.waitForScreen(75);
        Game.render();
        Game.press(Game.FIRE);
        Game.waitForScreen(8);
        Game.press(Game.LEFT);
        assertTrue(GameScreen3.isFlagSet(2));
        Game.press(Game.DOWN);
        Game.press(Game.LEFT);
        assertFalse(GameScreen3.isFlagSet(3));
        Game.render();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForScreen(75);
        // Leaving settings returns to the in-game menu with its cursor on row 0.
        assertEquals(0, GameScreen3.cursor);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Row 1 opens screen 61, the page title entry 3 opens, and two right soft presses return
        // to the table.
        Game.waitForScreen(61);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(75);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(29);
        Game.quitGame();
        assertEquals(0, GameScreen3.saveVersion);
    }
}
