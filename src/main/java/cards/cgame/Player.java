/*
 * Base for a seat holding a hand of card views. addCard and removeCard keep a per-color count in
 * colors, and setEnabled(true) fetches the playable deck indices from getPick into pickList. On
 * TV, focusNext, focusPrev and selectCard walk and highlight that list, so setEnabled(true) must
 * run first; elsewhere touches become clicks.
 */
package cards.cgame;

import android.view.MotionEvent;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Player implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

public String name;
public boolean emulated;
public Vector<CardView> cards;
public int[] colors;
public int points;
public int score;
public int strikes;
public int played;
public int won;
public int money;
public int tPlayed;
public int tWon;
public int tMoney;
public int bounce;
public int misc;
/**
 * Static, so a single selected card is shared by every player.
 */
public static CardView selectedCard;
public int[] pickList;
public int focusedCard;

public Player(String name, boolean emulated) {
    this.name = name;
    this.emulated = emulated;
    selectedCard = null;
    cards = new Vector<>();
    colors = new int[4];
    played = 0;
    won = 0;
    money = 0;
    bounce = -1;
    focusedCard = -1;
    return;
}
public void addCard(CardView card) {
    cards.addElement(card);
    // getColor must return 0 to 3 to index this count.
    colors[card.getColor()]++;
    if (Main.TV) {
        card.setOnClickListener(this);
        card.setOnKeyListener(this);
    } else
        card.setOnTouchListener(this);
    return;
}
public void removeCard(CardView card) {
    cards.removeElement(card);
    colors[card.getColor()]--;
    return;
}
public void setEnabled(boolean enabled) {
    if (enabled) {
        pickList = getPick();
        // pickList holds indices into Table.deck; only those cards are enabled, and the others
        // keep their state.
        for (int i = 0; i < pickList.length; i++)
            Table.deck[pickList[i]].setEnabled(true);
    } else {
        Enumeration<CardView> e = cards.elements();
        while (e.hasMoreElements())
            e.nextElement().setEnabled(false);
    }
    return;
}
public abstract int[] getPick();
public abstract void onClick(View view);
@Override public boolean onTouch(View v, MotionEvent event) {
    return v.performClick();
}
public void focusNext() {
    // With a single pick that is already selected, there is nothing to move to.
    if ((pickList.length == 1) && selectedCard != null)
        return;
    for (int i = 0; i < pickList.length; i++)
        if (focusedCard < 0) {
            focusedCard = 0;
            break;
        } else
            if (focusedCard == i) {
                focusedCard = i == pickList.length-1? 0 : i + 1;
                break;
            }
    selectCard();    
    return;
}
/**
 * Moves back and wraps: 0, or nothing focused yet, goes to the last pick.
 */
public void focusPrev() {
    if ((pickList.length == 1) && selectedCard != null)
        return;
    if (focusedCard < 0)
        focusedCard = 0;
        for (int i = pickList.length - 1; i >= 0; i--) {
            if (focusedCard == i) {
                // With four picks, 0 goes to 3 and 2 goes to 1.
                focusedCard = (i == 0? pickList.length : i) - 1;
                break;
            }
        }
    selectCard();
    return;
}
/**
 * Moves the highlight from the previously selected card to the focused pick and, on TV, gives that
 * card input focus.
 */
public void selectCard() {
    CardView card = Table.deck[pickList[focusedCard]];
    if (selectedCard != null)
        selectedCard.setSelected(false);
    card.setSelected(true);
    selectedCard = card;
    card.requestLayout();
    if (Main.TV) {
        Main.chatAlert.clearAnimation();
        card.requestFocus();
    }
    return;
}
}
