import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper: boots the MIDlet once per JVM in MicroEmulator's headless host, answers the sound
 * question, and drives the canvas with device key codes.
 */
final class Game {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;

    interface Condition {
        boolean holds();
    }

    static synchronized void boot() {
        if (booted) return;
        booted = true;
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "YuyuMahjong2Ph3"});
        waitFor("sound question", 10000, new Condition() {
            public boolean holds() { return current() instanceof GameScreen; }
        });
        GameScreen question = (GameScreen) current();
        question.commandAction(question.noCommand, question);
    }

    static Displayable current() {
        return GameScreen2.midlet == null ? null : Display.getDisplay(GameScreen2.midlet).getCurrent();
    }

    static GameScreen3 canvas() {
        return (GameScreen3) current();
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        canvas().keyReleased(keyCode);
    }
}
