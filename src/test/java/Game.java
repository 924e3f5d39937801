import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper: boots the MIDlet once per JVM in MicroEmulator's headless host, answers the sound
 * question, and drives the canvas with device key codes.
 */
final class Game {
    static final int LEFT = '4', RIGHT = '6', UP = '2', DOWN = '8', FIRE = '5', SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;

    interface Condition {
        boolean holds();
    }

    /** Boots the game, answers the sound question with no, and waits for the title menu. */
    static void boot() {
        boot("memory");
    }

    /** rms: "memory", or "file" for a record store kept under user.home. */
    static synchronized void boot(String rms) {
        if (booted) return;
        booted = true;
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", rms,
                "--resizableDevice", "240", "320", "YuyuMahjong2Ph3"});
        waitFor("sound question", 10000, new Condition() {
            public boolean holds() { return current() instanceof GameScreen; }
        });
        GameScreen question = (GameScreen) current();
        question.commandAction(question.noCommand, question);
        waitFor("title", 20000, new Condition() {
            public boolean holds() { return shows(0); }
        });
    }

    static Displayable current() {
        return GameScreen2.midlet == null ? null : Display.getDisplay(GameScreen2.midlet).getCurrent();
    }

    /** Whether slot 0 (the base screen) runs the draw script of entry. */
    static boolean shows(int entry) {
        return GameScreen3.pcmd != null && GameScreen3.pendingOffsets != null
                && GameScreen3.pendingOffsets[0] == GameScreen3.pcmd[entry];
    }

    static boolean overlay(int slot, int entry) {
        return GameScreen3.pcmd != null && GameScreen3.pendingOffsets[slot] == GameScreen3.pcmd[entry];
    }

    /** The draw-script entries in the four slots, for failure messages. */
    static String screens() {
        StringBuilder text = new StringBuilder();
        for (int slot = 0; slot < 4; slot++) {
            int entry = -1;
            for (int i = 81; i >= 0; i--) if (GameScreen3.pcmd[i] == GameScreen3.pendingOffsets[slot]) entry = i;
            text.append(slot == 0 ? "" : ",").append(GameScreen3.pendingOffsets[slot] == 0 ? "-" : "" + entry);
        }
        return text.append(" keyCode ").append(GameScreen3.keyCode).append(" mask ").append(GameScreen3.mask).toString();
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void waitForScreen(final int entry) {
        waitFor("screen " + entry, 10000, new Condition() {
            public boolean holds() { return shows(entry); }
        });
        sleep(300);
    }

    static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Presses and releases a key, then gives the game loop three frames to take it. */
    static void press(int keyCode) {
        MahjongRound.game.keyPressed(keyCode);
        MahjongRound.game.keyReleased(keyCode);
        sleep(300);
    }

    /** Opens a main menu entry (0..6) from the title. */
    static void mainMenu(int entry) {
        waitForScreen(0);
        while (GameScreen3.cursor != entry) press(RIGHT);
        press(FIRE);
    }

    /** Runs the queued draw scripts into a fresh 240x320 image; a broken script throws here. */
    static javax.microedition.lcdui.Image render() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        GameScreen3.markDirty();
        MahjongRound.game.drawFrame(image.getGraphics());
        return image;
    }

    /** From the title, opens "开始游戏" and chooses mode 0 normal, 1 challenge or 2 practice. */
    static void startMode(int mode) {
        pointAtMode(mode);
        press(FIRE);
    }

    private static void pointAtMode(int mode) {
        mainMenu(0);
        waitFor("the mode list", 5000, new Condition() {
            public boolean holds() { return GameScreen3.menuPage == 1; }
        });
        while (GameScreen3.cursor != mode) press(DOWN);
    }

    /** Waits for the player's turn in a game, with the call prompt kept closed (flag 3). */
    static void waitForOwnTurn() {
        GameScreen3.setFlag(3);
        play("the player's turn", 60000, new Condition() {
            public boolean holds() { return ownTurn(); }
        });
    }

    static boolean ownTurn() {
        return MahjongRound.currentSeat == 0 && overlay(1, 30) && GameScreen3.drawEnabled && prompting();
    }

    static boolean callPrompt() {
        return overlay(1, 31) && GameScreen3.mask != 0 && prompting();
    }

    /** The soft key labels the player's turn and the call prompt set, with no panel open. */
    private static boolean prompting() {
        return GameScreen3.pendingOffsets[2] == 0 && (Integer) privateStatic(GameScreen3.class, "pendingRight") == 12;
    }

    /**
     * Plays on until the condition holds, pressing fire only where the hand waits for the player
     * (discard the drawn tile, decline a call), so the game runs the same way on the same seed.
     */
    static void play(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " on " + screens());
            if (ownTurn() || callPrompt()) {
                MahjongRound.game.keyPressed(FIRE);
                MahjongRound.game.keyReleased(FIRE);
                long next = System.currentTimeMillis() + 2000;
                while ((ownTurn() || callPrompt()) && System.currentTimeMillis() < next) sleep(10);
            }
            sleep(10);
        }
    }

    /** The wait after a win is revealed, before the yaku page. */
    static boolean winReveal() {
        return shows(29) && GameScreen3.pendingOffsets[2] == 0
                && (Integer) privateStatic(GameScreen3.class, "pendingRight") == 14
                && (Integer) privateStatic(GameScreen3.class, "pendingLeft") == 0;
    }

    /** Presses fire on a page after a hand (win, yaku, points, exhaustive draw); true if it did. */
    static boolean leadThroughResults() {
        if (!(shows(47) || shows(48) || shows(45) || shows(46) || winReveal())) return false;
        sleep(200);
        press(FIRE);
        return true;
    }

    /** Plays the hand to its end and leads through its result pages to the standings. */
    static void playToStandings() {
        play("the standings", 180000, new Condition() {
            public boolean holds() {
                if (shows(49) && overlay(1, 50)) return true;
                leadThroughResults();
                return false;
            }
        });
    }

    /** Quits a running game through the in-game menu, back to the title. */
    static void quitGame() {
        waitFor("the in-game menu", 60000, new Condition() {
            public boolean holds() {
                if (shows(75)) return true;
                MahjongRound.game.keyPressed(SOFT_LEFT);
                MahjongRound.game.keyReleased(SOFT_LEFT);
                sleep(200);
                return shows(75);
            }
        });
        sleep(300);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        waitFor("the quit question", 5000, new Condition() {
            public boolean holds() { return shows(76) || shows(77); }
        });
        sleep(300);
        press(FIRE);
        waitForScreen(0);
    }

    static Object privateStatic(Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Seeds the game's random numbers, so a hand played with fire alone comes out the same. */
    static void seed(long seed) {
        try {
            for (String name : new String[]{"RANDOM_SEED_A", "RANDOM_SEED_B"}) {
                java.lang.reflect.Field field = MahjongRound.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setLong(null, name.endsWith("A") ? seed * 7919 : seed * 104729 + 1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a practice game on a seed, with the call prompt kept closed (flag 3). */
    static MahjongRound seededPractice(long seed) {
        GameScreen3.setFlag(3);
        pointAtMode(2);
        seed(seed);
        press(FIRE);
        waitForScreen(29);
        return table();
    }

    /** Starts a normal game on a seed against three opponents from the grid's random cell. */
    static MahjongRound seededNormal(long seed) {
        GameScreen3.setFlag(3);
        startMode(0);
        waitForScreen(21);
        press(UP);
        press(LEFT);
        seed(seed);
        press(FIRE);
        waitForScreen(26);
        press(FIRE);
        waitForScreen(29);
        return table();
    }

    static MahjongRound table() {
        return (MahjongRound) privateStatic(GameScreen3.class, "table");
    }
}
