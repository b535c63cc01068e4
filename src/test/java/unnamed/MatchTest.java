/*
 * Tests the Match rules engine through its static API: board reset, turn order, landing codes,
 * rent, cards, building, trades, auctions, saving, game end, counters and the clock. Each test
 * sets up a position with Boot.p and the own helper, calls Match directly, and asserts on cash,
 * positions, owners or returned codes. All state lives in static fields shared across tests, so
 * every test depends on the @Before method to start a new three-player game first.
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

public class MatchTest {
   @BeforeClass
   public static void boot() throws Exception {
      // Runs once for the whole class; each test then starts its own game on top of it.
      Boot.start();
   }

   @Before
   public void newGame() throws Exception {
      // Starts a fresh three-player game, then advances once so that player 0 is the current
      // player whose moves and landings the tests resolve.
      Boot.newGame(3, 1, 11);
      Match.advancePlayer();
   }

   /**
    * Gives each listed square to one player in array order, to build up groups before a test
    * checks rent, building or trading.
    */
   void own(Player2 player, int[] squares) {
      for(int i = 0; i < squares.length; ++i) {
         player.giveSquare(squares[i]);
      }
   }

   @Test
   public void aNewGameResetsTheBoardAndDealsStartingSquares() {
      // The owned square, the houses and the two-square deal setting are set before reset, so the
      // assertions show that reset clears the first two and applies the third to each of the three
      // players.
      p(0).giveSquare(1);
      Match.setHouses(1, 3);
      Match.setStartingSquares(2);
      Match.reset();
      assertEquals(0, Match.getHouses(1));
      assertEquals(-3, Match.getSquareOwner(0));
      assertEquals(32, Match.getBankHouses());
      assertEquals(12, Match.getBankHotels());
      for(int player = 0; player < 3; ++player) {
         assertEquals(2, Match.countOwnedBy(player));
         assertEquals(1500, Match.getPlayer(player).cash);
         assertEquals(0, Match.getPlayer(player).position);
      }
      assertTrue(Match.isRunning());
   }

   @Test
   public void aTurnRollsMovesAndResolvesTheLanding() {
      // The player starts on square 0, so the position that moveCurrentPlayer returns equals the
      // dice sum.
      int sum = Match.rollDice(true);
      assertEquals(Match.getDie(0) + Match.getDie(1), sum);
      assertEquals(sum, Match.moveCurrentPlayer());
      // The landing code is 1 exactly when the square type is positive, and isBuyable agrees with
      // that code.
      int code = Match.resolveLanding();
      assertEquals(Match.getSquareType(sum) > 0, code == 1);
      assertEquals(code == 1, Match.isBuyable());
   }

   @Test
   public void turnRules() throws Exception {
      // With player 0 out, the player after 2 is 1; once the roll is a double, the next player
      // stays 2.
      p(0).out = true;
      assertEquals(2, Match.setCurrentIndex(2));
      assertEquals(2, Match.advancePlayer());
      assertEquals(1, Match.findNextPlayer());
      do {
         Match.rollDice(true);
      } while(!Match.isDoubles());
      assertEquals(2, Match.findNextPlayer());
      // Two more doubles make three in a row, which sends player 2 to square 10 held, and the turn
      // passes to player 1.
      for(int doubles = 1; doubles < 3; ++doubles) {
         do {
            Match.rollDice(true);
         } while(!Match.isDoubles());
      }
      assertTrue(Match.isTripleDouble());
      assertEquals(10, Match.moveCurrentPlayer());
      assertTrue(p(2).isHeld());
      assertEquals(1, Match.advancePlayer());

      // Drawing an extra value through GameCore.nextRandom before the roll leaves the first die
      // unchanged, so the same game settings give the same roll either way.
      Boot.newGame(3, 1, 11);
      Match.rollDice(true);
      int die = Match.getDie(0);
      Boot.newGame(3, 1, 11);
      GameCore.nextRandom(100);
      Match.rollDice(true);
      assertEquals(die, Match.getDie(0));

      Match.advancePlayer();
      Match.setTimerState(10);
      p(1).giveSquare(1);
      p(0).giveSquare(3);
      // Player 1 owns square 1 and player 0 owns square 3, so the pairs run: another player's
      // square gives 2, the player's own square gives 0, unowned square 6 gives 1, and squares 2,
      // 7, 20, 30, 4, 38 and 0 give 4, 3, 5, 6, 7, 8 and 0.
      int[] squares = {1, 3, 6, 2, 7, 20, 30, 4, 38, 0};
      int[] codes = {2, 0, 1, 4, 3, 5, 6, 7, 8, 0};
      for(int i = 0; i < squares.length; ++i) {
         p(0).setPosition(squares[i]);
         assertEquals(codes[i], Match.resolveLanding());
      }
   }

   @Test
   public void rentIsReadFromTheTable() {
      p(1).giveSquare(1);
      // A single owned square 1 with no houses costs 2; the table gives 90 for three houses and 0
      // for index -1.
      assertEquals(2, Match.getRentOwed(1));
      assertEquals(90, Match.getRentAt(1, 3));
      assertEquals(0, Match.getRentAt(1, -1));
      assertEquals(30, Match.getRentForHouses(1, 2));
   }

   @Test
   public void rentRules() {
      this.own(p(1), new int[] {1, 3, 5, 15, 12});
      // Owning both 1 and 3 doubles the base rent of square 1 from 2 to 4, and mortgaging square 3
      // makes its rent 0.
      assertEquals(4, Match.getRentOwed(1));
      Match.setMortgaged(3, true);
      assertEquals(0, Match.getRentOwed(3));
      Match.setHouses(1, 4);
      assertEquals(160, Match.getRentOwed(1));
      // With hotel level 4, four houses are charged at the hotel rate of 250 instead of 160.
      Match.setHotelLevel(4);
      assertEquals(250, Match.getRentOwed(1));
      assertEquals(250, Match.getRentForHouses(1, 4));
      // Square 5 with 15 also owned costs 50, and 100 once double rent is on.
      assertEquals(50, Match.getRentOwed(5));
      Match.setDoubleRent(true);
      assertEquals(100, Match.getRentOwed(5));
      // Square 12's rent is a multiple of the dice sum: 10 times with double rent on, 4 times
      // without, and 10 times again once square 28 is also owned.
      int dice = Match.rollDice(false);
      assertEquals(10 * dice, Match.getRentOwed(12));
      Match.setDoubleRent(false);
      assertEquals(4 * dice, Match.getRentOwed(12));
      p(1).giveSquare(28);
      assertEquals(10 * dice, Match.getRentOwed(12));
      assertEquals(10, Match.getRentForHouses(12, 0));
   }

   @Test
   public void aDrawnCardIsAppliedLater() {
      p(0).setPosition(7);
      // chooseCard with false only records the draw; reapplyCard applies it later, and the stored
      // effect matches the card's table value.
      int card = Match.chooseCard(1, 0, false);
      assertFalse(Match.isCardApplied());
      assertEquals(card, Match.getLastDrawnCard());
      assertEquals(1, Match.getLastDeck());
      Match.reapplyCard();
      assertTrue(Match.isCardApplied());
      assertEquals(Match.getCardValue(1, card, 0), Match.getLastCardEffect());
   }

   @Test
   public void everyCardEffect() {
      // Deck 0 card 1 adds 200 (1500 to 1700); card 6 adds 100 to player 0 while player 1 pays 50,
      // so each of the two other players pays 50.
      Match.applyCard(0, 1, 0);
      assertEquals(1700, p(0).cash);
      Match.applyCard(0, 6, 0);
      assertEquals(1800, p(0).cash);
      assertEquals(1450, p(1).cash);
      Match.applyCard(0, 2, 0);
      assertEquals(1750, p(0).cash);
      // Deck 1 card 14 costs player 0 100 and gives player 1 50, that is 50 to each other player.
      Match.applyCard(1, 14, 0);
      assertEquals(1650, p(0).cash);
      assertEquals(1500, p(1).cash);
      this.own(p(0), new int[] {1, 3});
      Match.setHouses(1, 2);
      Match.setHouses(3, 5);
      // With two houses on square 1 and five on square 3, card 14 of deck 0 charges 80 plus 115.
      Match.applyCard(0, 14, 0);
      assertEquals(1650 - 80 - 115, p(0).cash);
      // Each card moves the player between the paired squares: 7 to 24, 7 to 15, 22 to 28, 2 to 39
      // and 0 to 10; the last one leaves the player held.
      int[] cards = {1, 4, 3, 8, 9};
      int[] from = {7, 7, 22, 2, 0};
      int[] to = {24, 15, 28, 39, 10};
      for(int i = 0; i < cards.length; ++i) {
         p(0).setPosition(from[i]);
         Match.applyCard(1, cards[i], 0);
         assertEquals(to[i], p(0).position);
      }
      assertTrue(p(0).isHeld());
      Match.applyCard(0, 4, 0);
      assertTrue(p(0).hasCard(0));
   }

   @Test
   public void cardRules() {
      // Player 0 keeps card 0 and player 1 has only 5 cash during the draws; across 32 draws from
      // deck 0, 13 of the 16 cards appear and the drawn effect is never 11 or 2.
      Match.applyCard(0, 4, 0);
      p(1).cash = 5;
      boolean[] seen = new boolean[16];
      for(int draw = 0; draw < 32; ++draw) {
         int card = Match.chooseCard(0, 0, false);
         seen[card] = true;
         assertTrue(Match.getCardEffect(0) != 11 && Match.getCardEffect(0) != 2);
      }
      int count = 0;
      for(int card = 0; card < 16; ++card) {
         count += seen[card] ? 1 : 0;
      }
      assertEquals(13, count);
      p(0).setPosition(1);
      // Card 8 of deck 1 moves back three squares and wraps: 1 to 38, as 2 to 39 above.
      Match.applyCard(1, 8, 0);
      assertEquals(38, p(0).position);
   }

   @Test
   public void aHouseIsBuiltAndPaidForOnCommit() {
      this.own(p(0), new int[] {1, 3});
      // buildHouseNow returns the price of 50 and counts the house only as pending; the house, the
      // 50 and the bank's house stock all change on commit.
      Match.beginPlacing(0);
      assertEquals(50, Match.buildHouseNow(1));
      assertEquals(1, Match.getEffectiveHouses(1));
      assertEquals(0, Match.getHouses(1));
      assertTrue(Match.commitPlacing());
      assertEquals(1, Match.getHouses(1));
      assertEquals(1450, p(0).cash);
      assertEquals(31, Match.getBankHouses());
      Match.beginPlacing(0);
      assertEquals(31, Match.getBankHouses());
   }

   @Test
   public void buildingRules() {
      this.own(p(0), new int[] {1, 3, 26, 27, 29, 31, 32, 34, 37, 39});
      p(0).cash = 100000;
      Match.beginPlacing(0);
      // Three builds on square 1 alone still keep squares 1 and 3 within one house of each other.
      for(int build = 0; build < 3; ++build) {
         Match.buildHouseNow(1);
         assertTrue(Math.abs(Match.getEffectiveHouses(1) - Match.getEffectiveHouses(3)) <= 1);
      }
      // Cancelling drops every pending house, so houses, the bank and cash are back to where they
      // were.
      Match.cancelPlacing();
      assertEquals(0, Match.getHouses(1));
      assertEquals(32, Match.getBankHouses());
      assertEquals(100000, p(0).cash);

      Match.beginPlacing(0);
      int[] squares = {26, 27, 29, 31, 32, 34, 37, 39};
      // Four houses on each of the eight squares use up all 32 bank houses, after which a further
      // build returns 0.
      for(int build = 0; build < 32; ++build) {
         Match.buildHouseNow(squares[build % 8]);
      }
      assertEquals(0, Match.getBankHouses());
      assertEquals(0, Match.buildHouseNow(1));
      assertTrue(Match.commitPlacing());
      // Squares 26, 27 and 29 take 12 houses at 150 and the other five take 20 at 200; selling the
      // three groups refunds half of each price.
      assertEquals(100000 - 12 * 150 - 20 * 200, p(0).cash);
      assertEquals(12 * 75 + 20 * 100, Match.sellBuildings(6) + Match.sellBuildings(7) + Match.sellBuildings(8));
      assertEquals(0, Match.getHouses(39));
      assertEquals(100000 - 12 * 75 - 20 * 100, p(0).cash);
      Match.beginPlacing(0);
      assertEquals(32, Match.getBankHouses());

      p(0).cash = 1000;
      // Selling from a square with no houses returns -30 and, on commit, mortgages square 1 for 30
      // (1000 to 1030); building then returns 33 and lifts the mortgage (1030 - 33 = 997).
      assertEquals(-30, Match.sellHouseNow(1));
      assertTrue(Match.commitPlacing());
      assertTrue(Match.isMortgaged(1));
      assertEquals(1030, p(0).cash);
      Match.beginPlacing(0);
      assertEquals(33, Match.buildHouseNow(1));
      Match.commitPlacing();
      assertFalse(Match.isMortgaged(1));
      assertEquals(997, p(0).cash);

      // the fullest square counts pending houses: committed 1 and 2, pending bring square 1 to 3
      Match.setHouses(3, 2);
      Match.beginPlacing(0);
      Match.buildHouseNow(1);
      Match.buildHouseNow(1);
      Match.setHouses(1, 1);
      assertEquals(1, Match.findMaxHousesOf(1));

      // Once another player owns square 3, building on square 1 returns 0.
      p(1).giveSquare(3);
      Match.beginPlacing(0);
      assertEquals(0, Match.buildHouseNow(1));
   }

   @Test
   public void aTradeSwapsWhatBothAccepted() {
      this.own(p(0), new int[] {1});
      this.own(p(1), new int[] {39});
      Match.beginTrade(0, 1);
      // Squares owned by either trader can be added, square 5 cannot, and a negative cash amount
      // passes through unchanged.
      assertTrue(Match.setTradeSquare(1, true));
      assertTrue(Match.setTradeSquare(39, true));
      assertFalse(Match.setTradeSquare(5, true));
      assertEquals(-100, Match.clampTradeCash(-100));
      Match.setTradeAccepted(0, true);
      // The trade completes only after both sides accept; cash of -100 moves 100 from player 1 to
      // player 0, making 1600.
      assertFalse(Match.completeTrade());
      Match.setTradeAccepted(1, true);
      assertTrue(Match.completeTrade());
      assertEquals(1, Match.getSquareOwner(1));
      assertEquals(0, Match.getSquareOwner(39));
      assertEquals(1600, p(0).cash);
      assertFalse(Match.isTradeOpen());
   }

   @Test
   public void tradingRules() {
      this.own(p(0), new int[] {1, 3, 6});
      this.own(p(1), new int[] {39});
      Match.setHouses(1, 1);
      Match.setHouses(3, 2);
      p(1).setHasCard(1, true);
      p(0).cash = 100;
      Match.beginTrade(0, 1);
      // Cash is capped by what the payer holds: 500 becomes player 0's 100, -80 becomes player 1's
      // -50, and with player 0 below zero 20 becomes 0.
      assertEquals(100, Match.clampTradeCash(500));
      p(1).cash = 50;
      assertEquals(-50, Match.clampTradeCash(-80));
      p(0).cash = -10;
      assertEquals(0, Match.clampTradeCash(20));
      p(0).cash = 100;

      Match.setTradeAccepted(0, true);
      Match.setTradeAccepted(1, true);
      // Changing the cash clears both acceptances, and so does adding a card; card 0 is refused
      // because no player holds it.
      Match.clampTradeCash(30);
      assertFalse(Match.isTradeAccepted(0) || Match.isTradeAccepted(1));
      Match.setTradeAccepted(1, true);
      assertFalse(Match.setTradeCard(0, true));
      assertTrue(Match.setTradeCard(1, true));
      assertFalse(Match.isTradeAccepted(1));
      Match.setTradeSquare(3, true);
      // saveTrade takes a snapshot that restoreTrade returns to, undoing square 6 and the cash
      // change to 0 made after it.
      Match.saveTrade();
      Match.setTradeSquare(6, true);
      Match.clampTradeCash(0);
      Match.restoreTrade();
      assertFalse(Match.isTradeSquare(6));
      assertTrue(Match.isTradeSquare(3));
      assertEquals(30, Match.getTradeCash());

      Match.setTradeAccepted(0, true);
      Match.setTradeAccepted(1, true);
      // The houses on squares 1 and 3 are sold at 25 each on completion, so player 0 ends with 100
      // - 30 + 3 * 25.
      assertTrue(Match.completeTrade());
      assertEquals(1, Match.getSquareOwner(3));
      assertEquals(0, Match.getHouses(1) + Match.getHouses(3));
      assertEquals(100 - 30 + 3 * 25, p(0).cash);
      assertEquals(50 + 30, p(1).cash);
      assertTrue(p(0).hasCard(1));
      assertFalse(p(1).hasCard(1));
      assertTrue(Match.getRememberedValue(3) > 0);
   }

   @Test
   public void theHighestBidderBuysTheSquare() {
      // The 300 bid beats 200; player 1 pays 300 and the square's remembered value is set to it.
      Match.startAuction(39);
      Match.placeBid(1, 300);
      Match.placeBid(2, 200);
      assertEquals(1, Match.finishAuction());
      assertEquals(1, Match.getSquareOwner(39));
      assertEquals(1200, p(1).cash);
      assertEquals(300, Match.getRememberedValue(39));
   }

   @Test
   public void auctionRules() {
      // Under rule 1 the winner stays -1 after two equal bids and becomes -3 after player 0 bids
      // 50.
      Match.setAuctionRule(1);
      Match.startAuction(39);
      Match.placeBid(1, 100);
      assertEquals(-1, Match.getAuctionWinner());
      Match.placeBid(2, 100);
      assertEquals(-1, Match.getAuctionWinner());
      Match.placeBid(0, 50);
      assertEquals(-3, Match.getAuctionWinner());
      assertEquals(-1, Match.getBidOf(0));
      assertEquals(0, Match.getBidOf(1));

      // Under rule 3 a bid is capped at the bidder's cash (500 becomes 80); the price is 210, ten
      // above the second bid of 200, which player 0 pays (1500 - 210 = 1290).
      Match.setAuctionRule(3);
      p(2).cash = 80;
      Match.startAuction(39);
      assertEquals(80, Match.placeBid(2, 500));
      Match.placeBid(0, 300);
      Match.placeBid(1, 200);
      assertEquals(210, Match.getAuctionBid());
      assertEquals(-1, Match.getBidOf(2));
      assertEquals(0, Match.finishAuction());
      assertEquals(1290, p(0).cash);

      // An auction without bids returns -1 and leaves square 37 unowned.
      Match.startAuction(37);
      assertEquals(-1, Match.finishAuction());
      assertEquals(-1, Match.getSquareOwner(37));
   }

   @Test
   public void aWrittenStateReadsBackWithOpenSessionsClosed() throws Exception {
      this.own(p(1), new int[] {5, 15});
      p(0).setPosition(12);
      Match.setTimerState(-1);
      Match.addClock(70);
      Match.rollDice(true);
      // The state is taken before the trade, auction and placing are opened; reading it back must
      // give the same bytes and leave none of them open.
      byte[] saved = StartTest.state();
      Match.beginTrade(0, 1);
      Match.startAuction(39);
      Match.beginPlacing(0);
      Match.readState(new DataInputStream(new ByteArrayInputStream(saved)));
      assertArrayEquals(saved, StartTest.state());
      assertFalse(Match.isTradeOpen() || Match.isAuctionOpen());
      assertEquals(12, p(0).position);
      assertEquals(70, Match.getClock());
   }

   @Test
   public void theGameEndsWithTheLeaderAsCurrentPlayer() {
      // Player 2 holds the most cash, yet the game is not over while all three play; endGame stops
      // it and makes player 2 current.
      p(2).cash = 2000;
      assertFalse(Match.isGameOver());
      Match.endGame();
      assertFalse(Match.isRunning());
      assertEquals(2, Match.getCurrentIndex());
   }

   @Test
   public void endAndCounterRules() throws Exception {
      // The game is over with two players out; it stays over with player 1 back in and player 2
      // made non-computer.
      p(0).out = true;
      p(1).out = true;
      assertTrue(Match.isGameOver());
      p(1).out = false;
      p(2).computer = false;
      assertTrue(Match.isGameOver());

      Boot.newGame(2, 1, 11);
      // Counters are cleared first, so one reset counts one game for group 1 and the richer player
      // 1 makes endGame count a loss.
      Match.resetCounters();
      p(0).group = 1;
      Match.reset();
      assertEquals(1, Match.getGamesPlayed());
      assertEquals(1, Match.getGroupPlayed(1));
      p(1).cash = 5000;
      Match.endGame();
      assertEquals(1, Match.getGamesLost());
      assertEquals(1, Match.getGroupLost(1));
      Match.reset();
      Match.endGame();
      // After a second reset and endGame, each counter kind is checked against its expected count.
      int[] kinds = {-4, -3, -2, -1, 2, 3, 6, 7};
      int[] counts = {1, 2, 1, 2, 2, 1, 2, 1};
      for(int i = 0; i < kinds.length; ++i) {
         assertEquals(counts[i], Match.getCounter(kinds[i]));
      }
   }

   @Test
   public void theClockFillsAndPaysOutOnSquareTwenty() {
      // Landing on square 4 puts 200 into the clock; landing on 20 returns 5 and pays it out,
      // bringing 1300 back to 1500 and the clock to 0.
      Match.setTimerState(-1);
      p(0).setPosition(4);
      Match.resolveLanding();
      assertEquals(200, Match.getClock());
      p(0).setPosition(20);
      assertEquals(5, Match.resolveLanding());
      assertEquals(1500, p(0).cash);
      assertEquals(0, Match.getClock());
   }

   @Test
   public void rememberedValueAndClockRules() {
      p(0).giveSquare(1);
      Match.setRememberedValue(1, 82, 0);
      Match.setRememberedValue(3, 50, 0);
      // Three updates keep the value 82 for the owned square 1 and zero the unowned square 3; the
      // fourth blends 25 parts of 2 with 75 parts of 82, (50 + 6150) / 100 = 62.
      for(int turn = 0; turn < 3; ++turn) {
         Match.updateSquareValue(0);
      }
      assertEquals(82, Match.getRememberedValue(1));
      assertEquals(0, Match.getRememberedValue(3));
      Match.updateSquareValue(0);
      assertEquals((25 * 2 + 75 * 82) / 100, Match.getRememberedValue(1));
      // A remembered value of 2 falls to 0 within four updates.
      Match.setRememberedValue(1, 2, 0);
      for(int turn = 0; turn < 4; ++turn) {
         Match.updateSquareValue(0);
      }
      assertEquals(0, Match.getRememberedValue(1));

      // With timer state 300, two payouts add 600 in all (1500 to 2100) and the clock ends at 300;
      // with state 0 neither a payout nor square 20 pays anything.
      Match.setTimerState(300);
      Match.addClock(50);
      assertTrue(Match.payOutClock(0));
      assertTrue(Match.payOutClock(0));
      assertEquals(300, Match.getClock());
      assertEquals(2100, p(0).cash);
      Match.setTimerState(0);
      assertFalse(Match.payOutClock(0));
      p(0).setPosition(20);
      assertEquals(0, Match.resolveLanding());
      assertEquals(2100, p(0).cash);
   }
}
