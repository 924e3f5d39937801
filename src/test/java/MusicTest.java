import static org.junit.Assert.*;

import org.junit.Test;

public class MusicTest {
    @Test
    public void scenesAskForTheirTrackAndNoneIsPlayedWithSoundOff() {
        Game.boot();
        assertEquals(3, Game.privateStatic(GameScreen3.class, "musicTrack"));
        Game.startMode(2);
        Game.waitForOwnTurn();
        assertEquals(Game.table().roundInfo[2] > 0 ? 1 : 0, Game.privateStatic(GameScreen3.class, "musicTrack"));
        assertNull(MidiPlayer.player);
        assertEquals(-1, GameScreen3.currentMusic);
    }
}
