package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One player of the match: cash, square, jail, kept cards and the computer's valuations. */
public final class Player2 {

	//{ Player attributes
	/** the player has left the game */
	public boolean out;
	/** the program plays this player */
	public boolean computer;
	/** square the player stands on, 0-39 */
	public int position;
	/** true from startTurn on, cleared when the same player rolls again */
	public boolean turnOpen;
	/** cash, below zero while the player owes */
	public int cash;
	/** 0-2, a computer's strength: the column read in the level tables */
	public int level;
	/** 0-2, the slot a person counts in */
	public int group;
	/** the match the player is in */
	private Match match;
	/** receives the transfers */
	private GameListener listener;
	/** index of this player in the match */
	private int index;
	/** held turns left in jail (0=free) */
	private int jailTurns;
	/** left jail with this roll's double */
	private boolean skipping;
	/** whether the player keeps the keep-the-card card of each deck */
	private boolean[] cards = new boolean[2];
	/** player owed to (-1=the bank) */
	private int owedTo;
	/** party slot in the open trade (-1=none) */
	private int tradeSlot;
	//}

	/**	keeps the match, listener and index
	@param match the match the player is in
	@param listener receives the transfers
	@param index the player's index
	 */
	public final void init(Match match, GameListener listener, int index) {
		this.match = match;
		this.listener = listener;
		this.index = index;
	}

	/**	sets the player up for a new game; computer, level and group stay
	 */
	public final void reset() {
		// Starting cash is rule value 0.
		cash = Match.getRuleValue(0);
		position = 0;
		out = false;
		jailTurns = 0;
		skipping = false;
		cards[0] = false;
		cards[1] = false;
		owedTo = -1;
		turnOpen = false;
	}

	/**	writes the player's state
	@param stream writes the state here
	@exception IOException if there was an error writing the state
	 */
	public final void writeState(DataOutputStream stream) throws IOException {
		// readState must read these in exactly this order. index, tradeSlot and the match links
		// are not saved.
		stream.writeInt(cash);
		stream.writeInt(position);
		stream.writeBoolean(out);
		stream.writeInt(jailTurns);
		stream.writeBoolean(skipping);
		stream.writeBoolean(cards[0]);
		stream.writeBoolean(cards[1]);
		stream.writeInt(owedTo);
		stream.writeBoolean(turnOpen);
		stream.writeBoolean(computer);
		stream.writeInt(level);
		stream.writeInt(group);
	}

	/**	reads the player's state, in the order writeState wrote it
	@param stream was written by writeState
	@exception IOException if there was an error reading the state
	 */
	public final void readState(DataInputStream stream) throws IOException {
		cash = stream.readInt();
		position = stream.readInt();
		out = stream.readBoolean();
		jailTurns = stream.readInt();
		skipping = stream.readBoolean();
		cards[0] = stream.readBoolean();
		cards[1] = stream.readBoolean();
		owedTo = stream.readInt();
		turnOpen = stream.readBoolean();
		computer = stream.readBoolean();
		level = stream.readInt();
		group = stream.readInt();
	}

	//{ Cash
	/**	adds cash
	@param amount the amount received
	 */
	public final void gainCash(int amount) {
		cash += amount;
	}

	/**	pays cash to another player or the bank
	@param to the receiving player (-1 is the bank)
	@param amount the amount paid
	 */
	public final void payCash(int to, int amount) {
		// Tells no listener, and the payer's cash may go below zero.
		cash -= amount;
		if (to != -1) {
			Match.getPlayer(to).gainCash(amount);
		}
	}

	/**
	@param amount the amount to pay
	@return whether the cash covers amount
	 */
	public final boolean canAfford(int amount) {
		return (amount <= cash);
	}

	/**	what the player could raise: cash, the mortgage value of each unmortgaged square and its
		houses at half the house price
	@return the player's wealth
	 */
	public final int wealth() {
		// Mortgaged squares add nothing. For example, cash 100 plus a square with mortgage value
		// 50 and 2 houses at price 50 gives 100 + 50 + 2*25 = 200.
		int total = cash;
		for (int i = 0; i < 40; i++) {
			if ((hasSquare(i) == true) && (Match.isMortgaged(i) == false)) {
				total += Match.getMortgageValue(i) + Match.getHouses(i) * (Match.getHousePrice(i) / 2);
			}
		}
		return total;
	}

	/**
	@return whether even selling everything can't cover what the player owes
	 */
	public final boolean isBroke() {
		return (wealth() < 0);
	}

	/**	pays the tax of square 4 to the bank and puts it on the clock
	@param mode 0 the flat tax, otherwise the tax percent of wealth
	 */
	public final void payTax(int mode) {
		int tax = Match.getRuleValue(3);
		if (mode != 0) {
			// Integer division truncates. At 10 percent, a wealth of 1555 gives 155.
			tax = Match.getRuleValue(4) * wealth() / 100;
		}
		Match.transferCash(index, -1, tax, 5);
		Match.addClock(tax);
	}

	/**	receives the bonus from the bank
	 */
	public final void collectBonus() {
		Match.transferCash(-1, index, Match.getRuleValue(5), 6);
	}

	/**
	@param player whom the player owes (-1 the bank)
	 */
	public final void setOwedTo(int player) {
		owedTo = player;
	}
	//}

	//{ Moving
	/**
	@return whether the player is in jail
	 */
	public final boolean isHeld() {
		return (jailTurns > 0);
	}

	/**	sends the player to square 10, held for the jail turns
	 */
	public final void goToJail() {
		position = 10;
		jailTurns = Match.getRuleValue(6);
	}

