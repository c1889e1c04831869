/*
 * Strategy base for one computer player. The game passes it hands, bids and draws through the
 * no-op hooks, and a subclass must answer with bids, draws, trump and ace; -1 in the fields marks
 * a value that has not been set yet.
 */
package cards.cgame;

public abstract class EmulatorImpl {

public int player;
public int bid;
public int leader;
public int trump;
public int ace;
public int partner;

public EmulatorImpl() {
    player = -1;
    bid = -1;
    leader = -1;
    trump = -1;
    ace = -1;
    partner = -1;
    return;
}
public void setHand(int[] hand) {
    return;
}
public void setOpen(int[] hand) {
    return;
}
public void setBid(int id, int bid) {
    return;
}
public abstract int getBid(boolean forced);
public abstract int getDraw(int[] hand);
public void setDraw(int id, int card) {
    return;
}
public abstract int getTrump();
public abstract int getAce();
public boolean isDone(int[] hand) {
    return false;
}
}
