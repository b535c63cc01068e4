package unnamed;

/** Receives every money transfer Match makes. */
public interface GameListener {

	/**	called after cash has moved between players or the bank
	@param from the paying player (-1 is the bank)
	@param to the receiving player (-1 is the bank)
	@param amount the amount moved
	@param kind why: 0 rent, 1 trade, 2 purchase, 3 salary, 4 card, 5 tax, 6 bonus, 7 clock,
		8 jail fine, 9 buildings, 10 auction
	 */
	public void onTransfer(int from, int to, int amount, int kind);
}
