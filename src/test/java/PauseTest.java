/*
 * Both hideNotify and pauseApp set pauseRequested, and the paused frame is black at (5, 5). The
 * left soft key alone resumes, and hiding while exitPending is set ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingPausesUntilTheLeftSoftKeyAndEndsTheMidletDuringAPortalRequest() {
        Game.boot();
        MahjongRound.game.hideNotify();
        assertTrue(GameScreen3.pauseRequested);
        int[] pixel = new int[1];
        Game.render().getRGB(pixel, 0, 1, 5, 5, 1, 1);
        // Masking with 0xffffff drops the alpha byte, so only the colour is compared.
        assertEquals(0, pixel[0] & 0xffffff);
        // while paused every key but the left soft key is dropped
        Game.press(Game.FIRE);
        assertTrue(GameScreen3.pauseRequested);
        Game.press(Game.SOFT_LEFT);
        assertFalse(GameScreen3.pauseRequested);
        Game.waitForScreen(0);
        ((YuyuMahjong2Ph3) GameScreen2.midlet).pauseApp();
        assertTrue(GameScreen3.pauseRequested);
        Game.press(Game.SOFT_LEFT);
        assertFalse(GameScreen3.pauseRequested);
        final Object game = GameScreen2.midlet;
        UrlLaunchThread.exitPending = true;
        MahjongRound.game.hideNotify();
        Game.waitFor("the MIDlet to end", 5000, new Game.Condition() {
            public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() != game; }
        });
    }
}
