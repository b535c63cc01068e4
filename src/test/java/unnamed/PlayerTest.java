/*
 * Tests Player2 behaviour inside a two-player Match: salary on movement, jail exits, tax, wealth
 * and leader choice, trade valuation, auction bid caps and save/reload of player fields. Each test
 * starts a fresh game and advances once so that player 0 is current.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Boot.p;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTest {
   @BeforeClass
   public static void boot() throws Exception {
      Boot.start();
   }

   @Before
   public void newGame() throws Exception {
      Boot.newGame(2, 1, 1);
      Match.advancePlayer();
   }

   @Test
   public void salaryOnPassingAndOnLandingOnSquareZeroButNotForSetPosition() {
      // Card 2 of deck 1 passes square 0 from 38 to 11 and pays 200; card 0 of deck 0 lands on 0
      // and pays 200 too; moving back from 2 to 39 pays nothing.
      p(0).setPosition(38);
      Match.applyCard(1, 2, 0);
      assertEquals(11, p(0).position);
      assertEquals(1700, p(0).cash);
      p(0).setPosition(33);
      Match.applyCard(0, 0, 0);
      assertEquals(0, p(0).position);
      assertEquals(1900, p(0).cash);
      p(0).setPosition(2);
      Match.applyCard(1, 8, 0);
      assertEquals(39, p(0).position);
      assertEquals(1900, p(0).cash);
   }

   @Test
   public void jailIsLeftByADoubleByAKeptCardOrByTheFineAfterTheLastHeldTurn() {
      Match.setTimerState(-1);
      p(0).goToJail();
      // Non-double rolls keep the jailed player on 10; a double frees it and moves it by the dice
      // sum, and the turn still passes to player 1.
      do {
         Match.rollDice(true);
      } while(Match.isDoubles());
      assertEquals(10, Match.moveCurrentPlayer());
      assertTrue(p(0).isHeld());
      do {
         Match.rollDice(true);
      } while(!Match.isDoubles());
      assertEquals(10 + Match.getDiceSum(), Match.moveCurrentPlayer());
      assertFalse(p(0).isHeld());
      assertTrue(p(0).isSkipping());
      assertEquals(1, Match.findNextPlayer());

      p(0).goToJail();
      Match.applyCard(0, 4, 0);
      assertTrue(p(0).hasCard(0));
      // Starting a turn while holding the kept card uses it up to leave jail, and the card can
      // then be drawn from deck 0 again.
      p(0).startTurn();
      assertFalse(p(0).isHeld());
      assertFalse(p(0).hasCard(0));
      boolean drawn = false;
      for(int draw = 0; draw < 16; ++draw) {
         Match.chooseCard(0, 0, false);
         drawn |= Match.getCardEffect(0) == 11;
      }
      assertTrue(drawn);

      p(0).goToJail();
      // Two held turns cost nothing; the third frees the player for a fine of 50, which goes into
      // the clock.
      p(0).startTurn();
      p(0).startTurn();
      assertTrue(p(0).isHeld());
      assertEquals(1500, p(0).cash);
      p(0).startTurn();
      assertFalse(p(0).isHeld());
      assertEquals(1450, p(0).cash);
      assertEquals(50, Match.getClock());
   }

   @Test
   public void taxInBothModesAndTheBonus() {
      Match.setTimerState(-1);
      p(0).setPosition(4);
      // Square 4 returns code 7, charges 200 and adds it to the clock; payTax(1) with square 39
      // owned costs 150, and square 38 returns code 8 and adds 100.
      assertEquals(7, Match.resolveLanding());
      assertEquals(1300, p(0).cash);
      assertEquals(200, Match.getClock());
      p(0).giveSquare(39);
      p(0).payTax(1);
      assertEquals(1150, p(0).cash);
      p(0).setPosition(38);
      assertEquals(8, Match.resolveLanding());
      assertEquals(1250, p(0).cash);
   }

   @Test
   public void wealthCountsUnmortgagedSquaresAndHalfTheHousesAndPicksTheLeader() {
      p(0).giveSquare(1);
      p(0).giveSquare(3);
      p(0).giveSquare(6);
      Match.setHouses(1, 2);
      Match.setMortgaged(3, true);
      p(1).giveSquare(39);
      // Player 0 is worth 1500 in cash plus 30, 50 and 50; mortgaged square 3 adds nothing.
      assertEquals(1500 + 30 + 50 + 50, p(0).wealth());
      // Player 1 leads with square 39 and 1500 cash, but not once it drops to 1300; at -201 it is
      // broke.
      assertEquals(1, Match.findLeader());
      p(1).cash = 1300;
      assertEquals(0, Match.findLeader());
      p(1).cash = -201;
      assertTrue(p(1).isBroke());
   }

   @Test
   public void aCompletedTradeRemembersTheSquareValueTimesTheTradeFactorRatio() {
      p(0).giveSquare(1);
      p(1).giveSquare(3);
      Match.beginTrade(0, 1);
      Match.setTradeSquare(1, true);
      Match.setTradeSquare(3, true);
      Match.clampTradeCash(40);
      Match.setTradeAccepted(0, true);
      Match.setTradeAccepted(1, true);
      assertTrue(Match.completeTrade());
      // P2 values square 1 at 90 (it completes the group), gives 60 and gets 90 + 40
      assertEquals(90 * 60 / 130, Match.getRememberedValue(1));
      // P1 values square 3 at 90, gives square 1 (now remembered at 41) + 40 and gets 90
      assertEquals(90 * 81 / 90, Match.getRememberedValue(3));
      assertEquals(1, Match.getSquareOwner(1));
      assertEquals(1460, p(0).cash);
   }

   @Test
   public void aComputerBidsItsValueAPersonItsCashNeverMoreThanItsCash() {
      Match.startAuction(39);
      // The computer player 1 may bid up to 400 on square 39 and the person player 0 up to its
      // 1500 cash; owning 37 raises player 1's cap to 600, yet 100 cash caps it at 100.
      assertEquals(400, p(1).getBidCap());
      assertEquals(1500, p(0).getBidCap());
      p(1).giveSquare(37);
      assertEquals(600, p(1).getBidCap());
      p(1).cash = 100;
      assertEquals(100, p(1).getBidCap());
   }

   @Test
   public void aReloadedMatchKeepsEveryPlayersFields() throws Exception {
      p(0).goToJail();
      p(0).setHasCard(1, true);
      p(0).group = 2;
      p(1).cash = 77;
      p(1).level = 2;
      p(1).out = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The state is read back into a game with different settings, so every asserted field,
      // including the computer flags, comes from the saved bytes.
      Match.writeState(new DataOutputStream(bytes));
      Boot.newGame(3, 3, 2);
      Match.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertTrue(p(0).isHeld());
      assertEquals(10, p(0).position);
      assertTrue(p(0).hasCard(1));
      assertFalse(p(0).computer);
      assertEquals(2, p(0).group);
      assertEquals(77, p(1).cash);
      assertEquals(2, p(1).level);
      assertTrue(p(1).out);
      assertTrue(p(1).computer);
      // The saved size matches what the reloaded match writes.
      assertEquals(StartTest.state().length, bytes.size());
   }
}
