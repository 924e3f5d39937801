/*
 * The test runs this class twice as child JVMs sharing one temporary user.home and a file record
 * store. The write run switches flag 1 on in settings, sets two counters and calls saveGame(0),
 * while the read run only boots. Each run prints a state line, and the two must match.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** Starts the game twice in fresh JVMs on one file record store. */
public class PersistenceTest {
    public static void main(String[] args) {
        Game.boot("file");
        // Any phase other than "write" only boots and reports.
        if (args[0].equals("write")) {
            Game.mainMenu(2);
            Game.waitForScreen(9);
            Game.press(Game.DOWN);
            Game.press(Game.LEFT);
            Game.press(Game.SOFT_RIGHT);
            Game.waitForScreen(0);
            GameScreen3.stats[13] = 7;
            GameScreen3.records[71] = 3;
            MahjongRound.game.saveGame(0);
        }
        System.out.println("state " + GameScreen3.stats[13] + " " + GameScreen3.records[71] + " " + GameScreen3.isFlagSet(1));
        // exit ends the child, so run's waitFor can return.
        System.exit(0);
    }

    private static String run(File home, String phase) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "PersistenceTest", phase);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String state = null;
        for (String line; (line = output.readLine()) != null; ) {
            // Only the last line starting with "state " is kept; other output, merged with stderr,
            // is skipped, and state stays null if no such line appears.
            if (line.startsWith("state ")) state = line;
        }
        process.waitFor();
        return state;
    }

    @Test
    public void statisticsAndSettingsComeBackAfterARestart() throws Exception {
        // Deleting the temp file and making a directory at its name gives an empty, unique
        // user.home.
        File home = File.createTempFile("uudata", "");
        home.delete();
        home.mkdirs();
        assertEquals("state 7 3 true", run(home, "write"));
        assertEquals("state 7 3 true", run(home, "read"));
    }
}
