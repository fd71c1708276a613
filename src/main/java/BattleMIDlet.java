import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates BattleGame, shows it and sets it running. The host's pause, resume (a later
 * startApp) and destroy are passed on to the game as events 1, 5 and 3.
 */
public class BattleMIDlet extends MIDlet {
    private BattleGame game;

    protected void startApp() {
        if (game == null) {
            game = new BattleGame(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            game.hostEvent(5);
        }
    }

    protected void pauseApp() {
        game.hostEvent(1);
    }

    protected void destroyApp(boolean unconditional) {
        game.hostEvent(3);
    }
}
