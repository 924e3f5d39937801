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

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) press(keyCode);
    }

    /** Presses fire every 150 ms until the condition holds. */
    static void fireUntil(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            MahjongRound.game.keyPressed(FIRE);
            MahjongRound.game.keyReleased(FIRE);
            sleep(150);
        }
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
        mainMenu(0);
        waitFor("the mode list", 5000, new Condition() {
            public boolean holds() { return GameScreen3.menuPage == 1; }
        });
        while (GameScreen3.cursor != mode) press(DOWN);
        press(FIRE);
    }

    /** Waits for the player's turn in a game, with the call prompt kept closed (flag 3). */
    static void waitForOwnTurn() {
        GameScreen3.setFlag(3);
        fireUntilQuiet("the player's turn", new Condition() {
            public boolean holds() {
                return MahjongRound.currentSeat == 0 && overlay(1, 30) && GameScreen3.drawEnabled;
            }
        });
    }

    private static void fireUntilQuiet(String what, final Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            if (!shows(29)) {
                MahjongRound.game.keyPressed(FIRE);
                MahjongRound.game.keyReleased(FIRE);
            }
            sleep(100);
        }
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

    static MahjongRound table() {
        try {
            java.lang.reflect.Field field = GameScreen3.class.getDeclaredField("table");
            field.setAccessible(true);
            return (MahjongRound) field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
