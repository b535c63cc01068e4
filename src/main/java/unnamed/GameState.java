/*
 * Serves as the game's canvas and controller. The constructor restores the saved match, or starts
 * a two-player game, then creates a token sprite per player, loads the dice sound and starts a
 * frame thread. That thread advances each token's animation and repaints about every 50 ms, for as
 * long as the static canvas field points at this instance. A fire key plays one whole turn through
 * Match. A soft key saves the game and exits. Transfers reported through onTransfer are kept and
 * shown by paint. save and load use the same byte layout: the match state followed by the play
 * statistics.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: starts the match, draws the board, plays a turn on fire, and saves the game
 * in record store "game".
 */
public final class GameState extends Canvas implements GameListener, Runnable {
   /**
    * The frame loop in run keeps going only while this field refers to its own instance, so
    * setting it to another value or to null stops the thread.
    */
   public static GameState canvas;
   /**
    * These statistics are saved after the match state, in the order gamesPlayed, gamesLost, then
    * three played/lost pairs.
    */
   public static int gamesPlayed;
   public static int gamesLost;
   public static int[] groupPlayed = new int[3];
   public static int[] groupLost = new int[3];
   /**
    * Only loadTable assigns this field, and only to false, so it stays false once any table read
    * has failed.
    */
   static boolean ready = true;
   private GameMIDlet midlet;
   private Sprite[] tokens;
   private int lastFrom;
   private int lastTo;
   /**
    * -1 means no transfer has been seen yet; paint draws the transfer line only when this is 0 or
    * more.
    */
   private int lastAmount = -1;

   public GameState(GameMIDlet midlet) throws IOException {
      // Assigned first, so the frame loop started at the end of the constructor sees its own
      // instance.
      canvas = this;
      this.midlet = midlet;
      GameCore.initialize();
      // the largest packed file, 1.v, is 3032 bytes
      GameCore.setResourceBufferSize(4096);
      GameCore.setSoundEnabled(true);
      // The match exists and is started before load, because load restores its state through
      // Match.readState.
      new Match();
      Match.start(this, this);
      // load runs first. A saved game that is no longer running is also replaced, and an
      // IOException from a broken record leaves the constructor, which startApp turns into a
      // MIDletStateChangeException.
      if(!this.load() || !Match.isRunning()) {
         // a new game, also in place of a finished one: player 0 the person, player 1 the computer,
         // player 0 moves first
         Match.setPlayerCount(2);
         Match.getPlayer(1).computer = true;
         Match.getPlayer(1).level = 1;
         Match.setCurrentIndex(0);
         Match.reset();
      }

      // Refreshed before the token array is sized, because the player count comes either from the
      // restored game or from the new one (2).
      Match.refreshState();
      this.tokens = new Sprite[Match.getPlayerCount()];
      // Each player's sprite uses its own second id, 0x201 + player, so player 1 uses 0x202; every
      // sprite starts at sequence 0, frame 0.
      for(int player = 0; player < this.tokens.length; ++player) {
         (this.tokens[player] = GameCore.createSprite(0x200, 0x201 + player, 0x205, true)).setSequence(0, 0);
      }

      GameCore.loadSound(0x206, 0, 1);
      // The thread starts last, because run reads tokens on its first pass.
      new Thread(this).start();
   }

   static void loadTable(int[] table, int count, int id) {
      // Wraps the single row so that the two-dimensional reader fills it as a table with one row.
      loadTable(new int[][]{table}, 1, count, id);
   }

