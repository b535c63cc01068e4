package unnamed;

import org.microemu.app.Headless;

/** Boots the real MIDlet once in the test JVM and starts new games the way GameState does. */
final class Boot {

   static void start() throws Exception {
      // canvas is set by the GameState constructor, so the MIDlet boots only on the first call.
      if(GameState.canvas == null) {
         Headless.main(new String[] {"--usesystemclassloader", "unnamed.GameMIDlet"});
         stopFrames(GameState.canvas);
      }
   }

   /** ends the frame thread of game, so the tests own the frame clock */
   static void stopFrames(GameState game) throws Exception {
      // 150 ms outlasts the frame loop's 50 ms sleep plus one frame, so the thread sees another
      // canvas and ends.
      GameState.canvas = null;
      Thread.sleep(150L);
      GameState.canvas = game;
   }

   /** a new game: count players, the last computers of them played by the computer at level 1 */
   static void newGame(int count, int computers, int seed) throws Exception {
      new Match();
      Match.start(GameState.canvas, GameState.canvas);
      GameCore.setRandomSeed(seed);
      Match.setDefaults();
      Match.setPlayerCount(count);
      // All four players are set, so flags from an earlier game do not linger. With count 3 and
      // computers 1, only player 2 is a computer.
      for(int index = 0; index < 4; ++index) {
         Match.getPlayer(index).computer = index >= count - computers;
         Match.getPlayer(index).level = 1;
      }

      Match.setCurrentIndex(0);
      Match.reset();
   }

   static Player2 p(int index) {
      return Match.getPlayer(index);
   }
}