	/**
	@return whether the player left jail with this roll's double, so it does not roll again
	 */
	public final boolean isSkipping() {
		return skipping;
	}

	/**	opens the turn; a held player uses a kept card, or one held turn passes and after the last
		one it pays the jail fine
	 */
	public final void startTurn() {
		turnOpen = true;
		skipping = false;
		if (isHeld() == true) {
			for (int deck = 0; deck < 2; deck++) {
				// The jailTurns check lets only one kept card be used, deck 0 first. A used card
				// frees the player with no fine.
				if ((jailTurns > 0) && (cards[deck] == true)) {
					// the kept card goes back to its deck
					cards[deck] = false;
					Match.setCardInDeck(deck, true);
					jailTurns = 0;
				}
			}
			// The fine is paid only on the turn the count reaches zero. The player is then free
			// and moves normally.
			if ((jailTurns > 0) && (--jailTurns == 0)) {
				int fine = Match.getRuleValue(2);
				Match.transferCash(index, -1, fine, 8);
				Match.addClock(fine);
			}
		}
	}

	/**	moves forward round the board, collecting the salary on passing or landing on square 0;
		a held player moves only on a double, which frees it
	@param steps how many squares to move
	@return the new square
	 */
	public final int moveForward(int steps) {
		if (isHeld() == true) {
			if (Match.isDoubles() == false) {
				return position;
			}
			// A double frees the player. skipping stops that double from granting another roll.
			jailTurns = 0;
			skipping = true;
		}
		position += steps;
		// Salary is paid once, which assumes fewer than 40 steps per move.
		if (position >= 40) {
			position -= 40;
			Match.transferCash(-1, index, Match.getRuleValue(1), 3);
		}
		return position;
	}

	/**	moves to a square without salary
	@param square the new square
	 */
	public final void setPosition(int square) {
		position = square;
	}
	//}

	//{ Squares and cards
	/**
	@param deck which deck
	@param value whether the player keeps that deck's keep-the-card card
	 */
	public final void setHasCard(int deck, boolean value) {
		cards[deck] = value;
	}

	/**
	@param deck which deck
	@return whether the player keeps that deck's keep-the-card card
	 */
	public final boolean hasCard(int deck) {
		return cards[deck];
	}

	/**	makes the player the square's owner
	@param square the square
	 */
	public final void giveSquare(int square) {
		Match.setSquareOwner(index, square);
	}

	/**
	@param square the square
	@return whether the player owns it
	 */
	public final boolean hasSquare(int square) {
		return (Match.getSquareOwner(square) == index);
	}

	/**
	@param slot the player's party slot in the open trade
	 */
	public final void setTradeSlot(int slot) {
		tradeSlot = slot;
	}

	/**	the trade is done, no slot
	 */
	public final void finishTrade() {
		tradeSlot = -1;
	}
	//}

	//{ Valuations
	/**	what this player reckons a square is worth to a player
	@param square the square
	@param player the player who would hold it
	@return the value, at least 1
	 */
	public final int squareValue(int square, int player) {
		int value = Match.getRememberedValue(square);
		int type = Match.getSquareType(square);
		// A remembered value of 0 means none, so the price is used instead.
		if (value == 0) {
			value = Match.getSquarePrice(square);
		}
		if (Match.getHouses(square) > 0) {
			value += Match.getHouses(square) * Match.getHousePrice(square);
		} else if (Match.isMortgaged(square) == true) {
			value -= Match.getLiftCost(square);
		}
		// the square would complete the colour group for player
		int others = Match.countOfTypeNotOwnedBy(type, player);
		if (Match.getSquareOwner(square) != player) {
			others--;
		}
		if (others == 0) {
			value += value * Match.getGroupBonus(type, level) / 100;
		}
		if (value < 1) {
			value = 1;
		}
		return value;
	}

	/**	what a trade party hands over in the open trade, in this player's eyes
	@param slot the trade party
	@return its squares, the cash it pays and the jail fine for each kept card it gives, at least 1
	 */
	public final int tradeFactor(int slot) {
		int party = Match.getTradeParty(slot);
		int total = 0;
		for (int i = 0; i < 40; i++) {
			if ((Match.isTradeSquare(i) == true) && (Match.getSquareOwner(i) == party)) {
				total += squareValue(i, index);
			}
		}
		int cash = Match.getTradeCash();
		if (slot == 1) {
			// Trade cash counts from party 0's side. Negating it for slot 1 keeps a positive value
			// as cash that party pays.
			cash = -cash;
		}
		if (cash > 0) {
			total += cash;
		}
		for (int deck = 0; deck < 2; deck++) {
			if ((Match.isTradeCard(deck) == true) && (Match.getPlayer(party).hasCard(deck) == true)) {
				// Each kept card is valued at the jail fine.
				total += Match.getRuleValue(2);
			}
		}
		if (total < 1) {
			total = 1;
		}
		return total;
	}

	/**
	@return the highest bid the player makes in the open auction, never more than its cash
	 */
	public final int getBidCap() {
		int cap = cash;
		// A person's cap is its whole cash. A computer's cap is its valuation when that is lower.
		if ((computer == true) && (squareValue(Match.getAuctionSquare(), index) < cap)) {
			cap = squareValue(Match.getAuctionSquare(), index);
		}
		return cap;
	}

	/**	the rent a square earns with more houses
	@param square the square
	@param houses how many more houses
	@param pending whether to count from the houses pending while placing
	@return the rent
	 */
	public final int calcRent(int square, int houses, boolean pending) {
		if (pending == true) {
			return Match.getRentForHouses(square, Match.getEffectiveHouses(square) + houses);
		}
		return Match.getRentForHouses(square, Match.getHouses(square) + houses);
	}
	//}
}
