/*
 * A human seat on Android: touches, clicks and key presses on its card views become calls on
 * ToepenTable.game (doDraw, doWash, play) and changes to the shared table controls. getPick lists
 * the cards that may follow the lead card Game.first. While ToepenGame.washStat is positive, a
 * card touch answers that stage instead of playing. show, removeCard and removeCards keep the
 * table view in step with the cards vector and the colors counts.
 */
package cards.cgame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

public class ToepenPlayer extends Player {

    public boolean wash  = false;
    public int         washX;

    public 
    ToepenPlayer(String name, boolean emulated) {
        super(name,emulated);
    }

    /**
     * Ids go into a full-size array, and the first count are then copied out. With no lead card,
     * or none of its color held, every card qualifies. Example: a lead of 13 (color 1) with 9 and
     * 20 in hand gives only 9.
     */
    public int[] getPick() {
        int card[]  = new int[cards.size()];
        int count   = 0;
        for (Enumeration<CardView> e = cards.elements(); e.hasMoreElements();) {
            CardView cardView = e.nextElement();
            if (Game.first == null || colors[Game.first.id / 8] <= 0
                    || cardView.id / 8 == Game.first.id / 8) {
                card[count++] = cardView.id;
            }
        }
        int ret[] = new int[count];
        System.arraycopy(card, 0, ret, 0, count);
        return (ret);
    }

