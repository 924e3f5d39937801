/*
 * Checks with sound off which track each scene asks for: 3 on the title, then 0 or 1 by
 * roundInfo[2] in a practice hand. It also checks that no Player is made, and feeds MidiPlayer a
 * fake Player whose start throws.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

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

    @Test(timeout = 10000)
    public void aTrackThatCannotStartOrLoadNeitherHangsNorThrows() {
        // a prefetched player of the phone's whose start fails
        MidiPlayer.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[]{Player.class}, new InvocationHandler() {
                    // The proxy answers getState with state, switches to CLOSED on close, throws
                    // on start and returns null for every other call.
                    int state = Player.PREFETCHED;

                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("start")) throw new IllegalStateException("cannot start");
                        if (name.equals("close")) state = Player.CLOSED;
                        return name.equals("getState") ? Integer.valueOf(state) : null;
                    }
                });
        // play must get past the failing start and stop must leave player null, and so must
        // loading an absent resource; the 10 s timeout fails the test if any of these blocks.
        MidiPlayer.play(0, 0);
        MidiPlayer.stop();
        assertNull(MidiPlayer.player);
        new MidiPlayer().loadMidi(0, "/missing.mid");
        assertNull(MidiPlayer.player);
    }
}
