package cards.cgame;

//##############################
//#### Abstract Computerspeler ####
//##############################

abstract public class RikkenEmulatorImpl {
	/**
	 * Deze speler. 0..3.
	 */
	public int	player = -1;

	/**
	 * Het laatste bod.
	 */
	public int	bid = -1;

	/**
	 * De voorhand. <b>-1</b>: onbekend.
	 */
	public int	leader = -1;

	/**
	 * De troef. <b>-1</b>: onbekend.
	 */
	public int	trump = -1;

	/**
	 * De vraagaas. <b>-1</b>: onbekend.
	 */
	public int	ace = -1;

	/**
	 * De maat.
	 */
	public int	partner = -1;

	/**
	 * Card ids run 0..51, with color id / 13 and rank id % 13. RikkenEmulator sets the fields
	 * before each call. Hooks with empty bodies are optional to override.
	 */
	public boolean isDone(int hand[]) {	return false; }
	public void    setBid(int id, int bid) {}
	public    abstract int getAce();
	public    abstract int getBid(boolean forced);
	public    abstract int getDraw(int hand[]);
	public    abstract int getTrump();
	public    void setDraw(int id, int card)      {}
	public    void setHand(int hand[])      {}
	public    void setOpen(int hand[])      {}
}
