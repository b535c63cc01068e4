package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represents the state of the game.  All members are static. */
public final class Match {

	//{ Player attributes
	/** scratch list of the squares of one group, chosen square last */
	private static int[] scratch = new int[4];
	/** game state */
	private static GameState state;
	/** Handles callouts */
	private static GameListener listener;
	/** The singleton instance */
	private static Match instance;
	/** whether the game is running */
	private static boolean running;
	/** List of players */
	private static Player2[] players = new Player2[4];
	/** index into players[] */
	private static int currentPlayer;
	/** previous player */
	private static int previousPlayer;
	/** Number of players in game */
	private static int playerCount;
	/** Stored RNG seed */
	private static int rngSeed;	     // to reset RNG for dice
	/** Dice roll results */
	private static int[] dice = new int[2];
	/** result of last roll */
	private static int diceSum;
	/** number of doubles rolled */
	private static int doublesCount;
	/** did we just roll doubles? */
	private static boolean rolledDoubles;
	/** holds table constants */
	private static int[] ruleTable = new int[7];
	//} Player

	//{ Game attributes
	/** time limit */
	private static int timeLimit;
	/** how long to wait between moves */
	private static int moveDelay;
	/** doubles the delay on the first square when set */
	private static boolean fastMode;
	/** amount accumulated on the clock */
	private static int clock;
	/** last amount paid out from the clock */
	private static int lastClock;
	/** clock mode (0=off, -1=accumulating) */
	private static int timerState;
	/** deck of the last drawn card (-1=none) */
	private static int lastDeck;
	/** last card drawn from each deck */
	private static int[] drawnCard = new int[2];
	/** whether the effect 11 card of each deck is currently held */
	private static boolean[] cardHeld = new boolean[2];
	/** [deck][card][field] */
	private static int[][][] cardTable = new int[2][16][5];
	/** set by cards that double the next rent */
	private static boolean doubleRent;
	/** false between drawing a card and applying it */
	private static boolean cardApplied;
	/** [deck][cardCount] shuffled order of cards */
	private static int[][] deckOrder = new int[2][16];
	/** list of last card index of each deck */
	private static int[] deckPos = new int[2];
	/** how many random squares each player gets at the start */
	private static int startingSquares;
	/** how many houses to have before becoming hotel */
	private static int hotelLevel;
	//} Game

	//{ Square attributes
	/** owner of each square (-1=unowned, -3=not purchasable) */
	private static int[] squareOwner = new int[40];
	/** houses on each square (-1=mortgaged) */
	private static int[] squareHouses = new int[40];
	/** type of each square (1-8 colour groups, 10 railway, 11 utility,
		-2 and -3 card decks 0 and 1) */
	private static int[] squareType = new int[40];
	/** purchase price of each square */
	private static int[] squarePrice = new int[40];
	/** price of a house on each square */
	private static int[] housePrice = new int[40];
	/** mortgage value of each square */
	private static int[] mortgageValue = new int[40];
	/** rent by number of houses (index 5 = hotel) */
	private static int[][] rentTable = new int[40][6];
	//} Square

	//{ Placement attributes
	/** may the current player buy the square landed on? */
	private static boolean buyable;
	/** Player who is setting up board */
	private static int focusPlayer;
	/** amount of cash added to house placing */
	private static int pendingCash;
	/** Pending house changes on each square */
	private static int[] pendingHouses = new int[40];
	/** whether the bank's stock of houses and hotels is limited */
	private static boolean buildRule;
	/** houses left in the bank */
	private static int bankHouses;
	/** hotels left in the bank */
	private static int bankHotels;
	/** pending change in houses */
	private static int pendingBankHouses;
	/** pending change in hotels */
	private static int pendingBankHotels;
	/** Currently placing buildings? */
	private static boolean pendingPlacing;
	/** List of two players involved in trade */
	private static int[] tradeParty = new int[2];
	/** for trading, the pending amount paid by player 0 */
	private static int tradeCash;
	/** Has a player accepted the trade? */
	private static boolean[] tradeAccepted = new boolean[2];
	/** Whether the square is involved in a trade */
	private static boolean[] tradeSquare = new boolean[40];
	/** Whether the cards are involved in a trade */
	private static boolean[] tradeCards = new boolean[2];
	/** whether a trade is open */
	private static boolean tradeOpen;
	/** saved copy of tradeCash */
	private static int savedTradeCash;
	/** saved copy of tradeAccepted */
	private static boolean[] savedAccepted = new boolean[2];
	/** saved copy of tradeSquare */
	private static boolean[] savedSquares = new boolean[40];
	/** saved copy of tradeCards */
	private static boolean[] savedCards = new boolean[2];

	//}

	//{ Auction attributes
	/** auction rule setting */
	private static int auctionRule;
	/** current high bid */
	private static int auctionBid;
	/** player who currently has highest bid (-1 none, -2 no one could bid, -3 tie) */
	private static int auctionWinner;
	/** Square being auctioned */
	private static int auctionSquare;
	/** first auction turn to start from */
	private static int auctionStart;
	/** List of bids from each player (-1=unable to bid, 0=didn't give bid) */
	private static int[] bids = new int[4];
	/** Whether the round has been evaluated already */
	private static boolean auctionResolved;
	/** Was there a tie? */
	private static boolean auctionTied;
	/** whether an auction is open */
	private static boolean auctionOpen;
	//}

	//{ Tables
	/**	[row][player level] */
	private static int[][] levelTable = new int[34][3];
	/**	[colour group - 1][column] */
	private static int[][] groupBonusTable = new int[8][3];
	/** [colour group - 1][column] */
	private static int[][] utilityTable = new int[8][3];
	/** 9 rows by 3 columns */
	private static int[][] taxTable = new int[9][3];
	/** remembered value of each square (0=none) */
	private static int[] rememberedValue = new int[40];
	/** turns since the value of each square was recorded */
	private static int[] squareTimer = new int[40];
	//}

	/** color of each player overlay */
	public static final int[] playerColors = {
											0xff,
									   0xff00,
									 0xff0000,
								   0xc06900 };
	/** display color of each colour group, by square type */
	public static final int[] groupColors = {0x000000,
										 0x94491a,
										 0x01c0ff,
										 0xe738bd,
										 0xe5ad02,
										 0xea0000,
										 0xf7f800,
										 0x00ba00,
										 0x0045a0
									  };

	/** connect the singleton instance and set the defaults */
	public Match() {
		instance = this;
		// The constructor sets auction rule 1, but setDefaults, called next, overwrites it with 2.
		playerCount = 2;
		timeLimit = 15000;
		moveDelay = 2000;
		fastMode = false;
		timerState = 0;
		startingSquares = 0;
		hotelLevel = 5;
		buildRule = true;
		auctionRule = 1;
		for (int p = 0; p < 2; p++) {
			deckPos[p] = 0;
			for (int k = 0; k < 16; k++) {
				deckOrder[p][k] = k;
			}
		}
		setDefaults ();
		for (int p = 0; p < 4; p++) {
			players[p] = new Player2 ();
		}
	}

	/**	given a game state and gameListener, initializes all the players and loads tables
	 */
	public static final void start(GameState newState, GameListener newListener) throws IOException {
		listener = newListener;
		state = newState;

		for (int i = 0; i < 4; i++) {
			players[i].init(instance, listener, i);
		}

		// default initialize all values
		for (int i = 0; i < 40; i++) {
			squareOwner[i] = -1;
		}
		initTables();
	}

	/** loads game table values onto all the arrays
	 */
	public static final void initTables() throws IOException {
		GameState.loadTable(ruleTable, 7, 0x10b);
		GameState.loadTable(squareType, 40, 0x100);
		GameState.loadTable(squarePrice, 40, 0x101);
		GameState.loadTable(housePrice, 40, 0x102);
		GameState.loadTable(mortgageValue, 40, 0x103);
		GameState.loadTable(rentTable, 40, 6, 0x104);
		// Deck 1 loads from table 0x106 and deck 0 from 0x105.
		GameState.loadTable(cardTable[1], 16, 5, 0x106);
		GameState.loadTable(cardTable[0], 16, 5, 0x105);
		GameState.loadTable(levelTable, 34, 3, 0x107);
		GameState.loadTable(groupBonusTable, 8, 3, 0x108);
		GameState.loadTable(utilityTable, 8, 3, 0x109);
		GameState.loadTable(taxTable, 9, 3, 0x10a);
		// The game stops if the tables did not load.
		if (GameState.isReady() == false) {
			running = false;
		}
	}

	/** sets the time limit
	@param limit the time limit
	 */
	public static final void setTimeLimit(int limit) {
		timeLimit = limit;
	}

	/** gets the time limit
	@return the time limit
	 */
	public static final int getTimeLimit() {
		return timeLimit;
	}

	/** gets the fixed limit
	@return always 1000
	 */
	public static final int getBidLimit() {
		return 1000;
	}

