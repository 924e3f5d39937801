/*
 * Opens title entry 6 and presses the right soft key twice, then waits until the emulator's
 * current MIDlet is no longer the game's, and for the title.
 */
import org.junit.Test;

public class ExitTest {
    @Test
    public void exitPageThenLastPageEndsTheMidlet() {
        Game.boot();
        Game.mainMenu(6);
        Game.waitForScreen(81);
        Game.render();
        Game.press(Game.SOFT_RIGHT);
        Game.render();
        final Object game = GameScreen2.midlet;
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the MIDlet to end", 5000, new Game.Condition() {
            public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() != game; }
        });
        Game.waitForScreen(0);
    }
}
