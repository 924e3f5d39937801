import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundQuestionLeadsToTheTitleMenu() {
        Game.boot();
        assertTrue(Game.current() instanceof GameScreen3);
        assertFalse(GameScreen.soundOn);
        assertTrue(MidiPlayer.released);
        assertEquals(0, GameScreen3.menuPage);
        Game.render();
        // seven entries: stepping back from the first wraps to the seventh
        Game.press(Game.LEFT);
        assertEquals(6, GameScreen3.cursor);
        Game.press(Game.RIGHT);
        assertEquals(0, GameScreen3.cursor);
        // the on-screen right arrow answers the pointer
        MahjongRound.game.pointerPressed(170, 295);
        Game.sleep(300);
        assertEquals(1, GameScreen3.cursor);
    }
}