	/**	reset all local variables so engine can be reused
	 */
	public static final void reset() {
		running = false;
		buyable = false;
		for (int i = 0; i < 40; i++) {
			squareHouses[i] = 0;
			if (getSquareType(i) > 0) {
				squareOwner[i] = -1;
			} else {
				squareOwner[i] = -3;
			}
		}
		// A current index outside -1..playerCount-1 is reset to -1, which means no player.
		if ((currentPlayer < -1) || (currentPlayer >= playerCount)) {
			currentPlayer = -1;
		}
		previousPlayer = -1;
		for (int i = 0; i < playerCount; i++) {
			players[i].reset();
		}
		diceSum = 0;
		doublesCount = 0;
		rolledDoubles = false;
		// Gives the dice their own seed, drawn from the shared generator.
		rngSeed = GameCore.nextRandom(Integer.MAX_VALUE);	// reseed
		lastDeck = -1;
		drawnCard[0] = -1;
		drawnCard[1] = -1;
		cardHeld[0] = false;
		cardHeld[1] = false;
		doubleRent = false;
		cardApplied = true;
		shuffleDecks();

		// initialize placement attributes
		bankHouses = 32;
		bankHotels = 12;
		pendingPlacing = false;
		resetPlacing();

		// initialize auction attributes
		auctionOpen = false;
		resetAuction();

		// initialize trading attributes
		tradeOpen = false;
		resetTrade();

		// initialize price table
		for (int i = 0; i < 40; i++) {
			rememberedValue[i] = 0;
			squareTimer[i] = 0;
		}

		// hand out random starting squares
		distributeSquares();
		running = true;
		// An accumulating clock starts empty for each game.
		if (timerState == -1) {
			clock = 0;
		}
		recordGameStart();
	}

	/**	refreshes the running flag and records a game start if none was counted yet */
	public static final void refreshState() {
		if (GameState.isReady() == false) {
			running = false;
		}
		if (GameState.gamesPlayed == 0) {
			recordGameStart();
		}
	}

	/**	loads the current state of a simulation from stream
	@param stream was created using writeState(...)
	@exception IOException if there was an error loading the state
	 */
	public static final void readState(DataInputStream stream) throws IOException {
		for (int i = 0; i < 4; i++) {
			players[i].readState(stream);
		}
		currentPlayer = stream.readInt();
		previousPlayer = stream.readInt();
		playerCount = stream.readInt();
		buyable = stream.readBoolean();
		for (int i = 0; i < 2; i++) {
			dice[i] = stream.readInt();
		}
		diceSum = stream.readInt();
		doublesCount = stream.readInt();
		rolledDoubles = stream.readBoolean();
		rngSeed = stream.readInt();
		timeLimit = stream.readInt();
		moveDelay = stream.readInt();
		fastMode = stream.readBoolean();
		clock = stream.readInt();
		lastClock = stream.readInt();
		timerState = stream.readInt();
		lastDeck = stream.readInt();
		for (int i = 0; i < 2; i++) {
			drawnCard[i] = stream.readInt();
			cardHeld[i] = stream.readBoolean();
			deckPos[i] = stream.readInt();
			for (int k = 0; k < 16; k++) {
				deckOrder[i][k] = stream.readInt();
			}
		}
		doubleRent = stream.readBoolean();
		cardApplied = stream.readBoolean();

		// placement attributes
		startingSquares = stream.readInt();
		hotelLevel = stream.readInt();
		for (int i = 0; i < 40; i++) {
			squareOwner[i] = stream.readInt();
			squareHouses[i] = stream.readInt();
		}

		// placement
		focusPlayer = stream.readInt();
		pendingCash = stream.readInt();
		for (int i = 0; i < 40; i++) {
			pendingHouses[i] = stream.readInt();
		}
		buildRule = stream.readBoolean();
		bankHouses = stream.readInt();
		bankHotels = stream.readInt();
		pendingBankHouses = stream.readInt();
		pendingBankHotels = stream.readInt();
		// Open placing, trade and auction sessions are not saved, so each is reloaded closed. The
		// read order must match writeState field for field.
		pendingPlacing = false;
		// trade
		tradeOpen = false;
		resetTrade();
		auctionRule = stream.readInt();
		// auction
		auctionOpen = false;
		resetAuction();
		// price table
		for (int i = 0; i < 40; i++) {
			rememberedValue[i] = stream.readInt();
			squareTimer[i] = stream.readInt();
		}
		// running is the last field on both sides.
		running = stream.readBoolean();
	}

	/**	writes the current state of a simulation to stream so
		it can be reloaded at another point.
		@param stream writes the state here, cannot be null
		@exception IOException if there was an error writing the state
	 */
	public static final void writeState(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 4; i++) {
			players[i].writeState(stream);
		}
		stream.writeInt(currentPlayer);
		stream.writeInt(previousPlayer);
		stream.writeInt(playerCount);
		stream.writeBoolean(buyable);
		for (int i = 0; i < 2; i++) {
			stream.writeInt(dice[i]);
		}
		stream.writeInt(diceSum);
		stream.writeInt(doublesCount);
		stream.writeBoolean(rolledDoubles);
		stream.writeInt(rngSeed);
		stream.writeInt(timeLimit);
		stream.writeInt(moveDelay);
		stream.writeBoolean(fastMode);
		stream.writeInt(clock);
		stream.writeInt(lastClock);
		stream.writeInt(timerState);
		stream.writeInt(lastDeck);
		for (int i = 0; i < 2; i++) {
			stream.writeInt(drawnCard[i]);
			stream.writeBoolean(cardHeld[i]);
			stream.writeInt(deckPos[i]);
			for (int k = 0; k < 16; k++) {
				stream.writeInt(deckOrder[i][k]);
			}
		}
		stream.writeBoolean(doubleRent);
		stream.writeBoolean(cardApplied);

		// placement attributes
		stream.writeInt(startingSquares);
		stream.writeInt(hotelLevel);
		for (int i = 0; i < 40; i++) {
			stream.writeInt(squareOwner[i]);
			stream.writeInt(squareHouses[i]);
		}