   /**
    * Fills table row by row with big-endian ints; table needs at least rows rows of cols entries
    * each. On any exception, such as a stream that ends early, the values already read stay in
    * place and ready becomes false.
    */
   static void loadTable(int[][] table, int rows, int cols, int id) {
      DataInputStream stream = null;

      try {
         stream = GameCore.openResourceStream(id);
         for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
               table[row][col] = stream.readInt();
            }
         }
      } catch (Exception e) {
         // a missing file fails with a NullPointerException in GameCore.loadResource
         ready = false;
      } finally {
         GameCore.closeInputStream(stream);
      }

   }

   /**
    * False once a table could not be read.
    */
   static boolean isReady() {
      return ready;
   }

   public final void run() {
      while(canvas == this) {
         // All tokens receive the same accumulated frame time, so their animations stay in step.
         GameCore.updateFrameTime();
         for(int player = 0; player < this.tokens.length; ++player) {
            this.tokens[player].updateTime(GameCore.getAccumulatedTime());
         }

         this.repaint();
         // serviceRepaints waits until paint has finished, so frames do not pile up; with the 50
         // ms sleep, that makes at most about 20 frames per second.
         this.serviceRepaints();

         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            ;
         }
      }

   }

   public final void onTransfer(int from, int to, int amount, int kind) {
      // Only the most recent transfer is kept for display; kind is not used.
      this.lastFrom = from;
      this.lastTo = to;
      this.lastAmount = amount;
   }

   protected final void keyPressed(int keyCode) {
      // mapKey packs two values into one int, and the action is in the low 16 bits; for example,
      // mapKey(-6) is 17<<16|17, which gives 17 here.
      int action = GameCore.mapKey(keyCode) & 65535;
      if(action == 17 || action == 18) {
         GameCore.lastSoftKeyTime = System.currentTimeMillis();
         // destroyApp saves the game before notifyDestroyed ends the MIDlet.
         this.midlet.destroyApp(true);
         this.midlet.notifyDestroyed();
      } else if(action == 1 || action == 14) {
         // The key codes -5 and 53 map to actions 14 and 1, so both of them play a turn.
         GameCore.lastFireKeyTime = System.currentTimeMillis();
         if(Match.isRunning()) {
            this.playTurn();
         }

         this.repaint();
      }

   }

   private final void playTurn() {
      // Each turn runs in this order: move on to the next player, roll, sound, move, settle the
      // landing, mark the player out if it is broke, then check whether the game is over.
      Match.advancePlayer();
      Match.rollDice(true);
      GameCore.playSound(0, 0);
      Match.moveCurrentPlayer();
      Player2 player = Match.getCurrentPlayer();
      this.settle(player, Match.resolveLanding());
      // isBroke means that even the player's wealth, with its squares counted, is below zero.
      if(player.isBroke()) {
         player.out = true;
      }

      if(Match.isGameOver()) {
         Match.endGame();
      }

   }

   // buys or auctions a free square, pays rent, applies a drawn card and settles where it leads
   private final void settle(Player2 player, int code) {
      // The index and square are taken before a card can move the player, so the check after
      // reapplyCard can tell that it moved.
      int index = Match.getCurrentIndex();
      int square = player.position;
      if(code == 1) {
         int price = Match.getSquarePrice(square);
         // Code 1: the player buys only if its cash covers the price; otherwise computer players
         // that are still in bid up to their caps, and the person places no bid.
         if(player.canAfford(price)) {
            Match.transferCash(index, -1, price, 2);
            Match.setSquareOwnerIf(index, square, true);
         } else {
            Match.startAuction(square);
            for(int bidder = 0; bidder < Match.getPlayerCount(); ++bidder) {
               Player2 other = Match.getPlayer(bidder);
               if(other.computer && !other.out) {
                  Match.placeBid(bidder, other.getBidCap());
               }
            }

            Match.finishAuction();
         }
      } else if(code == 2) {
         // Code 2: rent for the square, paid to its owner with kind 0.
         Match.transferCash(index, Match.getSquareOwner(square), Match.getRentOwed(square), 0);
      } else if(code == 3 || code == 4) {
         // Codes 3 and 4: when the card moves the player, the new square is settled by calling
         // settle again, and this repeats for as long as each card moves the player on.
         Match.reapplyCard();
         if(player.position != square) {
            this.settle(player, Match.resolveLanding());
         }
      }

   }

   public final void save() {
      // Writes the match state, gamesPlayed, gamesLost and three played/lost pairs into record 1
      // of store "game"; load must read them back in the same order.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bytes);

      try {
         Match.writeState(stream);
         stream.writeInt(gamesPlayed);
         stream.writeInt(gamesLost);
         for(int group = 0; group < 3; ++group) {
            stream.writeInt(groupPlayed[group]);
            stream.writeInt(groupLost[group]);
         }

         GameCore.writeRecord("game", 1, bytes.toByteArray());
      } catch (IOException e) {
         ;
      } finally {
         GameCore.closeOutputStream(stream);
      }

   }

   private final boolean load() throws IOException {
      byte[] data = GameCore.readRecord("game", 1);
      // No record means no saved game, so the constructor starts a new one.
      if(data == null) {
         return false;
      } else {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

         try {
            // A record that is shorter than the layout throws EOFException, an IOException, out of
            // load.
            Match.readState(stream);
            gamesPlayed = stream.readInt();
            gamesLost = stream.readInt();
            for(int group = 0; group < 3; ++group) {
               groupPlayed[group] = stream.readInt();
               groupLost[group] = stream.readInt();
            }
         } finally {
            GameCore.closeInputStream(stream);
         }

         return true;
      }
   }

   // the column and row (0-10) of a square on the board's edge; square 0 is the bottom right corner
   private static int column(int square) {
      // Examples: square 5 gives column 5, row 10; square 15 gives column 0, row 5; square 25
      // gives column 5, row 0; square 35 gives column 10, row 5.
      return square < 10 ? 10 - square : (square < 20 ? 0 : (square < 30 ? square - 20 : 10));
   }

   private static int row(int square) {
      return square < 10 ? 10 : (square < 20 ? 20 - square : (square < 30 ? 0 : square - 30));
   }

   private static String name(int player) {
      // -1 gives "bank" and player 0 gives "P1".
      return player == -1 ? "bank" : "P" + (player + 1);
   }

   protected final void paint(Graphics g) {
      // An 11 by 11 grid fits the shorter side; for example, a 176 by 208 screen gives cells of 16
      // pixels.
      int cell = Math.min(this.getWidth(), this.getHeight()) / 11;
      g.setColor(0xffffff);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      for(int square = 0; square < 40; ++square) {
         int x = column(square) * cell;
         int y = row(square) * cell;
         int type = Match.getSquareType(square);
         int owner = Match.getSquareOwner(square);
         // Square types 1 to 8 take their group colour; every other type is light grey.
         g.setColor(type >= 1 && type <= 8 ? Match.groupColors[type] : 0xd0d0d0);
         g.fillRect(x, y, cell, cell);
         g.setColor(owner >= 0 ? Match.playerColors[owner] : 0x808080);
         g.drawRect(x, y, cell - 1, cell - 1);
         // Owned squares get a second outline inside the first, in the owner's colour.
         if(owner >= 0) {
            g.drawRect(x + 1, y + 1, cell - 3, cell - 3);
         }
      }

      Surface surface = new Surface(g);
      int line = g.getFont().getHeight();
      // The text goes inside the ring of squares, one cell in from the left and top edges.
      int y = cell + 2;
      for(int player = 0; player < this.tokens.length; ++player) {
         Player2 p = Match.getPlayer(player);
         if(!p.out) {
            // Bit 0 of the player index moves the token right by cell-12 and bit 1 moves it down;
            // for example, with cell 16, player 3 on square 0 is drawn at (166, 169).
            this.tokens[player].draw(surface, column(p.position) * cell + 2 + (player & 1) * (cell - 12), row(p.position) * cell + 5 + (player >> 1) * (cell - 12));
         }

         g.setColor(Match.playerColors[player]);
         // Players who are out get no token but still get a status line.
         g.drawString(name(player) + " " + p.cash + " @" + p.position + (p.out ? " out" : ""), cell + 2, y, Graphics.TOP | Graphics.LEFT);
         y += line;
      }

      g.setColor(0);
      g.drawString("Dice " + Match.getDie(0) + " " + Match.getDie(1), cell + 2, y, Graphics.TOP | Graphics.LEFT);
      if(this.lastAmount >= 0) {
         g.drawString(name(this.lastFrom) + ">" + name(this.lastTo) + " " + this.lastAmount, cell + 2, y + line, Graphics.TOP | Graphics.LEFT);
      }

      if(!Match.isRunning()) {
         // Once the match has stopped, the leader's name is shown under the dice and transfer
         // lines.
         g.drawString("Leader " + name(Match.findLeader()), cell + 2, y + 2 * line, Graphics.TOP | Graphics.LEFT);
      }

   }
}
