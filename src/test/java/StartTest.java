import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundQuestionLeadsToTheRunningCanvas() {
        Game.boot();
        Game.waitFor("the canvas", 5000, new Game.Condition() {
            public boolean holds() { return Game.current() instanceof GameScreen3; }
        });
        assertFalse(GameScreen.soundOn);
        Game.waitFor("the first frame and initialize", 5000, new Game.Condition() {
            public boolean holds() { return !GameScreen3.firstFrame && GameScreen3.loading; }
        });
        assertTrue(MidiPlayer.released);
    }
}
