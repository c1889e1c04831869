/*
 * Base for seat strategies: the driver fills the four fields before each call, and the hand and
 * draw callbacks do nothing by default.
 */
package cards.cgame;

public abstract class TroevenEmulatorImpl {
	public int
		player = -1,
		leader = -1,
		partner = -1,
		trump = -1;
	
	public void setHand (int hand []) {}
	public void setDraw (int id, int curCard) {}
	public abstract void setScore (int id, int value);
	public abstract int getTrump (int hand []);
	public abstract int getDraw (int hand []);
}
