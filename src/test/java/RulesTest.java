import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, through HandPlayer, MahjongRound and GameScreen3 themselves. */
public class RulesTest {
    // tiles: 1..9 characters, 10..18 circles, 19..27 bamboo, 28..31 winds, 32..34 dragons
    private static MahjongRound table;

    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
        table = new MahjongRound(MahjongRound.game);
        set(table, "tileSeen", new int[35]);
        for (int seat = 0; seat < 4; seat++) table.seats[seat].startRound(seat);
    }

    @Before
    public void freshTable() {
        table.tilesLeft = 50;
        table.turnCount = 5;
        table.kanCount = 0;
        table.doraTiles = new int[10];
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target instanceof Class ? null : target, args);
    }

    /** Seat with the given wind (0 = dealer) holding the tiles, sorted as after the deal. */
    private static HandPlayer hand(int wind, int... tiles) {
        HandPlayer player = table.seats[1];
        player.startRound(wind);
        for (int tile : tiles) player.addTile(tile);
        player.sortHand();
        return player;
    }

    private static HandPlayer ron(int wind, int tile, int... tiles) {
        HandPlayer player = hand(wind, tiles);
        player.addTile(tile);
        player.computeScore();
        return player;
    }

    private static HandPlayer tsumo(int wind, int tile, int... tiles) {
        HandPlayer player = hand(wind, tiles);
        player.drawTile(tile);
        player.computeScore();
        return player;
    }

    @Test
    public void waitsFuritenAndPassedWins() {
        HandPlayer player = hand(1, 1, 2, 3, 13, 14, 15, 25, 26, 27, 2, 2, 12, 13);
        assertEquals(2, player.countWaits());
        assertArrayEquals(new int[]{11, 14}, java.util.Arrays.copyOf(player.waitTiles, 2));
        assertEquals(4, player.getCallOptions(11, false) & 4);
        assertEquals(1, player.tryWin(11));
        // a wait that the hand itself discarded is furiten: no win offered on any wait
        player.discard(14);
        assertEquals(0, player.getCallOptions(11, false) & 4);
        assertEquals(0, player.tryWin(11));
        // a passed win stays refused until the seat draws again
        player = hand(1, 1, 2, 3, 13, 14, 15, 25, 26, 27, 2, 2, 12, 13);
        player.countWaits();
        player.pendingWin = true;
        table.notifyDiscard(0);
        assertEquals(0, player.tryWin(11));
        player.drawTile(5);
        assertFalse(player.passed);
        // thirteen orphans waits on all thirteen kinds
        player = hand(1, 1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34);
        assertEquals(13, player.countWaits());
    }

    @Test
    public void callOptionsOnADiscard() {
        HandPlayer player = hand(1, 3, 4, 7, 7, 7, 11, 12, 13, 20, 21, 22, 30, 31);
        // chi only for the next seat, pon and kan for any seat
        assertEquals(64, player.getCallOptions(5, true));
        assertEquals(0, player.getCallOptions(5, false));
        assertEquals(32 | 16, player.getCallOptions(7, false));
        table.kanCount = 4;
        assertEquals(32, player.getCallOptions(7, false));
        // no more calls on the last discard
        table.tilesLeft = 0;
        assertEquals(0, player.getCallOptions(7, true));
        // after riichi a discard is only a win, never a call
        table.tilesLeft = 50;
        player.callState = 1;
        assertEquals(0, player.getCallOptions(7, true));
    }

    @Test
    public void yakuHanAndDora() {
        // riichi, pair wait, two dora: 3 han 40 fu pays 5200 to a non-dealer, 7700 to the dealer
        table.doraTiles[0] = 23;
        HandPlayer player = hand(1, 1, 1, 1, 11, 12, 13, 14, 15, 16, 24, 25, 26, 23);
        player.callState = 1;
        player.addTile(23);
        assertEquals(5200, player.computeScore());
        assertEquals(3, player.bestHan);
        assertEquals(40, player.fu);
        assertEquals(2, player.pendingValue);
        assertEquals(java.util.Arrays.asList(1, 40), yaku(player));
        player = hand(0, 1, 1, 1, 11, 12, 13, 14, 15, 16, 24, 25, 26, 23);
        player.callState = 1;
        player.addTile(23);
        assertEquals(7700, player.computeScore());
        table.doraTiles[0] = 0;
        // menzen tsumo, pinfu, tanyao and iipeikou: 4 han 20 fu
        player = tsumo(1, 26, 2, 3, 4, 2, 3, 4, 14, 15, 16, 24, 25, 22, 22);
        assertEquals(java.util.Arrays.asList(2, 3, 5, 7), yaku(player));
        assertEquals(20, player.fu);
        assertEquals(5200, player.payout);
        assertEquals(2600, player.baseScore);
        assertEquals(1300, player.altScore);
        // seven pairs: 25 fu 2 han
        player = ron(1, 34, 1, 1, 4, 4, 11, 11, 16, 16, 20, 20, 31, 31, 34);
        assertEquals(java.util.Arrays.asList(13), yaku(player));
        assertEquals(1600, player.payout);
        // a hand with no yaku does not win
        player = hand(1, 1, 2, 3, 13, 14, 15, 25, 26, 27, 2, 2, 20, 22);
        player.addTile(21);
        assertEquals(0, player.computeScore());
        // yakuman: big three dragons and thirteen orphans, each 32000, 48000 for the dealer
        player = ron(1, 9, 32, 32, 32, 33, 33, 33, 34, 34, 34, 1, 2, 3, 9);
        assertEquals(27, player.bestYakus[0]);
        assertEquals(1, player.bestYakuCount);
        assertEquals(32000, player.payout);
        player = ron(0, 1, 1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34);
        assertEquals(28, player.bestYakus[0]);
        assertEquals(48000, player.payout);
    }

    private static java.util.List<Integer> yaku(HandPlayer player) {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (int i = 0; i < player.bestYakuCount; i++) ids.add(player.bestYakus[i]);
        return ids;
    }

    @Test
    public void fuAndThePayoutTable() {
        // open pung of white dragons, pair wait: 20 + 4 + 2 = 26 fu, 1 han, 1000
        HandPlayer player = hand(1, 32, 32, 2, 3, 4, 14, 15, 16, 22, 23, 24, 5, 31);
        player.callPung(32);
        player.meldCount++;
        player.removeTile(31);
        player.addTile(5);
        assertEquals(1000, player.computeScore());
        assertEquals(java.util.Arrays.asList(4), yaku(player));
        assertEquals(26, player.fu);
        // 111 234 44 is kept over 11 123 444, tried after it: 30 + 8 + 4 = 42 fu, riichi 1 han
        player = ron(1, 24, 1, 1, 1, 2, 3, 4, 4, 4, 13, 13, 13, 25, 26);
        player.callState = 1;
        assertEquals(1600, player.computeScore());
        assertEquals(42, player.fu);
        // riichi, ippatsu, pinfu, tanyao on a ron: 4 han 30 fu stays below a mangan
        assertEquals(7700, riichiIppatsu(ron(1, 26, 2, 3, 4, 14, 15, 16, 20, 21, 22, 24, 25, 14, 14)));
        // riichi, ippatsu and two dora with 40 fu: a mangan
        table.doraTiles[0] = 23;
        assertEquals(8000, riichiIppatsu(ron(1, 23, 1, 1, 1, 11, 12, 13, 14, 15, 16, 24, 25, 26, 23)));
        table.doraTiles[0] = 0;
        // 5 han 8000, 6 han 12000: menzen tsumo, pinfu, tanyao, iipeikou with riichi (and ippatsu)
        HandPlayer fiveHan = tsumo(1, 26, 2, 3, 4, 2, 3, 4, 14, 15, 16, 24, 25, 22, 22);
        fiveHan.callState = 1;
        assertEquals(8000, fiveHan.computeScore());
        assertEquals(12000, riichiIppatsu(tsumo(1, 26, 2, 3, 4, 2, 3, 4, 14, 15, 16, 24, 25, 22, 22)));
        // full flush with pinfu, riichi, ippatsu: 9 han 16000; with the straight 11 han 24000
        assertEquals(16000, riichiIppatsu(ron(1, 4, 1, 2, 3, 3, 4, 5, 6, 7, 8, 2, 3, 9, 9)));
        assertEquals(24000, riichiIppatsu(ron(1, 4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 9, 9)));
    }

    private static int riichiIppatsu(HandPlayer player) {
        player.callState = 1;
        player.afterKanDraws = 1;
        return player.computeScore();
    }

    /** Seats of the running game, set up for one settlement. */
    private static MahjongRound settle(int winner, int discarder, int dealer, int honba, int sticks) {
        MahjongRound game = Game.table();
        for (int seat = 0; seat < 4; seat++) {
            game.seats[seat].points = 25000;
            game.seats[seat].bestYakus[0] = 1;
        }
        MahjongRound.activeSeat = winner;
        MahjongRound.currentSeat = discarder;
        MahjongRound.honorSeat = -1;
        MahjongRound.windSeat = -1;
        game.roundInfo[2] = honba;
        game.roundInfo[3] = dealer;
        game.roundInfo[4] = sticks;
        return game;
    }

    private static int[] points(MahjongRound game) {
        return new int[]{game.seats[0].points, game.seats[1].points, game.seats[2].points, game.seats[3].points};
    }

    @Test
    public void settlementOfRonTsumoPaoAndExhaustiveDraw() {
        // ron: the discarder pays the hand plus 300 a honba; the winner also takes the sticks
        MahjongRound game = settle(1, 2, 0, 2, 1);
        game.seats[1].payout = 5200;
        MahjongRound.game.settleRound(false);
        assertArrayEquals(new int[]{25000, 25000 + 5800 + 1000, 25000 - 5800, 25000}, points(game));
        assertEquals(0, game.roundInfo[4]);
        // dealer tsumo: every other seat pays the dealer share plus 100 a honba
        game = settle(0, 0, 0, 1, 0);
        game.seats[0].baseScore = 2600;
        MahjongRound.game.settleRound(false);
        assertArrayEquals(new int[]{25000 + 3 * 2700, 25000 - 2700, 25000 - 2700, 25000 - 2700}, points(game));
        // non-dealer tsumo: the dealer pays the larger share
        game = settle(1, 1, 3, 0, 0);
        game.seats[1].baseScore = 2600;
        game.seats[1].altScore = 1300;
        MahjongRound.game.settleRound(false);
        assertArrayEquals(new int[]{25000 - 1300, 25000 + 5200, 25000 - 1300, 25000 - 2600}, points(game));
        // pao: big three dragons fed by seat 3, won on seat 2's discard: half each
        game = settle(1, 2, 0, 1, 0);
        game.seats[1].payout = 32000;
        game.seats[1].bestYakus[0] = 27;
        MahjongRound.honorSeat = 3;
        MahjongRound.game.settleRound(false);
        assertArrayEquals(new int[]{25000, 25000 + 32300, 25000 - 16300, 25000 - 16000}, points(game));
        // exhaustive draw: 3000 split between the tenpai seats, paid by the others
        int[][] expected = {{25000, 25000, 25000, 25000}, {28000, 24000, 24000, 24000},
                {26500, 26500, 23500, 23500}, {26000, 26000, 26000, 22000}};
        for (int tenpai = 0; tenpai < 4; tenpai++) {
            game = settle(0, 0, 0, 0, 0);
            for (int seat = 0; seat < 4; seat++) game.seats[seat].waiting = seat < tenpai;
            MahjongRound.game.settleRound(true);
            assertArrayEquals(expected[tenpai], points(game));
        }
    }

    @Test
    public void rankingBreaksTiesByTheSeatNearestTheFirstDealer() throws Exception {
        table.roundInfo[0] = 2;
        int[] points = {30000, 20000, 30000, 20000};
        for (int seat = 0; seat < 4; seat++) table.seats[seat].points = points[seat];
        call(table, "rankPlayers", new Class<?>[0]);
        assertArrayEquals(new int[]{2, 0, 3, 1}, table.ranking);
        assertArrayEquals(new int[]{1, 3, 0, 2}, table.seatByRank);
    }

    @Test
    public void titleSuffixFollowsTheThresholds() throws Exception {
        Class<?>[] types = {int.class, int.class};
        int[] c = GameScreen3.constants;
        String name = (String) call(GameScreen3.class, "formatScore", types, 0, 0);
        assertTrue(name.startsWith((String) call(GameScreen3.class, "formatScore", types, 0, c[225])));
        String[] suffix = new String[4];
        suffix[0] = (String) call(GameScreen3.class, "formatScore", types, 0, c[225]);
        suffix[1] = (String) call(GameScreen3.class, "formatScore", types, 0, c[225] + 1);
        suffix[2] = (String) call(GameScreen3.class, "formatScore", types, 0, c[323]);
        suffix[3] = (String) call(GameScreen3.class, "formatScore", types, 0, c[323] + 1);
        for (int i = 1; i < 4; i++) assertFalse(suffix[i - 1].equals(suffix[i]));
        assertEquals("没有称号", call(GameScreen3.class, "formatScore", types, -1, 500));
        // streak titles stop changing at 50
        assertEquals(call(GameScreen3.class, "formatWinCount", types, 0, 50),
                call(GameScreen3.class, "formatWinCount", types, 0, 80));
        assertEquals("没有称号", call(GameScreen3.class, "formatWinCount", types, 0, 0));
    }
}
