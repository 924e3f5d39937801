import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The first screen: asks whether to play with sound, keeps the answer in soundOn for the game
 * canvas's first frame, then makes the canvas current.
 */
public final class GameScreen extends Form implements CommandListener {
    public static boolean soundOn = false;
    private final MIDlet owner;
    private final GameScreen3 canvas;
    final Command yesCommand = new Command("是", Command.OK, 1);
    final Command noCommand = new Command("否", Command.BACK, 1);

    public GameScreen(MIDlet owner, GameScreen3 canvas) {
        super("");
        this.owner = owner;
        this.canvas = canvas;
        append("是否开启声音?");
        addCommand(yesCommand);
        addCommand(noCommand);
        setCommandListener(this);
        Display.getDisplay(owner).setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        soundOn = command == yesCommand;
        Display.getDisplay(owner).setCurrent(canvas);
    }
}
