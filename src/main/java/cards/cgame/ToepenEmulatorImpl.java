/*
 * Base for each seat's computer player. The setters receive game events and do nothing by default;
 * setScore and the three get methods, which return choices, must be implemented.
 */
package cards.cgame;

public abstract class ToepenEmulatorImpl {
public int player = -1, maxPlayers;

public void setHand(int[] hand)
{
}

public void setWhistle(int player)
{
}

public abstract void setScore(int player, int score);
public void setKnock(int player, int knock)
{
}

public void setDraw(int player, int draw)
{
}

public void setWash(int player, int mode)
{
}

public void setWash(int player, int[] hand)
{
}

public abstract int getKnock(boolean blind);
public abstract int getDraw(int[] hand, boolean mayPass, boolean mayKnock);
public abstract int getWash(int prompt);
}
