/*
 * Title entry 1 returns to the title on the right soft key. On the left soft key it sets
 * UrlLaunchThread.exitPending, goes back to the title and ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void leftSoftKeyOpensThePortalAndEndsTheMidlet() {
        Game.boot();
        Game.mainMenu(1);
        Game.waitForScreen(1);
        Game.render();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForScreen(0);
        Game.mainMenu(1);
        Game.waitForScreen(1);
        final Object game = GameScreen2.midlet;
        Game.press(Game.SOFT_LEFT);
        assertTrue(UrlLaunchThread.exitPending);
        Game.waitForScreen(0);
        Game.waitFor("the MIDlet to end", 5000, new Game.Condition() {
            public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() != game; }
        });
    }
}