    /**
     * Every path returns true, so each touch is consumed.
     */
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (!Main.leaving) {
                if (Session.game >= 1) {
                    CardView card = (CardView) v;
                    if (card.isEnabled()) {
                        // At stage 1 the reply is 1 for a score of at least 2 or an isWash hand,
                        // else 0. At later stages it is this player's seat index. Each path
                        // disables the hand and sets Session.lock before calling doWash.
                        if (ToepenGame.washStat > 0) {
                            ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
                            ToepenTableView.pbAction.setText("Actie");
                            int reply = 0;
                            if (ToepenGame.washStat == 1) {
                                if (this.score >= 2 || isWash()) {
                                    reply = 1;
                                }
                            } else {
                                // If this object is not found in ToepenGame.players, reply stays 0
                                // and the call below sends that instead.
                                for (int i = 0; i < Game.maxPlayers; i++) {
                                    if (ToepenGame.players[i] == this) {
                                        reply = i;
                                        setEnabled(false);
                                        Session.lock = true;
                                        ToepenTable.game.doWash(
                                            Game.id, ToepenGame.washStat,
                                            reply, true);
                                        return (true);
                                    }
                                }
                            }
                            setEnabled(false);
                            Session.lock = true;
                            ToepenTable.game.doWash(Game.id, ToepenGame.washStat,
                                reply, true);
                            return (true);
                        }
                        // A face-down touch reveals the hand; play continues only for
                        // ToepenGame.bPlayer, while other seats' hands are disabled.
                        if (card.facedown) {
                            show(true);
                            if (Game.id != ToepenGame.bPlayer) {
                                setEnabled(false);
                            } else {
                                ToepenTableView.pbDown.setVisibility(View.INVISIBLE);
                                ToepenTableView.pbUp.setVisibility(View.INVISIBLE);
                                ToepenTable.game.play();
                            }
                            return (true);
                        }
                        ToepenTable.tableView.removeStrikeView();
                        ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
                        ToepenTableView.pbAction.setText("Actie");
                        // A second touch on the selected card, above the Main.getDDV(40) height,
                        // plays it. Any other touch moves the selection to this card.
                        if (card.isSelected() && e.getY() < Main.getDDV(40)) {
                            setEnabled(false);
                            card.setSelected(false);
                            selectedCard = null;
                            ToepenTable.game.doDraw(Game.id,
                                card.id, true);
                        } else {
                            if (selectedCard != null) {
                                selectedCard.setSelected(false);
                            }
                            card.setSelected(true);
                            selectedCard = card;
                            card.requestLayout();
                        }
                    }
                }
                return (true);
            }
        }
        return (true);
    }

    /**
     * A click plays the card at once, clearing the selection and focus and handing focus back to
     * the table view.
     */
    public void onClick(View v) {
        if (!Main.leaving) {
            if (Session.game >= 1) {
                CardView card = (CardView) v;
                ToepenTable.tableView.removeStrikeView();
                ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
                ToepenTableView.pbAction.setText("Actie");
                setEnabled(false);
                card.setSelected(false);
                selectedCard = null;
                focusedCard  = -1;
                ToepenTable.tableView.requestFocus();
                ToepenTable.game.doDraw(Game.id, card.id, true);
            }
        }
    }

    public boolean onKey(View v, int key, KeyEvent e) {
        // Center and back return false so that default handling applies. The other keys act only
        // on the selected card.
        if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_BACK) {
            return (false);
        }
        if (v != selectedCard) {
            return (false);
        }
        if (key == KeyEvent.KEYCODE_DPAD_LEFT && e.getAction() == KeyEvent.ACTION_DOWN) {
            focusPrev();
            return (true);
        }
        if (key == KeyEvent.KEYCODE_DPAD_RIGHT && e.getAction() == KeyEvent.ACTION_DOWN) {
            focusNext();
            return (true);
        }
        if (key == KeyEvent.KEYCODE_DPAD_UP) {
            if (e.getAction() != KeyEvent.ACTION_DOWN) {
                return (true);
            }
            if (ToepenTableView.pbAction.isShown()) {
                ToepenTableView.pbAction.requestFocus();
                return (true);
            }
        } else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (e.getAction() != KeyEvent.ACTION_DOWN) {
                return (true);
            }
            if (Main.chatAlert.isShown()) {
                Main.chatAlert.requestFocus();
                Main.chatAlert.startAnimation(Main.animation);
                return true;
            }
        } else {
            return false;
        }
        // An up or down press not handled above toggles the last-strike view when not in auto
        // play. Up and down events always return true.
        if (!Main.isAutoPlay()) {
            if (TableView.strikeView.lastStrike != null && Game.numStrikes > 0) {
                if (TableView.strikeView.showing == false) {
                    TableView.strikeView.showing = true;
                    ToepenTable.tableView.addView(TableView.strikeView);
                } else {
                    ToepenTable.tableView.removeStrikeView();
                }
                return (true);
            }
        }
        return (true);
    }

    public synchronized void show(boolean show) {
        // Skipped for names starting with "$" while Main.dlgFrag4 is set or a pay dialog is
        // pending.
        if (name.startsWith("$")
            && (Main.dlgFrag4 != null || Main.pendingPayDialog)) {
            return;
        }
        for (Enumeration<CardView> e = cards.elements(); e.hasMoreElements();) {
            CardView cardView = e.nextElement();
            cardView.facedown = !show;
            cardView.requestLayout();
        }
        ToepenTable.tableView.invalidate();
    }

    public void removeCard(CardView card) {
        super.removeCard(card);
        ToepenTable.tableView.removeView(card);
    }
    
    /**
     * The views are removed before the vector is replaced, and the four per-color counts go back
     * to zero so getPick sees an empty hand.
     */
    public void removeCards() {
        for (Enumeration<CardView> e=cards.elements();e.hasMoreElements();) {
            ToepenTable.tableView.removeView(e.nextElement());
        }
        cards    = new Vector<CardView>();
        for (int i=0;i<4;i++) {
            colors[i]=0;
        }
    }
    
    /**
     * True for four cards valued below 4, or three below 4 plus one of value 4. Example: values 0,
     * 2, 3 and 4 give cnt 3 and pelt 1, so true.
     */
    public boolean isWash() {
        int cnt=0,pelt=0;
        for (Enumeration<CardView> e=cards.elements();e.hasMoreElements();) {
            CardView cardView=e.nextElement();
            if (cardView.id%8<4) {
                cnt++;
            } else if (cardView.id%8==4) {
                pelt++;
            }
        }
        return((cnt==4)||(cnt==3&&pelt==1));
    }
}
