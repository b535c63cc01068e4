package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone runs: shows the one GameState, pauses and resumes the game, and saves it
 * on exit.
 */
public final class GameMIDlet extends MIDlet {
   private GameState state;

   protected final void startApp() throws MIDletStateChangeException {
      // startApp runs again on every resume after pauseApp, so the state and its thread are built
      // only the first time.
      if(this.state == null) {
         try {
            this.state = new GameState(this);
         } catch (IOException e) {
            // A failed resource read becomes the MIDlet exception, so the platform does not start
            // the MIDlet.
            throw new MIDletStateChangeException(e.toString());
         }
      }

      Display.getDisplay(this).setCurrent(this.state);
      GameCore.paused = false;
      GameCore.resumeSound();
   }

   protected final void pauseApp() {
      GameCore.paused = true;
      GameCore.suspendSound();
   }

   protected final void destroyApp(boolean unconditional) {
      // Saves before the sound is released, on every exit path that reaches destroyApp.
      this.state.save();
      GameCore.releaseSound();
   }
}
