/*
 * Tests whole-program startup through Boot and GameState: a start with no save, key-driven turns,
 * a bad table load, restoring a saved or finished game, and pause/resume in GameMIDlet. Saves live
 * in the "game" record store, which deleteSave removes; state serialises Match so two game states
 * can be compared byte for byte.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

   @BeforeClass
   public static void boot() throws Exception {
      Boot.start();
   }

   @Test
   public void aStartWithoutSaveRunsANewMatchOnTheRealTables() throws Exception {
      deleteSave();
      // Starting with no saved record creates a running two-player game with player 0 a person,
      // and the board, card, level, bonus and rule lookups return the shown values.
      Boot.stopFrames(new GameState(null));
      assertTrue(Match.isRunning());
      assertEquals(2, Match.getPlayerCount());
      assertFalse(Match.getPlayer(0).computer);
      assertTrue(Match.getPlayer(1).computer);
      assertEquals(1500, Match.getPlayer(0).cash);
      assertEquals(10, Match.getSquareType(35));
      assertEquals(400, Match.getSquarePrice(39));
      assertEquals(200, Match.getHousePrice(39));
      assertEquals(200, Match.getMortgageValue(39));
      assertEquals(2000, Match.getRentAt(39, 5));
      assertEquals(115, Match.getCardValue(0, 14, 2));
      assertEquals(39, Match.getCardValue(1, 13, 1));
      assertEquals(6, Match.getLevelValue(5, 2));
      assertEquals(100, Match.getGroupBonus(8, 2));
      assertEquals(3, Match.getRuleValue(6));
   }

   @Test
   public void fireBuysPaysRentFollowsACardAuctionsAndEndsTheGame() throws Exception {
      Boot.newGame(2, 1, 114);
      Player2 p0 = Match.getPlayer(0);
      Player2 p1 = Match.getPlayer(1);
      // Key -5 plays one turn: with these game settings player 0 moves to 8 and buys it for 100.
      GameState.canvas.keyPressed(-5);
      assertEquals(8, p0.position);
      assertEquals(0, Match.getSquareOwner(8));
      assertEquals(1400, p0.cash);
      for(int square = 0; square < 40; ++square) {
         if(Match.getSquareOwner(square) == -1) {
            p0.giveSquare(square);
         }
      }

      // P2 lands on square 7, whose card sends it to the railway on 15 at double rent
      p1.cash = 1;
      GameState.canvas.keyPressed(-5);
      assertEquals(15, p1.position);
      assertEquals(1 - 400, p1.cash);
      assertEquals(1400 + 400, p0.cash);
      assertTrue(p1.out);
      assertFalse(Match.isRunning());

      Boot.newGame(2, 1, 114);
      p0 = Match.getPlayer(0);
      p1 = Match.getPlayer(1);
      // With only 10 cash player 0 cannot buy square 8, and it ends owned by player 1 for 100
      // (1500 to 1400).
      p0.cash = 10;
      GameState.canvas.keyPressed(-5);
      assertEquals(1, Match.getSquareOwner(8));
      assertEquals(1400, p1.cash);
   }

   @Test
   public void aMissingTableFileStopsTheMatchAtTheStart() throws Exception {
      // A failed table load leaves isReady false and the match does not start; the finally block
      // sets ready back so later tests still boot.
      GameState.loadTable(new int[1], 1, 0x300);
      assertFalse(GameState.isReady());
      deleteSave();
      try {
         Boot.stopFrames(new GameState(null));
         assertFalse(Match.isRunning());
      } finally {
         GameState.ready = true;
      }
   }

   @Test
   public void aFinishedSavedGameGivesWayToANewGameAndKeepsTheCounters() throws Exception {
      Boot.newGame(2, 1, 3);
      Match.endGame();
      // A saved game that has ended is replaced by a new one at startup, while the stored counter
      // of 7 is kept and counted up to 8.
      GameState.gamesPlayed = 7;
      GameState.canvas.save();
      GameState.gamesPlayed = 0;
      Boot.stopFrames(new GameState(null));
      assertTrue(Match.isRunning());
      assertEquals(8, GameState.gamesPlayed);
      int position = Match.getPlayer(0).position;
      GameState.canvas.keyPressed(-5);
      assertTrue(Match.getPlayer(0).position != position);
   }

   @Test
   public void theSavedGameComesBackAtTheNextStart() throws Exception {
      Boot.newGame(2, 1, 3);
      for(int turn = 0; turn < 8; ++turn) {
         GameState.canvas.keyPressed(-5);
      }

      // The state after eight turns is saved; a later start restores it byte for byte over a
      // different game.
      byte[] saved = state();
      GameState.canvas.save();
      Boot.newGame(3, 2, 4);
      Boot.stopFrames(new GameState(null));
      assertArrayEquals(saved, state());
   }

   @Test
   public void pauseStopsTheClockAndStartResumes() throws Exception {
      GameMIDlet midlet = new GameMIDlet();
      midlet.pauseApp();
      // pauseApp sets GameCore.paused and startApp clears it.
      assertTrue(GameCore.paused);
      midlet.startApp();
      assertFalse(GameCore.paused);
      Boot.stopFrames(GameState.canvas);
   }

   static void deleteSave() {
      // The delete fails when no store exists; that exception is ignored, since having no save is
      // the state the caller wants.
      try {
         RecordStore.deleteRecordStore("game");
      } catch (RecordStoreException e) {
      }
   }

   static byte[] state() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Match.writeState(new DataOutputStream(bytes));
      return bytes.toByteArray();
   }
}