		// placement
		stream.writeInt(focusPlayer);
		stream.writeInt(pendingCash);
		for (int i = 0; i < 40; i++) {
			stream.writeInt(pendingHouses[i]);
		}
		stream.writeBoolean(buildRule);
		stream.writeInt(bankHouses);
		stream.writeInt(bankHotels);
		stream.writeInt(pendingBankHouses);
		stream.writeInt(pendingBankHotels);
		// auctionRule is written after the placement fields and read in the same position.
		stream.writeInt(auctionRule);
		for (int i = 0; i < 40; i++) {
			stream.writeInt(rememberedValue[i]);
			stream.writeInt(squareTimer[i]);
		}
		stream.writeBoolean(running);
	}

	/**	checks to see if the simulation is running.
		@return true if the simulation is running
	 */
	public static final boolean isRunning() {
		return running;
	}

	/**	sets the time limit, move delay, clock and rules to default values
	 */
	public static final void setDefaults() {
		timeLimit = 15000;
		moveDelay = 2000;
		fastMode = false;

		clock = 0;
		// initialize timer attributes
		lastClock = 0;
		timerState = 0;

		// initialize placement attributes
		startingSquares = 0;
		hotelLevel = 5;
		buildRule = true;
		auctionRule = 2;
	}

	/** gets a Player by index
	@param index value [0,3]
	@return the Player at index, or null if out of range
	 */
	public static final Player2 getPlayer(int index) {
		if ((index < 0) || (index >= 4)) {
			return null;
		}
		return players[index];
	}

	/** gets the current Player
	@return the current player, or the first player if none is current
	 */
	public static final Player2 getCurrentPlayer() {
		if (currentPlayer == -1) {
			return players[0];
		}
		if ((currentPlayer < 0) || (currentPlayer >= 4)) {
			return null;
		}
		return players[currentPlayer];
	}

	/** gets the current Player index
	@return the value of the index position of the current player
	 */
	public static final int getCurrentIndex() {
		return currentPlayer;
	}

	/** gets the Player who takes the next turn
	@return the player returned by findNextPlayer
	 */
	public static final Player2 getActivePlayer() {
		return players[findNextPlayer()];
	}

	/** finds the index of the player who takes the next turn
	@return the current player if they may go again, else the next player still in the game
	 */
	public static final int findNextPlayer() {
		// A player keeps the turn only after a double while still in, not skipping and not held.
		// Otherwise the index steps forward, wrapping, to the next player still in.
		int candidate = currentPlayer;
		if ((currentPlayer < 0) || (players[currentPlayer].out == true)
			|| (rolledDoubles == false) || (players[currentPlayer].isSkipping()) || (players[currentPlayer].isHeld())) {
			// This loops forever if every player is out.
			while (((candidate = (candidate + 1) % playerCount) < 0) || (players[candidate].out == true)) {
				;
			}
		}
		return candidate;
	}

	/** sets the current player by index.  Note that the current player
		will be skipped if it is selected.
		@param index the value of the position set as current player
		@return index
	 */
	public static final int setCurrentIndex(int index) {
		// Stored one less, so findNextPlayer advances onto the given index. The return value
		// undoes the offset.
		currentPlayer = index - 1;
		return currentPlayer + 1;
	}

	/** sets the playerCount property to count
	@param count how many players there are in this simulation
	 */
	public static final void setPlayerCount(int count) {
		playerCount = count;
	}

	/** gets the value of the number of players the game started with
	@return playerCount equal to number of players in the game at runtime
	 */
	public static final int getPlayerCount() {
		return playerCount;
	}

	/** counts the number of active players still remaining
	@return value[0,4] representing the amount of players still in the game
	 */
	public static final int countActivePlayers() {
		int count = 0;
		for (int i = 0; i < playerCount; i++) {
			if (players[i].out == false) {
				count++;
			}
		}
		return count;
	}

	/** counts the number of players played by the computer
	@return value[0,4] of the number of players not played by humans
	 */
	public static final int countComputers() {
		int count = 0;
		for (int i = 0; i < playerCount; i++) {
			if (players[i].computer == true) {
				count++;
			}
		}
		return count;
	}

	/** may the current player buy the square landed on?
	@return true if the current player landed on an unowned square
	 */
	public static final boolean isBuyable() {
		return buyable;
	}

	/** determines if there are insufficient players left in game
	@return if there is only one player left, or only human players remain
	 */
	public static final boolean isGameOver() {
		int active = 0;
		int computerFlag = 0;
		for (int i = 0; i < playerCount; i++) {
			if (players[i].out == false) {
				active++;
				if (players[i].computer == true) {
					computerFlag = 1;
				}
			}
		}
		// The game goes on only while two or more players are in and at least one of them is a
		// computer player.
		if ((active > 1) && (computerFlag != 0)) {
			return false;
		}
		return true;
	}

	/** ends the game, and calculates the game winner
	 */
	public static final void endGame() {
		running = false;
		selectLeader();
		recordGameEnd();
	}

	/**	Finds the player with the highest wealth
	@return value of position(0,1,2,3) of the richest player
	 */
	public static final int findLeader() {
		int leader = 0;
		int best = players[0].wealth();
		int value = 0;
		for (int i = 1; i < playerCount; i++) {
			if ((value = players[i].wealth()) > best) {
				best = value;
				leader = i;
			}
		}
		return leader;
	}

	/**	Finds the player with the highest wealth
		and makes them the current player
	@return value of position(0,1,2,3) of the richest player
	 */
	public static final int selectLeader() {
		currentPlayer = findLeader();
		return currentPlayer;
	}

	/**	moves cash between players or the bank and tells the listener
	@param from cash is subtracted from the from player (-1 is none)
	@param to cash is added to to (-1 is none)
	@param amount the amount to be transfered between players
	@param kind why a money transfer is being done
	 */
	public static final void transferCash(int from, int to, int amount, int kind) {
		if (from != -1) {
			players[from].payCash(to, amount);
		} else if (to != -1) {
			players[to].gainCash(amount);
		}
		if (running == true) {
			listener.onTransfer(from, to, amount, kind);
		}
	}

	/**	the delay for the current player's move
	@see #getDelayDoubled
	@see #getMoveDelay
	@return #getDelayDoubled if the current player stands on square 0, else #getMoveDelay
	 */
	public static final int getTurnDelay() {
		// Uses the doubled delay only when the player stands on square 0.
		if (players[currentPlayer].position == 0) {
			return getDelayDoubled();
		}
		return getMoveDelay();
	}

	/**	the milliseconds to wait in between each player move
	@return the number of milliseconds to wait during move animation
	 */
	public static final int getMoveDelay() {
		return moveDelay;
	}

	/**	the milliseconds to wait in between each player move
	@return double length of moveDelay if fastmode is on
	 */
	public static final int getDelayDoubled() {
		if (fastMode) {
			return moveDelay << 1;
		}
		return moveDelay;
	}

	/**
	@param delay the wait time in between each move
	 */
	public static final void setMoveDelay(int delay) {
		moveDelay = delay;
	}

	/**
	@return whether fastMode is on
	 */
	public static final boolean isFastMode() {
		return fastMode;
	}

	/**
	@param value whether or not fastmode is on
	 */
	public static final void setFastMode(boolean value) {
		fastMode = value;
	}

	/** gets the amount accumulated on the clock
	@return the value stored in the clock
	 */
	public static final int getClock() {
		return clock;
	}

	/** gets the clock mode
	@return the value of the current state of the timer
	 */
	public static final int getTimerState() {
		return timerState;
	}

	/**	sets the clock mode; -1 starts the clock at 0, other values also set the clock
	@param timer what the static timerState property should be set to
	@see #getTimerState
	 */
	public static final void setTimerState(int timer) {
		timerState = timer;
		if (timer == -1) {
			clock = 0;
		} else {
			clock = timer;
		}
	}

	/**	adds to the clock while it is accumulating
	@param amount which timer value should be added
	 */
	public static final void addClock(int amount) {
		if (timerState == -1) {
			clock += amount;
		}
	}

	/** pays the clock amount to the current player
	@param unused not used
	@return whether the clock is on and was paid out
	@see #timerState
	 */
	public static final boolean payOutClock(int unused) {
		// Any nonzero mode pays out. Only the accumulating mode (-1) empties the clock.
		if (timerState != 0) {
			transferCash(-1, currentPlayer, clock, 7);
			lastClock = clock;
			if (timerState == -1) {
				clock = 0;
			}
			return true;
		}
		return false;
	}

	/**	rolls two six-sided dice using the stored dice seed
	@param checkDoubles if true, updates the doubles state
	@return the value[2,12] of the two dice
	 */
	public static final int rollDice(boolean checkDoubles) {
		diceSum = 0;
		// The shared generator's position is saved and swapped for the dice seed, so dice rolls
		// form their own sequence. A fresh dice seed is then stored and the shared generator is
		// reseeded.
		int savedSeed = GameCore.nextRandom(Integer.MAX_VALUE);
		GameCore.setRandomSeed(rngSeed);
		for (int i = 0; i < 2; i++) {
			dice[i] = GameCore.nextRandom(6) + 1;
			diceSum += dice[i];
		}
		if (checkDoubles == true) {
			if (dice[0] == dice[1]) {
				rolledDoubles = true;
				doublesCount++;
			} else {
				rolledDoubles = false;
			}
		}
		rngSeed = GameCore.nextRandom(Integer.MAX_VALUE);
		GameCore.setRandomSeed(savedSeed);
		return diceSum;
	}

	/**
	@return the sum of the last roll
	@see #diceSum
	 */
	public static final int getDiceSum() {
		return diceSum;
	}

	/**
	@param index [0,1] which die is being requested
	@return the value{1,6} of the die
	 */
	public static final int getDie(int index) {
		return dice[index];
	}

	/**
	@return whether the last roll was doubles
	@see #diceSum
	 */
	public static final boolean isDoubles() {
		return rolledDoubles;
	}

	/**	sees if doubles have been rolled 3 times in a row
	@see #isDoubles
	@return whether the player should go to jail
	 */
	public static final boolean isTripleDouble() {
		if (doublesCount >= 3) {
			return true;
		}
		return false;
	}

	public static final int getLastDeck() {
		return lastDeck;
	}

	/**	the card last drawn from the last used deck
	@return the card index, or -1 if no card was drawn
	 */
	public static final int getLastDrawnCard() {
		if (lastDeck != -1) {
			return getDrawnCard(lastDeck);
		}
		return -1;
	}

	public static final int getDrawnCard(int deck) {
		return drawnCard[deck];
	}

	/**	returns the effect code of the last drawn card
	@return the effect code, or -1 if no card was drawn
	 */
	public static final int getLastCardEffect() {
		if (lastDeck != -1) {
			return getCardEffect(lastDeck);
		}
		return -1;
	}

	public static final int getCardEffect(int deck) {
		if (drawnCard[deck] != -1) {
			return cardTable[deck][drawnCard[deck]][0];
		}
		return -1;
	}

	public static final boolean isCardApplied() {
		return cardApplied;
	}

	/**	sets the value of the doubleRent property
	@param value value to set the doubleRent to
	@return the value of the property after it has been set
	 */
	public static final boolean setDoubleRent(boolean value) {
		doubleRent = value;
		return doubleRent;
	}

	public static final int getCardValue(int deck, int cardIndex, int field) {
		return cardTable[deck][cardIndex][field];
	}

	/**	draws the next usable card from a deck
	@param deck which deck to draw from
	@param actor the player drawing the card
	@param apply whether to apply the card at once
	@return the index of the drawn card
	 */
	public static final int chooseCard(int deck, int actor, boolean apply) {
		int cardIndex = -1;
		boolean again = true;
		while (again == true) {
			// Advance first, then read, so a reset deckPos of 0 draws from position 1 first.
			deckPos[deck] = (deckPos[deck] + 1) % 16;
			again = false;
			cardIndex = deckOrder[deck][deckPos[deck]];
			// The card kept by a player (effect 11) is skipped while held. Effect 2 is skipped
			// when any other active player could not pay its amount.
			if ((cardTable[deck][cardIndex][0] == 11) && (cardHeld[deck] == true)) {
				again = true;
			} else if (cardTable[deck][cardIndex][0] == 2) {
				// skip the card if another player cannot pay it
				for (int i = 0; i < playerCount; i++) {
					if (i != actor) {
						if ((players[i].out == false) && (players[i].canAfford(cardTable[deck][cardIndex][1]) == false)) {
							again = true;
						}
					}
				}
			}
		}
		// cardApplied stays false until applyCard runs for this draw.
		cardApplied = false;
		lastDeck = deck;
		drawnCard[deck] = cardIndex;
		if (apply == true) {
			applyCard(deck, cardIndex, actor);
		}
		return cardIndex;
	}

	public static final void applyCard(int deck, int cardIndex, int actor) {
		cardApplied = true;
		int[] entry = cardTable[deck][cardIndex];
		switch (entry[0]) {
			case 1:
			// collect from the bank
			transferCash(-1, actor, entry[1], 4);
			break;
			case 2: {
				// collect from every other player
				int total = 0;
				for (int i = 0; i < playerCount; i++) {
					if ((i != actor) && (players[i].isBroke() == false)) {
						players[i].payCash(-1, entry[1]);
						total += entry[1];
					}
				}
				transferCash(-1, actor, total, 4);
				// The total collected or paid is written back into the card table entry, field 2.
				entry[2] = total;
			}
			break;
			case 3: {
				// pay the bank
				transferCash(actor, -1, entry[1], 4);
				break;
			}
			case 4: {
				// pay per house and per hotel
				int total = 0;
				for (int i = 0; i < 40; i++) {
					if (getSquareOwner(i) == actor) {
						if (isHotel(i) == true) {
							total += entry[2];
						} else if (getHouses(i) > 0) {
							total += entry[1] * getHouses(i);
						}
					}
				}
				transferCash(actor, -1, total, 4);
			}
			break;
			case 5: {
				// pay every other player
				int total = 0;
				for (int i = 0; i < playerCount; i++) {
					if ((i != actor) && (players[i].out == false)) {
						players[i].gainCash(entry[1]);
						total += entry[1];
					}
				}
				transferCash(actor, -1, total, 4);
				entry[2] = total;
			}
			break;
			case 6: {
				// advance to a square
				int steps = distanceBetween(players[actor].position, entry[1]);
				players[actor].moveForward(steps);
			}
			break;
			case 7: {
				// advance to the next railway
				int nextStation = findNextOfType(10, players[actor].position);
				int steps = distanceBetween(players[actor].position, nextStation);
				players[actor].moveForward(steps);
				doubleRent = true;
			}
			break;
			case 8: {
				// advance to the next utility and roll again
				int nextUtility = findNextOfType(11, players[actor].position);
				int steps = distanceBetween(players[actor].position, nextUtility);
				players[actor].moveForward(steps);
				// Rolls without touching the doubles state, so the utility rent uses the fresh
				// dice.
				rollDice(false);
				doubleRent = true;
			}
			break;
			case 9: {
				// move back
				int back = players[actor].position - entry[1];
				// Moving back wraps under 0. Position 2 moved back 3 gives 39.
				if (back < 0) {
					back += 40;
				}
				players[actor].setPosition(back);
			}
			break;
			case 10:
			players[actor].goToJail();
			break;
			case 11:
			// the player keeps this card
			setCardInDeck(deck, false);
			players[actor].setHasCard(deck, true);
			break;
		}
	}

	public static final void reapplyCard() {
		if (lastDeck != -1) {
			if (drawnCard[lastDeck] != -1) {
				applyCard(lastDeck, drawnCard[lastDeck], currentPlayer);
			}
		}
	}

	public static final void shuffleDecks() {
		for (int deck = 0; deck < 2; deck++) {
			deckPos[deck] = GameCore.nextRandom(16);
			for (int k = 0; k < 5; k++) {
				for (int m = 0; m < 16; m++) {
					int other = GameCore.nextRandom(16);
					int temp = deckOrder[deck][m];
					deckOrder[deck][m] = deckOrder[deck][other];
					deckOrder[deck][other] = temp;
				}
			}
		}
	}

	public static final void setCardInDeck(int deck, boolean inDeck) {
		// Passing false marks the card as held by a player.
		cardHeld[deck] = (inDeck == false);
	}

	public static final int distanceBetween(int from, int to) {
		int distance;
		// Forward distance on the 40-square ring. From 35 to 5 is 10.
		if ((distance = to - from) < 0) {
			distance += 40;
		}
		return distance;
	}

	public static final int advancePlayer() {
		int next;
		// Doubles are reset and values aged only when the turn actually passes to someone else.
		if ((next = findNextPlayer()) != currentPlayer) {
			previousPlayer = currentPlayer;
			currentPlayer = next;
			doublesCount = 0;
			players[currentPlayer].startTurn();
			updateSquareValue(currentPlayer);
		} else {
			players[currentPlayer].turnOpen = false;
		}
		doubleRent = false;
		rolledDoubles = false;
		buyable = false;
		return currentPlayer;
	}

	/** moves the current player by the dice sum, or to jail after three doubles
	@return the new position of the current player
	*/
	public static final int moveCurrentPlayer() {
		if (isTripleDouble() == true) {
			players[currentPlayer].goToJail();
			return players[currentPlayer].position;
		} else {
			return players[currentPlayer].moveForward(diceSum);
		}
	}

	/**	resolves the square the current player landed on
	@return a code describing the result of the landing
	 */
	public static final int resolveLanding() {
		int square = players[currentPlayer].position;
		int result = 0;
		buyable = false;
		if (squareType[square] > 0) {
			// Owners -1 and -2 both count as buyable.
			if ((squareOwner[square] == -1) || (squareOwner[square] == -2)) {
				// the player can buy it
				buyable = true;
				result = 1;
			} else {
				if (squareOwner[square] == currentPlayer) {
					// own square
					result = 0;
				} else {
					players[currentPlayer].setOwedTo(-1);
					result = 2;
				}
			}
		} else if (squareType[square] == -2) {
			chooseCard(0, currentPlayer, false);		// draw a card without applying it
			result = 4;
		} else if (squareType[square] == -3) {
			chooseCard(1, currentPlayer, false);	// draw a card without applying it
			result = 3;
		} else {
			// special squares
			switch (square) {
				// Square 4 makes the player pay the flat tax, square 20 pays out the clock, square 30
				// sends the player to jail and square 38 collects the bonus.
				case 4:
				players[currentPlayer].payTax(0);
				result = 7;
				break;
				case 20:
				// pay out the clock
				if (payOutClock(currentPlayer) == true) {
					result = 5;
				}
				break;
				case 30:
				players[currentPlayer].goToJail();
				result = 6;
				break;
				case 38:
				players[currentPlayer].collectBonus();
				result = 8;
				break;
			}
		}
		return result;
	}

	public static final int getSquarePrice(int square) {
		return squarePrice[square];
	}

	public static final int getRentOwed(int square) {
		int result = 0;
		int type = squareType[square];
		int houses;
		// A mortgaged square charges no rent.
		if ((houses = squareHouses[square]) == -1) {
			return 0;
		}
		// utility: rent depends on the dice
		if (type == 11) {
			// A utility uses the higher multiplier when one owner holds every utility, or after
			// the card set doubleRent.
			if ((ownsAllOfType(11) == false) && (doubleRent == false)) {
				result = rentTable[square][0] * getDiceSum();
			} else {
				result = rentTable[square][1] * getDiceSum();
			}
		} // railway: rent depends on how many the owner has
		else if (type == 10) {
			int count = 0;
			if ((count = countOfTypeOwnedBy(type, squareOwner[square])) >= 1) {
				// Railway rent is indexed by how many railways the owner holds, minus 1.
				// doubleRent then doubles it.
				result = rentTable[square][count - 1];
			}
			if (doubleRent == true) {
				result <<= 1;
			}
		} // ordinary locations
		else if ((type >= 1) && (type <= 8)) {
			if (isHotel(square) == true) {
				result = rentTable[square][5];
			} else {
				result = rentTable[square][houses];
				// Unbuilt squares in a complete group charge double.
				if ((houses == 0) && (ownsAllOfType(type) == true)) {
					// charge more if entire group
					result <<= 1;
				}
			}
		}
		return result;
	}

	public static final int getRentAt(int square, int houses) {
		if (houses == -1) {
			return 0;
		} else {
			return rentTable[square][houses];
		}
	}

	public static final int getRentForHouses(int square, int houses) {
		int result = 0;
		int type = squareType[square];
		if (houses == -1) {
			return 0;
		}
		// utility
		if (type == 11) {
			if (ownsAllOfType(11) == true) {
				result = rentTable[square][1];
			} else {
				result = rentTable[square][0];
			}
		} // railway: rent depends on how many the owner has
		else if (type == 10) {
			int count = 0;
			if ((count = countOfTypeOwnedBy(type, squareOwner[square])) >= 1) {
				result = rentTable[square][count - 1];
			}
		} // ordinary locations
		else if ((type >= 1) && (type <= 8)) {
			// Here the hotel level is worked out from the passed count. getRentOwed works it out
			// from the board.
			if (houses >= hotelLevel) {
				result = rentTable[square][5];
			} else {
				result = rentTable[square][houses];
				if ((houses == 0) && (ownsAllOfType(type) == true)) {
					// charge more if entire group
					result <<= 1;
				}
			}
		}
		return result;
	}

	public static final int getSquareOwner(int square) {
		return squareOwner[square];
	}

	public static final int getMortgageValue(int square) {
		return mortgageValue[square];
	}

	public static final int getLiftCost(int square) {
		// The cost of lifting a mortgage adds 10%. A cost of 100 gives 110.
		return mortgageValue[square] + mortgageValue[square] / 10;
	}

	public static final boolean isMortgaged(int square) {
		if (squareHouses[square] == -1) {
			return true;
		}
		return false;
	}

	public static final boolean setMortgaged(int square, boolean mortgaged) {
		// A square with houses can be neither mortgaged nor cleared. The result tells whether it
		// is now mortgaged.
		if (squareHouses[square] > 0) {
			return false;
		}
		squareHouses[square] = (mortgaged == true) ? -1 : 0;
		if (squareHouses[square] == -1) {
			return true;
		}
		return false;
	}

	public static final int getHouses(int square) {
		return squareHouses[square];
	}

	public static final int setHouses(int square, int count) {
		squareHouses[square] = count;
		return squareHouses[square];
	}

	public static final int sumHouses(int type) {
		int total = 0;
		for (int i = 0; i < 40; i++) {
			if ((squareType[i] == type) && (isMortgaged(i) == false)) {
				total += squareHouses[i];
			}
		}
		return total;
	}

	public static final boolean isHotel(int square) {
		return (squareHouses[square] >= hotelLevel);
	}

	public static final int getHousePrice(int square) {
		return housePrice[square];
	}

	public static final int countOwnedBy(int player) {
		int count = 0;
		for (int i = 0; i < 40; i++) {
			if ((squareOwner[i] == player) && (squareType[i] > 0)) {
				count++;
			}
		}
		return count;
	}

	public static final int sumHousesOwnedBy(int player) {
		int total = 0;
		for (int i = 0; i < 40; i++) {
			if ((squareOwner[i] == player) && (squareType[i] > 0) && (squareHouses[i] > 0)) {
				total += squareHouses[i];
			}
		}
		return total;
	}

	public static final int getSquareType(int square) {
		return squareType[square];
	}

	public static final boolean ownsAllOfType(int type) {
		int owner = -1;
		for (int i = 0; i < 40; i++) {
			if (squareType[i] == type) {
				if (owner == -1) {
					// An unowned first square ends the check. A -3 owner is not tested here.
					if (squareOwner[i] == -1) {
						return false;
					}
					owner = squareOwner[i];
				} else if (squareOwner[i] != owner) {
					return false;
				}
			}
		}
		return true;
	}

	public static final boolean allOwnedBy(int type, int player) {
		for (int i = 0; i < 40; i++) {
			if ((squareType[i] == type) && (squareOwner[i] != player)) {
				return false;
			}
		}
		return true;
	}

	public static final int countOwners(int type) {
		int count = 0;
		boolean[] seen = {false, false, false, false};
		for (int i = 0; i < 40; i++) {
			// Only owners 0-3 are counted, each once.
			if ((squareType[i] == type) && (squareOwner[i] > -1) && (seen[squareOwner[i]] == false)) {
				seen[squareOwner[i]] = true;
				count++;
			}
		}
		return count;
	}

	public static final int countOfTypeOwnedBy(int type, int player) {
		int count = 0;
		for (int i = 0; i < 40; i++) {
			if ((squareType[i] == type) && (squareOwner[i] == player)) {
				count++;
			}
		}
		return count;
	}

	public static final int countOfTypeNotOwnedBy(int type, int player) {
		int count = 0;
		for (int i = 0; i < 40; i++) {
			if ((squareType[i] == type) && (squareOwner[i] != player)) {
				count++;
			}
		}
		return count;
	}

	public static final int countOfType(int type) {
		int count = 0;
		for (int i = 0; i < 40; i++) {
			if (squareType[i] == type) {
				count++;
			}
		}
		return count;
	}

	public static final int findNextOfType(int type, int from) {
		int index = from;
		int found = -1;
		for (int n = 0; n < 40; n++) {
			if (++index >= 40) {
				index -= 40;
			}
			if (squareType[index] == type) {
				found = index;
				break;
			}
		}
		return found;
	}

	public static final int findPrevOfType(int type, int from) {
		int index = from;
		int found = -1;
		for (int n = 0; n < 40; n++) {
			if (--index < 0) {
				index += 40;
			}
			if (squareType[index] == type) {
				found = index;
				break;
			}
		}
		return found;
	}

	public static final int findOtherOwner(int type, int exclude) {
		for (int i = 0; i < 40; i++) {
			if ((squareType[i] == type) && (squareOwner[i] >= 0) && (squareOwner[i] != exclude)) {
				return squareOwner[i];
			}
		}
		return -1;
	}

	public static final void setSquareOwner(int owner, int square) {
		squareOwner[square] = owner;
	}

	/**	sets how many random squares each player gets at the start
	@param count number of squares per player
	 */
	public static final void setStartingSquares(int count) {
		startingSquares = count;
	}

	/**	how many random squares each player gets at the start
	@return startingSquares
	 */
	public static final int getStartingSquares() {
		return startingSquares;
	}

	/**	how many houses to have before becoming hotel
	@param value number of houses that makes a hotel
	 */
	public static final void setHotelLevel(int value) {
		hotelLevel = value;
	}

	/**	how many houses to have before becoming hotel
	@return how many houses on a square make a hotel
	 */
	public static final int getHotelLevel() {
		return hotelLevel;
	}

	//{ Placing Methods
	private static void distributeSquares() {
		if (startingSquares <= 0) {
			return;
		}
		for (int round = 0; round < startingSquares; round++) {
			for (int p = 0; p < playerCount; p++) {
				int square = GameCore.nextRandom(40);
				// end up in infinite loop if all properties bought
				while ((squareType[square] < 0) || (squareOwner[square] != -1)) {
					if (++square >= 40) {
						square -= 40;
					}
				}
				players[p].giveSquare(square);
			}
		}
	}

	/**	prepare all the outstanding placement changes
	@param player which player will be pending changes
	 */
	public static final void beginPlacing(int player) {
		focusPlayer = player;
		pendingPlacing = true;
		resetPlacing();
	}

	/**	clears the pending placement changes
	 */
	public static final void resetPlacing() {
		pendingCash = 0;
		pendingBankHouses = 0;
		pendingBankHotels = 0;
		for (int i = 0; i < 40; i++) {
			pendingHouses[i] = 0;
		}
	}

	/**	revert to the old house values and pending properties
	 */
	public static final void cancelPlacing() {
		pendingPlacing = false;
		resetPlacing();
	}

	/**	commit the pending changes to the board
	@return false if placing was not open or the player cannot pay
	 */
	public static final boolean commitPlacing() {
		// Commits only when placing is open for a valid player who can pay the net pending cost.
		// Every other case just closes placing.
		if ((focusPlayer >= 0) && (focusPlayer < playerCount) && (pendingPlacing == true) && (canAffordPending() == true)) {
			for (int i = 0; i < 40; i++) {
				if ((squareOwner[i] == focusPlayer) && (pendingHouses[i] != 0)) {
					squareHouses[i] += pendingHouses[i];
				}
			}
			if (buildRule == true) {
				bankHouses += pendingBankHouses;
				bankHotels += pendingBankHotels;
				pendingBankHouses = 0;
				pendingBankHotels = 0;
			}
			// A positive pendingCash is a cost paid to the bank. Zero or negative is paid to the
			// player as a credit.
			if (pendingCash > 0) {
				transferCash(focusPlayer, -1, pendingCash, 9);
			} else {
				transferCash(-1, focusPlayer, -pendingCash, 9);
			}
			pendingPlacing = false;
			return true;
		}
		pendingPlacing = false;
		return false;
	}

	public static final boolean hasPendingHouse() {
		for (int i = 0; i < 40; i++) {
			if ((squareOwner[i] == focusPlayer) && (pendingHouses[i] != 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	@param square the value of the square in the 40-index
	@return the pending change in houses
	 */
	public static final int getPendingHouses(int square) {
		return pendingHouses[square];
	}

	/**	the number of houses including pending changes while placing
	@param square square index to find the number of houses for
	@return the total number of houses
	 */
	public static final int getEffectiveHouses(int square) {
		if (pendingPlacing == true) {
			return squareHouses[square] + pendingHouses[square];
		}
		return squareHouses[square];
	}

	/**	the number of houses without pending changes
	@param square square index to find the number of houses for
	@return the number of houses
	 */
	public static final int getRevertHouses(int square) {
		if (pendingPlacing == true) {
			return squareHouses[square];
		}
		// Placing closed: the committed count minus any pending changes left over.
		return squareHouses[square] - pendingHouses[square];
	}

	public static final int getPendingCash() {
		return pendingCash;
	}

	public static final boolean canAffordPending() {
		return players[focusPlayer].canAfford(pendingCash);
	}

	public static final int sellBuildings(int type) {
		int square = 0;
		int count = countOfType(type);
		int total = 0;
		int owner = -1;
		if ((type < 1) || (type > 8)) {
			return 0;
		}
		// Starting from square 0 and stepping with findNextOfType visits each square of the type
		// once, provided none of them sits on square 0.
		for (int i = 0; i < count; i++) {
			square = findNextOfType(type, square);
			owner = squareOwner[square];
			int sale = 0;
			int houses;
			if (pendingPlacing == true) {
				// During placing, the pending houses of the focus player are counted too. This
				// method returns every building in the group and credits the owner.
				if ((owner == focusPlayer) && ((houses = squareHouses[square] + pendingHouses[square]) > 0)) {
					if (buildRule == true) {
						// return the buildings to the bank
						if (houses == hotelLevel) {
							pendingBankHotels++;
						} else {
							pendingBankHouses += houses;
						}
					}
					// pending purchases are refunded at full price
					if (pendingHouses[square] > 0) {
						int units = pendingHouses[square];
						// keep the pending unmortgage
						if (squareHouses[square] == -1) {
							units--;
							pendingHouses[square] = 1;
						} else {
							pendingHouses[square] = 0;
						}
						sale += units * housePrice[square];
					}
					if (squareHouses[square] + pendingHouses[square] > 0) {
						// existing houses sell at half price
						sale += (squareHouses[square] + pendingHouses[square]) * (housePrice[square] >> 1);
						// Setting pending to minus the real count takes the square to zero houses
						// when committed.
						pendingHouses[square] = -squareHouses[square];
					}
					total += sale;
				}
			} else {
				if ((houses = squareHouses[square]) > 0) {
					if (buildRule == true) {
						// return the buildings to the bank
						if (squareHouses[square] == hotelLevel) {
							bankHotels++;
						} else {
							bankHouses += squareHouses[square];
						}
					}
					// houses sell at half price
					sale = houses * (housePrice[square] >> 1);
					squareHouses[square] = 0;
					total += sale;
				}
			}
		}
		if (pendingPlacing == true) {
			pendingCash -= total;
		} else {
			// Outside placing, the owner is the owner of the last square scanned, so the group is
			// assumed to have one owner.
			transferCash(-1, owner, total, 9);
		}
		return total;
	}

	/**	scans through the type and finds the square with most houses
	@param type which square should be searched
	@return the square with the max
	 */
	public static final int findMaxHousesOf(int type) {
		int best = -1;
		int bestHouses = -2;
		int square = 0;
		int count = countOfType(type);
		for (int i = 0; i < count; i++) {
			square = findNextOfType(type, square);
			if (getEffectiveHouses(square) > bestHouses) {
				bestHouses = getEffectiveHouses(square);
				best = square;
			}
		}
		return best;
	}

	public static final int buildHouse(int square, boolean apply) {
		int type = squareType[square];
		int count = countOfType(type);
		int houses;
		boolean changed = false;
		if ((squareOwner[square] == focusPlayer) && (squareType[square] > 0)) {
			int cursor = 0;
			int filled = 0;
			// the other squares of the group first, the chosen square last
			for (int i = 0; i < count; i++) {
				if ((cursor = findNextOfType(type, cursor)) != square) {
					scratch[filled] = cursor;
					filled++;
				}
			}
			// Indices 0..count-2 hold the other squares in board order and the chosen square takes
			// the final slot. A group is never larger than scratch, which has 4 entries.
			scratch[count - 1] = square;
			houses = squareHouses[square] + pendingHouses[square];
			int cash = 0;
			if ((squareType[square] < 1) || (squareType[square] > 8)
				|| (allOwnedBy(type, focusPlayer) == false)) {
				// houses only go on complete colour groups
				if (houses > 0) {
					houses = 0;
				}
			}
			for (int i = 0; i < count; i++) {
				int cur;
				// the chosen square gets one more house
				if (((cur = scratch[i]) == square) && (houses < getHotelLevel())) {
					houses++;
				}
				if (((squareType[cur] < 1) || (squareType[cur] > 8)
					|| (allOwnedBy(type, focusPlayer) == false))) {
					if (houses > 0) {
						houses = 0;
					}
				}
				if ((squareType[cur] > 8) && (houses > 0)) {
					houses = 0;
				}
				// raise each square that is below the target level
				if ((squareHouses[cur] + pendingHouses[cur] < houses) && (squareOwner[cur] == focusPlayer)
					&& ((auctionOpen == false) || (pendingHouses[cur] < 0))) {
					int cost;
					if (squareHouses[cur] + pendingHouses[cur] == -1) {
						// lifting a mortgage
						cost = mortgageValue[cur];
						if (squareHouses[cur] == -1) {
							cost += mortgageValue[cur] / 10;
						}
					} else if (pendingHouses[cur] < 0) {
						cost = (housePrice[cur] >> 1);
					} else {
						cost = housePrice[cur];
					}
					// stop when the player cannot pay
					if ((players[focusPlayer].canAfford(pendingCash + cash + cost) == false)
						&& ((pendingHouses[cur] >= 0) || (players[focusPlayer].cash >= 0))) {
						break;
					}
					if ((buildRule == true) && (squareHouses[cur] + pendingHouses[cur] >= 0)) {
						// stop when the bank has no hotel or house left
						if (squareHouses[cur] + pendingHouses[cur] + 1 == hotelLevel) {
							if (pendingBankHotels + bankHotels <= 0) {
								break;
							}
						} else {
							if (pendingBankHouses + bankHouses <= 0) {
								break;
							}
						}
					}
					cash += cost;
					if (apply == true) {
						pendingHouses[cur]++;
					} else {
						changed = true;
					}
					if ((buildRule == true) && (apply == true)) {
						// A hotel takes one hotel from the bank and gives back hotelLevel - 1 houses.
						// With hotelLevel 5 that is one hotel out and four houses in.
						if (squareHouses[cur] + pendingHouses[cur] == hotelLevel) {
							pendingBankHotels--;
							pendingBankHouses += (hotelLevel - 1);
						} else if (squareHouses[cur] + pendingHouses[cur] > 0) {
							pendingBankHouses--;
						}
					} else if (apply == true) {
						// With the stock rule off, pendingBankHouses becomes a nonzero marker that
						// changes were made, not a count.
						pendingBankHouses = -1;
					}
				}
			}
			if (apply == true) {
				pendingCash += cash;
			}
			// Returns 1 in place of 0 when a dry run found a possible change that costs nothing,
			// so callers can tell it apart from "nothing to do".
			if (changed == true && cash == 0) {
				cash = 1;
			}
			return cash;
		} else {
			return 0;
		}
	}

	public static final int buildHouseNow(int square) {
		return buildHouse(square, true);
	}

	public static final int sellHouse(int square, boolean apply) {
		int type = squareType[square];
		int count = countOfType(type);
		int houses;
		boolean changed = false;
		if ((squareOwner[square] == focusPlayer) && (squareType[square] > 0)) {
			int cursor = 0;
			int filled = 0;
			// the other squares of the group first, the chosen square last
			for (int i = 0; i < count; i++) {
				if ((cursor = findNextOfType(type, cursor)) != square) {
					scratch[filled] = cursor;
					filled++;
				}
			}
			scratch[count - 1] = square;
			houses = squareHouses[square] + pendingHouses[square];
			int cash = 0;
			for (int i = 0; i < count; i++) {
				int cur;
				// the chosen square loses one house
				if (((cur = scratch[i]) == square) && (houses > -1)) {
					houses--;
				}
				// lower each square that is above the target level
				if ((squareHouses[cur] + pendingHouses[cur] > houses) && (squareOwner[cur] == focusPlayer)) {
					if (buildRule == true) {
						// breaking a hotel needs enough houses in the bank
						if ((squareHouses[cur] + pendingHouses[cur] == hotelLevel) && (bankHouses + pendingBankHouses < hotelLevel - 1)) {
							break;
						}
					}
					// A combined count of 0 means this step mortgages the square and pays
					// mortgageValue. Undoing a pending lift also returns the 10% surcharge.
					if (squareHouses[cur] + pendingHouses[cur] == 0) {
						// mortgaging
						cash += mortgageValue[cur];
						if (squareHouses[cur] == -1) {
							cash += mortgageValue[cur] / 10;
						}
					} else if (pendingHouses[cur] <= 0) {
						// selling house
						cash += housePrice[cur] >> 1;
					} else {
						// just rescinding purchase
						cash += housePrice[cur];
					}
					if (apply == true) {
						pendingHouses[cur]--;
					} else {
						changed = true;
					}
					if ((buildRule == true) && (apply == true)) {
						if (squareHouses[cur] + pendingHouses[cur] + 1 == hotelLevel) {
							pendingBankHotels++;
							pendingBankHouses -= (hotelLevel - 1);
						} else if (squareHouses[cur] + pendingHouses[cur] >= 0) {
							pendingBankHouses++;
						}
					} else if (apply == true) {
						pendingBankHouses = 1;
					}
				}
			}
			if (apply == true) {
				pendingCash -= cash;
			}
			// Returns -1 in place of 0 for a free change found in a dry run. The result is the
			// negated cash, so a sale reads as negative.
			if (changed == true && cash == 0) {
				cash = -1;
			}
			return -cash;
		} else {
			return 0;
		}
	}

	public static final int sellHouseNow(int square) {
		return sellHouse(square, true);
	}

	/**
	@return the player placing
	 */
	public static final int getPlacingOwner() {
		return focusPlayer;
	}

	public static final int getBankHouses() {
		return bankHouses + pendingBankHouses;
	}

	public static final int getBankHotels() {
		return bankHotels + pendingBankHotels;
	}

	public static final boolean isBuildRuleOn() {
		return buildRule;
	}

	public static final void setBuildRule(boolean on) {
		buildRule = on;
	}

	public static final int getEffectiveRent(int square) {
		return getRentForHouses(square, squareHouses[square] + pendingHouses[square]);
	}

	public static final Player2 getPlacingPlayer() {
		if ((focusPlayer >= 0) && (focusPlayer < playerCount)) {
			return getPlayer(focusPlayer);
		}
		return null;
	}

	//	}

	//	{ Trading
	/**	opens a trade between two players
	@param first one of the players
	@param second other of the players
	 */
	public static final void beginTrade(int first, int second) {
		tradeParty[0] = first;
		tradeParty[1] = second;
		players[first].setTradeSlot(0);
		players[second].setTradeSlot(1);
		resetTrade();
		tradeOpen = true;
	}

	/**	switch properties from both players once both accepted
	@return the result of the op (true if successful)
	 */
	public static final boolean completeTrade() {
		if ((tradeOpen == true) && (tradeAccepted[0] == true) && (tradeAccepted[1] == true)) {
			for (int i = 0; i < 2; i++) {
				players[tradeParty[i]].finishTrade();
			}
			// A positive tradeCash is paid by party 0 to party 1, and a negative one in the
			// opposite direction.
			if (tradeCash > 0) {
				transferCash(tradeParty[0], tradeParty[1], tradeCash, 1);
			} else if (tradeCash < 0) {
				transferCash(tradeParty[1], tradeParty[0], -tradeCash, 1);
			}
			// record the value of each traded square
			for (int square = 0; square < 40; square++) {
				// if a square to be traded
				if (isTradeSquare(square) == true) {
					int from, to;
					// square belongs to player 0
					if (players[tradeParty[0]].hasSquare(square) == true) {
						from = 1;
						to = 0;
					} // square belongs to player 1
					else if (players[tradeParty[1]].hasSquare(square) == true) {
						from = 0;
						to = 1;
					} else {
						continue;
					}
					// The remembered value is the giver's valuation, scaled by the ratio of the
					// two trade factors. The integer division truncates.
					int giver = tradeParty[from];
					setRememberedValue(square, players[giver].squareValue(square, giver) * players[giver].tradeFactor(from)
					/ players[giver].tradeFactor(to), giver);
				}
			}
			// sell the houses of the group, then transfer ownership
			for (int square = 0; square < 40; square++) {
				if (isTradeSquare(square) == true) {
					int newOwner;
					if (players[tradeParty[0]].hasSquare(square) == true) {
						newOwner = tradeParty[1];
					} else if (players[tradeParty[1]].hasSquare(square) == true) {
						newOwner = tradeParty[0];
					} else {
						continue;
					}
					// Trading any square of a built group first sells every building in that
					// group. sellBuildings pays the owner.
					if (sumHouses(squareType[square]) > 0) {
						sellBuildings(squareType[square]);
					}
					// Ownership changes after the value pass, because that pass uses hasSquare to
					// decide the direction.
					setSquareOwner(newOwner, square);
				}
			}
			for (int i = 0; i < 2; i++) {
				if (isTradeCard(i) == true) {
					int receiver, giver;
					if (players[tradeParty[0]].hasCard(i) == true) {
						receiver = tradeParty[1];
						giver = tradeParty[0];
					} else if (players[tradeParty[1]].hasCard(i) == true) {
						receiver = tradeParty[0];
						giver = tradeParty[1];
					} else {
						continue;
					}
					players[receiver].setHasCard(i, true);
					players[giver].setHasCard(i, false);
				}
			}
			tradeOpen = false;
			return true;
		}
		return false;
	}

	/*	clears all pending and saved trade choices and closes the trade.
	*/
	public static final void resetTrade() {
		tradeCash = 0;
		savedTradeCash = 0;
		tradeOpen = false;
		for (int i = 0; i < 2; i++) {
			tradeAccepted[i] = false;
			savedAccepted[i] = false;
		}
		for (int i = 0; i < 40; i++) {
			tradeSquare[i] = false;
			savedSquares[i] = false;
		}
		for (int i = 0; i < 2; i++) {
			tradeCards[i] = false;
			savedCards[i] = false;
		}
	}

	/**	whether a trade is open
	@return the result of the op
	 */
	public static final boolean isTradeOpen() {
		return tradeOpen;
	}

	/**	set whether player has accepted trade
	@param slot which trade party
	@param value whether they accepted
	 */
	public static final void setTradeAccepted(int slot, boolean value) {
		tradeAccepted[slot] = value;
	}

	/** has the player in this slot accepted the trade?
	@return the result of the op
	 */
	public static final boolean isTradeAccepted(int slot) {
		return tradeAccepted[slot];
	}

	/**	set a new trade party and clear the pending trade
	@param player which player should be set
	@param slot which player party slot to set
	 */
	public static final void setTradeParty(int player, int slot) {
		tradeParty[slot] = player;
		players[player].setTradeSlot(slot);
		// The open flag is kept across resetTrade, which would otherwise close the trade.
		boolean open = tradeOpen;
		resetTrade();
		tradeOpen = open;
	}

	/** gets the index of one of the players being traded
	@param slot which player to return
	@return the player index
	 */
	public static final int getTradeParty(int slot) {
		return tradeParty[slot];
	}

	/** gets one of the players being traded
	@param slot which player party slot
	@return the player, or null if the slot holds no valid player
	 */
	public static final Player2 getTradePlayer(int slot) {
		if ((tradeParty[slot] >= 0) && (tradeParty[slot] < playerCount)) {
			return getPlayer(tradeParty[slot]);
		}
		return null;
	}

	/** save current trade values in case player later reverts
	*/
	public static final void saveTrade() {
		savedTradeCash = tradeCash;
		for (int i = 0; i < 40; i++) {
			savedSquares[i] = tradeSquare[i];
		}
		for (int i = 0; i < 2; i++) {
			savedCards[i] = tradeCards[i];
		}
	}

	/** revert back to old trade values
	*/
	public static final void restoreTrade() {
		// Acceptances are restored from savedAccepted, which saveTrade never writes, so they come
		// back as the last reset left them.
		tradeCash = savedTradeCash;
		for (int i = 0; i < 2; i++) {
			tradeAccepted[i] = savedAccepted[i];
		}
		for (int i = 0; i < 40; i++) {
			tradeSquare[i] = savedSquares[i];
		}
		for (int i = 0; i < 2; i++) {
			tradeCards[i] = savedCards[i];
		}
	}

	/** set a square to be pending exchange in the trade
	@param square the square to have pending exchange
	@param value on whether to involve the square or not
	@return whether the square belongs to one of the trade parties
	 */
	public static final boolean setTradeSquare(int square, boolean value) {
		int owner = getSquareOwner(square);
		if ((tradeParty[0] != owner) && (tradeParty[1] != owner)) {
			return false;
		}
		tradeSquare[square] = value;
		clearTradeAccepted();
		return true;
	}

	/**	Returns whether a square is part of the pending trade
	@param square the square to check
	@return whether the square is in the trade
	 */
	public static final boolean isTradeSquare(int square) {
		return tradeSquare[square];
	}

	/**	counts the traded squares of one side of the trade
	@param slot which player (0 for left, 1 for right, -1 for both)
	@return the number of traded squares for the specified slot
	 */
	public static final int countTradeSquares(int slot) {
		int count = 0;
		for (int i = 0; i < 40; i++) {
			if ((isTradeSquare(i) == true) && ((slot == -1) || (tradeParty[slot] == squareOwner[i]))) {
				count++;
			}
		}
		return count;
	}

	/**	whether any traded square's group has houses
	@param slot which player (-1 for both)
	@return whether houses are involved
	 */
	public static final boolean hasTradeHouses(int slot) {
		for (int i = 0; i < 40; i++) {
			if ((isTradeSquare(i) == true) && ((slot == -1) || (tradeParty[slot] == squareOwner[i])) && (sumHouses(squareType[i]) > 0)) {
				return true;
			}
		}
		return false;
	}

	/** whether any traded square is mortgaged
	@param slot which player (-1 for both)
	@return whether a mortgaged square is involved
	 **/
	public static final boolean hasTradeMortgaged(int slot) {
		for (int i = 0; i < 40; i++) {
			if ((isTradeSquare(i) == true) && ((slot == -1) || (tradeParty[slot] == squareOwner[i])) && (isMortgaged(i) == true)) {
				return true;
			}
		}
		return false;
	}

	/**	set whether a card is part of the trade
	@param slot which card to set
	@return the value set, or false if neither party holds the card
	 */
	public static final boolean setTradeCard(int slot, boolean value) {
		if ((players[tradeParty[0]].hasCard(slot) == true) || (players[tradeParty[1]].hasCard(slot) == true)) {
			tradeCards[slot] = value;
			clearTradeAccepted();
		} else {
			value = false;
		}
		return value;
	}

	/** whether the corresponding card is to be given
	@param slot which card? [0-1]
	@return whether the corresponding slot has been set to give card
	 */
	public static final boolean isTradeCard(int slot) {
		return tradeCards[slot];
	}

	/**	modify the amount of cash transferred during the trade
	@param cash the amount of money changing hands (negative to reverse roles)
	@return the number after modifications are made
	 */
	public static final int clampTradeCash(int cash) {
		// A payer who cannot afford the amount is held to its cash if that is non-negative,
		// otherwise to 0. Any change in the amount voids both acceptances.
		if ((cash > 0) && (players[tradeParty[0]].canAfford(cash) == false)) {
			if (players[tradeParty[0]].cash >= 0) {
				cash = players[tradeParty[0]].cash;
			} else {
				cash = 0;
			}
		} else if ((cash < 0) && (players[tradeParty[1]].canAfford(-cash) == false)) {
			if (players[tradeParty[1]].cash >= 0) {
				cash = -players[tradeParty[1]].cash;
			} else {
				cash = 0;
			}
		}
		if (tradeCash != cash) {
			tradeCash = cash;
			clearTradeAccepted();
		}
		return cash;
	}

	public static final int getTradeCash() {
		return tradeCash;
	}

	private static void clearTradeAccepted() {
		for (int i = 0; i < 2; i++) {
			tradeAccepted[i] = false;
		}
	}

	//	}

	//	{ Auction
	/**
	@param value the auction rule setting
	 */
	public static final void setAuctionRule(int value) {
		auctionRule = value;
	}

	/**
	@return the auction rule setting
	 */
	public static final int getAuctionRule() {
		return auctionRule;
	}

	/** initiate a new auction with given square
	@param square the value of the square being auctioned
	@return always true
	 */
	public static final boolean startAuction(int square) {
		auctionSquare = square;
		resetAuction();
		auctionStart = (currentPlayer + 1) % playerCount;
		auctionOpen = true;
		return true;
	}

	/**	whether an auction is in progress
	@return the value of the auction status
	 */
	public static final boolean isAuctionOpen() {
		return auctionOpen;
	}

	public static final int getAuctionSquare() {
		return auctionSquare;
	}

	public static final int getAuctionBid() {
		return auctionBid;
	}

	public static final int getAuctionWinner() {
		return auctionWinner;
	}

	/**	initiates the transfer of properties and closes the auction
	@return -1 if no auction is open, a negative value if nobody won, the winner otherwise
	 */
	public static final int finishAuction() {
		if (auctionOpen == false) {
			return -1;
		}
		if (auctionResolved == false) {
			resolveAuction();
		}
		auctionOpen = false;
		if (auctionWinner < 0) {
			// nobody won, the square stays unowned
			setSquareOwner(-1, auctionSquare);
			return auctionWinner;
		}
		// The winner pays the bank, and the paid bid becomes the square's remembered value.
		transferCash(auctionWinner, -1, auctionBid, 10);
		setRememberedValue(auctionSquare, auctionBid, auctionWinner);
		setSquareOwner(auctionWinner, auctionSquare);
		return auctionWinner;
	}

	/**	whether the top bids were tied
	@return the tie status
	 */
	public static final boolean isAuctionTied() {
		return auctionTied;
	}

	/**	reset all attributes to begin bidding
	 */
	public static final void resetAuction() {
		auctionWinner = -1;
		auctionBid = 0;
		auctionResolved = false;
		auctionTied = false;
		for (int i = 0; i < 4; i++) {
			if ((i >= playerCount) || (players[i].out == true)) {
				bids[i] = -1;
			} else {
				bids[i] = 0;
			}
		}
	}

	/**	retrieves the bid from given player
	@param player which player to return the given bid
	@return the bid that player gave
	 */
	public static final int getBidOf(int player) {
		return bids[player];
	}

	/**	set the current bid for a player
	@param player which player is requesting the given bid
	@param bid bid requested to set
	@return the bid actually set
	 */
	public static final int placeBid(int player, int bid) {
		// A bid the player cannot afford is lowered to the player's cash.
		if (players[player].canAfford(bid) == false) {
			bid = players[player].cash;
		}
		bids[player] = bid;
		// Under rule 1 every bid, even 0, triggers resolution. Under other rules a 0 bid does
		// not.
		if ((bid > 0) || (auctionRule == 1)) {
			auctionResolved = false;
			resolveAuction();
		}
		return bid;
	}

	/**	given the bids, starting after auctionStart in order,
		decides which bid is the best and calculates whether it is a tie
	@return who won the auction (-1 nobody bid, -2 no one could bid, -3 tie)
	 */
	public static final int resolveAuction() {
		int cur = auctionStart;
		int leader = auctionStart;
		int second = auctionStart;
		int bid = 0;
		if (auctionRule == 1) {
			// every player still in must have bid
			for (int i = 0; i < playerCount; i++) {
				if (bids[i] == 0) {
					if (players[i].out == false) {
						return -1;
					}
				}
			}
		}
		// find leader
		for (int i = 1; i < playerCount; i++) {
			// Scans the other players in turn order starting after auctionStart, so on equal bids
			// the earlier one keeps the lead.
			cur = (cur + 1) % playerCount;
			if (bids[cur] > bids[leader]) {
				leader = cur;
			}
		}
		int start = auctionStart;
		// The runner-up must start away from the leader. Otherwise the leader would compare
		// against its own bid.
		if (leader == start) {
			second = (start + 1) % playerCount;
		}
		// find runnerup
		for (int i = 0; i < playerCount; i++) {
			if (((start = (start + 1) % playerCount) != leader) && (bids[start] > bids[second])) {
				if (players[start].out == false) {
					second = start;
				}
			}
		}
		auctionResolved = true;
		// gets appropriate bid after price calculation
		if (bids[leader] > 0) {
			// A tie under rule 1 cancels the round. Players below the tied bid drop out (-1) and
			// the rest must bid again (0).
			if (bids[second] == bids[leader]) {
				// calculate the price
				auctionTied = true;
				auctionWinner = leader;
				bid = bids[leader];
				if (auctionRule == 1) {
					auctionWinner = -3;
					for (int i = 0; i < playerCount; i++) {
						if (bids[i] < bid) {
							bids[i] = -1;
						} else {
							bids[i] = 0;
						}
					}
					auctionBid = 0;
					return auctionWinner;
				}
			} else {
				// calculate the price
				auctionTied = false;
				auctionWinner = leader;
				// Outside rule 2, the winner pays the second bid plus 10 when that is lower. With
				// bids of 100 and 60 the price is 70.
				if ((bids[second] + 10 <= bids[leader]) && (auctionRule != 2)) {
					bid = bids[second] + 10;
				} else {
					bid = bids[leader];
				}
			}
		} else {
			// all players passed, total silence
			if (bids[leader] < 0) {
				auctionWinner = -2;				// players unable to bid
			} else {
				auctionWinner = -1;				// cancel, total silence
			}
			bid = 0;
		}
		if (bid < 0) {
			bid = 0;
		}
		// The price never falls below an earlier resolved price.
		if (bid > auctionBid) {
			auctionBid = bid;
		}
		// Players whose bid cap is below the current price are marked unable to bid.
		for (int i = 0; i < playerCount; i++) {
			if ((bids[i] != -1) && (players[i].out == false)) {
				int cap = players[i].getBidCap();
				if (auctionBid > cap) {
					bids[i] = -1;
				}
			}
		}
		return auctionWinner;
	}

	/*	finds the next square after from whose owner is -2, or -1
	*/
	public static final int findNextUnclaimed(int from) {
		int index = from;
		int found = -1;
		for (int n = 0; n < 40; n++) {
			if (++index >= 40) {
				index -= 40;
			}
			if (squareOwner[index] == -2) {
				found = index;
				break;
			}
		}
		return found;
	}

	//}

	//{ Counters
	public static final void resetCounters() {
		GameState.gamesPlayed = 0;
		GameState.gamesLost = 0;
		for (int i = 0; i < 3; i++) {
			GameState.groupPlayed[i] = 0;
			GameState.groupLost[i] = 0;
		}
	}

	private static void recordGameStart() {
		// Counts only when exactly one player is played by the computer.
		if (countComputers() == 1) {
			GameState.gamesPlayed++;
			for (int i = 0; i < playerCount; i++) {
				if (players[i].computer == false) {
					GameState.groupPlayed[players[i].group]++;
				}
			}
		}
	}

	private static void recordGameEnd() {
		if (countComputers() == 1) {
			// the computer player won
			if (players[currentPlayer].computer == true) {
				GameState.gamesLost++;
				for (int i = 0; i < playerCount; i++) {
					if (players[i].computer == false) {
						GameState.groupLost[players[i].group]++;
					}
				}
			}
			if (GameState.gamesPlayed == 0) {
				recordGameStart();
			}
		}
	}

	public static final int getCounter(int kind) {
		switch (kind) {
			case -4:
			return sumGroupLost();
			case -3:
			return getGamesPlayed();
			case -2:
			return getGamesLost();
			case -1:
			return sumGroupPlayed();
			default: {
				// Odd kinds read games lost and even kinds games played, for the group kind>>1.
				// Index 3 gives the sum.
				boolean lost = ((kind & 1) != 0);
				int index = kind >> 1;
				if (lost == true) {
					return getGroupLost(index);
				}
				return getGroupPlayed(index);
			}
		}
	}

	public static final int getGamesPlayed() {
		return GameState.gamesPlayed;
	}

	public static final int getGamesLost() {
		return GameState.gamesLost;
	}

	public static final int getGroupPlayed(int index) {
		if (index == 3) {
			return sumGroupPlayed();
		}
		return GameState.groupPlayed[index];
	}

	public static final int getGroupLost(int index) {
		if (index == 3) {
			return sumGroupLost();
		}
		return GameState.groupLost[index];
	}

	public static final int sumGroupPlayed() {
		int total = 0;
		for (int i = 0; i < 3; i++) {
			total += GameState.groupPlayed[i];
		}
		return total;
	}

	public static final int sumGroupLost() {
		int total = 0;
		for (int i = 0; i < 3; i++) {
			total += GameState.groupLost[i];
		}
		return total;
	}

	//}

	//	{ Table
	public static final int getLevelValue(int row, int column) {
		return levelTable[row][column];
	}

	public static final int getGroupBonus(int row, int column) {
		if ((row >= 1) && (row <= 8)) {
			return groupBonusTable[row - 1][column];
		}
		return 0;
	}

	public static final int getUtilityValue(int row, int column) {
		if ((row >= 1) && (row <= 8)) {
			return utilityTable[row - 1][column];
		}
		// Out-of-range rows return the row itself, not 0.
		return row;
	}

	public static final int getTaxValue(int row, int column) {
		return taxTable[row][column];
	}

	/**	a value of the rule table
	@param index 0 starting cash, 1 salary, 2 jail fine, 3 flat tax, 4 tax percent, 5 bonus,
		6 turns held in jail
	@return the value
	 */
	public static final int getRuleValue(int index) {
		return ruleTable[index];
	}

	//	}

	//	{ price table
	public static final int getRememberedValue(int square) {
		return rememberedValue[square];
	}

	/**	sets the remembered value of a square and restarts its timer
	@param square value[0-39] is the square to update the value of
	@param value the amount of cash which square is to be worth
	@param player not used
	*/
	public static final void setRememberedValue(int square, int value, int player) {
		rememberedValue[square] = value;
		squareTimer[square] = 0;
	}

	public static final int getSquareTimer(int square) {
		return squareTimer[square];
	}

	/**	ages the remembered values of the squares of a player and moves them toward the current rent;
		clears them for unowned squares
	@param player [0-3] is the player whose turn is starting
	*/
	public static final void updateSquareValue(int player) {
		// Rows 6 and 5 of levelTable give the percent weight and the age threshold for the
		// player's level.
		int weight = getLevelValue(6, players[player].level);
		int threshold = getLevelValue(5, players[player].level);
		for (int i = 0; i < 40; i++) {
			int owner;
			if ((owner = getSquareOwner(i)) == player) {
				squareTimer[i]++;
				if (squareTimer[i] >= threshold && rememberedValue[i] > 0) {
					int rent;
					if ((rent = players[owner].calcRent(i, 0, false)) < rememberedValue[i]) {
						// The value blends toward current rent. With weight 25, rent 40 and value
						// 80 it becomes (25·40+75·80)/100 = 70. When rent reaches the value, the
						// value is cleared.
						rememberedValue[i] = (weight * rent + (100 - weight) * rememberedValue[i]) / 100;
					} else {
						rememberedValue[i] = 0;
					}
				}
			} else if (owner <= -1) {
				squareTimer[i] = 0;
				rememberedValue[i] = 0;
			}
		}
	}

	public static final void setSquareOwnerIf(int owner, int square, boolean apply) {
		if (apply == true) {
			squareOwner[square] = owner;
		}
		buyable = false;
	}
	//}
}
