package cards.cgame;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import cards.util.Timer;
import cards.util.TimerEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Acts as its own click, focus and key listener for the action button and the two blind-stepper
 * buttons, so the handlers below compare the View argument against those static buttons.
 */
public class ToepenGame extends Game implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
	/**
	 * The same instance is also stored in Table.emulator by the constructor, so both names refer
	 * to one emulator.
	 */
	public static ToepenEmulator emulator;
	/**
	 * Indexed by seat number and always sized 5; only the first maxPlayers entries are used during
	 * a game.
	 */
	public static ToepenPlayer[] players;
	/**
	 * pelt marks a player who started the round on exactly 1 point; eight is set for those players
	 * once they are given an eight-card hand; whistle marks a hand holding at least three cards
	 * whose deck index modulo 8 is 0, or at least three whose index modulo 8 is 7.
	 */
	public static boolean[] eight, pelt, whistle;
	/**
	 * bPlayer is the single seat allowed a blind knock this round, or -1. washStat holds the wash
	 * stage: 0 none, 1 putting hands aside, 2 showing washes, 3 waiting for OKs.
	 */
	public static int bPlayer, washStat;
	public boolean[] blind, bonus, peek, peeked, washing, washed, washers, knocking, okRecvd, playing, bluff, select;
	/**
	 * knocks[p] is the extra stake seat p has accepted, so passing costs knocks[p] + 1 points.
	 * passes[p] counts that seat's passes and goes back to 0 whenever it goes along or knocks.
	 */
	public int[] passes, knocks;
	public String txt;
	/**
	 * knocked is the total extra stake this round, so the round is worth knocked + 1; onLimit
	 * counts players whose score minus stake dropped to 1 or below, and nextDraw stops offering
	 * knocks once it reaches 2.
	 */
	public int kPlayer, wPlayer, winner, numPelt, numPlaying, numPeek, numPeeked, numWashed, numWashers, numOK, passed, knock, knocked, onLimit, 
	washer, lastKnock, lastKnocked, maxStrikes;
	/**
	 * True when the player to throw may also knock; nextDraw recomputes it and the knock phase
	 * clears it.
	 */
	public boolean knockOnDraw;
	/**
	 * Menu labels indexed by the ACT_* constants; select[] marks which ones the "Actie" popup
	 * offers. The knock and play labels are filled in by resetActions and initRound.
	 */
	public CharSequence[] actions = new CharSequence[5];
	public static final int ACT_KNOCK = 0,
	ACT_PLAY = 1,
	ACT_PASS = 2,
	ACT_WASHNEW = 3,
	ACT_WASHSHOW = 4;
	/**
	 * The arrays are sized 5 so any table size up to five seats fits. ended starts true so that no
	 * round counts as running until start() is called.
	 */
	public ToepenGame() {
		super();
		players = new ToepenPlayer[5];
		Table.emulator = emulator = new ToepenEmulator();
		blind = new boolean[5]; bonus = new boolean[5]; eight = new boolean[5]; whistle = new boolean[5]; knocking = new boolean[5]; passes = new int[5]; pelt = new boolean[5];
		playing = new boolean[5];
		ended = true;
		actions[ACT_PASS] = "Passen";
		actions[ACT_WASHNEW] = "Was wegleggen";
		actions[ACT_WASHSHOW] = "Was tonen";
		select = new boolean[5];
	}
	/**
	 * Ignores clicks while leaving or when there is no game. The action button's current label
	 * decides what a click means.
	 */
	@Override
	public void onClick(View v) {
		if (Main.leaving || Session.game < 1) return;
		else if (v == ToepenTableView.pbAction) {
			String text = ToepenTableView.pbAction.getText().toString();
			// A label starting with "Klop" or "Blind" is a knock. The stepper and action buttons
			// are hidden first so they cannot be clicked a second time while the knock is sent.
			if (text.startsWith("Klop") || text.startsWith("Blind")) {
				ToepenTableView.pbDown.setVisibility(View.INVISIBLE);
				ToepenTableView.pbUp.setVisibility(View.INVISIBLE);
				ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
				if (Main.TV) {
					if (Player.selectedCard != null) Player.selectedCard.requestFocus();
				}
				knock();
				return;
			} else if (text.equals("Actie")) {
				/* get selectable actions, display popup dialog */
				int j = 0;
				// j counts only the selected entries, so Main.items holds the offered actions
				// packed together in ACT_* order, and their positions differ from the ACT_*
				// indexes whenever an earlier action is not offered.
				for (int i = 0; i < 5; i++) {
					if (select[i]) {
						Main.items[j] = actions[i];
						j++;
					}
				}
				Main.act.showDlg(2);
				return;
			} else if (text.equals("Pas")) {pass();return;}
			else {play();return;}
		} else if (v == ToepenTableView.pbDown) {
			// knock is the points added and the label shows knock + 1. Going down from 2 wraps to
			// the top: with a score of 6, "Blind (3)" becomes knock = 5, shown as "Blind (6)".
			if (knock >= 3) knock--; else knock = players[id].score - 1;
			ToepenTableView.pbAction.setText("Blind (" + (knock + 1) + ")");
			return;
		} else if (v == ToepenTableView.pbUp) {
			knock++;
			// Wraps back to the minimum blind of 3 once the stake would pass the player's score.
			// With a score of 5, "Blind (5)" plus one gives 6 > 5, so knock resets to 2, shown as
			// "Blind (3)".
			if (knock + 1 > players[id].score) knock = 2;
			ToepenTableView.pbAction.setText("Blind (" + (knock + 1) + ")");
			return;
		} else if (v == pd_pbOK) {
			// The dialog is dropped in any case, but dealing or leaving only goes ahead while
			// every seat is filled.
			Main.dlgFrag4.dismiss(); Main.dlgFrag4 = null; if (numPlayers != maxPlayers) return;
			// Offline, or when the button reads "Delen", the emulator deals a new hand for the
			// dealer.
			if (!Main.isOnline() || pd_pbOK.getText().equals("Delen")) emulator.doFunction(Emulator.HAND, dealer);
			if (players[id] != null && players[id].name.startsWith("$")) players[id].show(true);
			Main.handle(80, null);
			return;
		} else if (v == pd_pbStop) {
			Main.dlgFrag4.dismiss(); Main.dlgFrag4 = null; if (numPlayers != maxPlayers) return;
			// leaving is set before the LEAVE command, so every handler that checks Main.leaving
			// stops acting on game events from here on.
			Main.leaving = true;
			Main.session.doCommand2("LEAVE 1");
			Main.handle(12, "Bezig het spel te verlaten..");
			return;
		} else if (v == score_pbReset) {setScore(true); return;}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows which of the three buttons has focus by making it lighter grey than the others.
		if (v == ToepenTableView.pbAction) ToepenTableView.pbAction.setBackgroundColor(hasFocus ? Color.GRAY : Color.DKGRAY);
		if (v == ToepenTableView.pbDown) ToepenTableView.pbDown.setBackgroundColor(hasFocus ? Color.GRAY : Color.DKGRAY);
		if (v == ToepenTableView.pbUp) ToepenTableView.pbUp.setBackgroundColor(hasFocus ? Color.GRAY : Color.DKGRAY);
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false for centre and back leaves these keys to the view's default handling, so
		// centre still clicks the button and back still works.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) return false;
		// On the table view, D-pad down moves focus to a visible chat alert, and D-pad up shows or
		// hides the overlay of the last trick when at least one trick has been played.
		if (v == ToepenTable.tableView) {
			if (Main.chatAlert.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				Main.chatAlert.startAnimation(Main.animation); Main.chatAlert.requestFocus(); return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && !Main.isAutoPlay() && TableView.strikeView.lastStrike != null && numStrikes > 0) {
				if (!TableView.strikeView.showing) {TableView.strikeView.showing = true; ToepenTable.tableView.addView(TableView.strikeView); return true;}
				else ToepenTable.tableView.removeStrikeView();
			} return true;
		}
		if (v == ToepenTableView.pbAction) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				// In a blind round, while the local cards are still face down, D-pad down turns
				// them face up. For the blind seat itself this counts as declining the blind
				// knock, so play() sends knock code 0.
				if (bPlayer >= 0 && players[id].cards.elementAt(0).facedown) {
					players[id].show(true);
					if (bPlayer == id) {
						ToepenTableView.pbDown.setVisibility(View.INVISIBLE);
						ToepenTableView.pbUp.setVisibility(View.INVISIBLE);
						play();
					}
					return true;
				} else {
					if (Player.selectedCard != null) {
						Player.selectedCard.requestFocus();
					} else if (Main.chatAlert.isShown()) {
						Main.chatAlert.requestFocus(); 
						Main.chatAlert.startAnimation(Main.animation); 
					} return true;  
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Left and right move to the stepper buttons only while they are visible.
				if (ToepenTableView.pbDown.isShown()) ToepenTableView.pbDown.requestFocus(); return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (ToepenTableView.pbUp.isShown()) ToepenTableView.pbUp.requestFocus(); return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && !Main.isAutoPlay()) {
				// Up goes to the up stepper when it is visible; otherwise it toggles the
				// last-trick overlay, like on the table view.
				if (ToepenTableView.pbUp.isShown()) ToepenTableView.pbUp.requestFocus();
				else if (TableView.strikeView.lastStrike != null && numStrikes > 0 && !TableView.strikeView.showing) {TableView.strikeView.showing = true; ToepenTable.tableView.addView(TableView.strikeView); return true;}
				else ToepenTable.tableView.removeStrikeView();
			} return true;
		}
		if (v == ToepenTableView.pbDown) {
			// Between the steppers, vertical keys return to the action button and horizontal keys
			// jump to the other stepper.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {ToepenTableView.pbAction.requestFocus(); return true;}
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {ToepenTableView.pbUp.requestFocus(); return true;} 
			return true;
		}
		if (v == ToepenTableView.pbUp) {
			if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {ToepenTableView.pbAction.requestFocus(); return true;}
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_DOWN) {ToepenTableView.pbDown.requestFocus(); return true;} 
			return true;
		}
		// Every other key is consumed so it does not reach the default focus handling.
		return true;
	}
	public void knock() {
		// The session lock and the disabled hand keep a second move from being made before doKnock
		// has handled this one. knock is 1 for a normal knock, or the chosen blind amount when it
		// is 2 or more.
		Session.lock = true;
		players[id].setEnabled(false);
		doKnock(id, knock, true);
	}
	public void pass() {
		Session.lock = true;
		players[id].setEnabled(false);
		ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
		ToepenTable.tableView.requestFocus();
		// A blind player passes with 72 while the cards are still face down and with 70 once they
		// have seen them. With no knock pending, a pass is a draw with the pass value 60;
		// otherwise it is knock code 60.
		if (blind[id]) doKnock(id, players[id].cards.elementAt(0).facedown ? 72 : 70, true);
		else if (kPlayer < 0) doDraw(id, 60, true);
		else doKnock(id, 60, true);
	}
	public void play() {
		Session.lock = true;
		players[id].setEnabled(false);
		ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
		ToepenTable.tableView.requestFocus();
		// During a wash stage the same button either confirms with OK (stage 3, sent as newWash 3)
		// or declines the current wash choice.
		if (washStat > 0) {
			if (ToepenTableView.pbAction.getText().equals("OK?")) {
				ToepenTable.status.setText("Wacht op OK van andere spelers..");
				doWash(id, washStat, 0, true);
				return;
			} else {
				if (Main.TV) {
					// On TV the local player is offered one washer at a time; declining one stops
					// that washer's button animation, and if other washes are left to look at, the
					// next one is offered instead of ending the turn.
					ToepenTableView.pb[getPos(washer)].clearAnimation();
					peek[washer] = false;
					if (--numPeek > 0) {
						peek(players[id].name + " speelt -\n");
						return;
					}
				} doWash(id, washStat, washStat != 1 ? 9 : 0, true); return;
			}
		}
		// The blind seat playing without knocking sends 0, which cancels the blind round in
		// doKnock. The other blind players go along with 73 (still blind, which earns a bonus) or
		// 71 (after looking).
		if (blind[id] && id == bPlayer) doKnock(id, 0, true);
		else if (blind[id]) {
			if (ToepenTableView.pbAction.getText().equals("Meegaan")) doKnock(id, 73, true);
			else doKnock(id, players[id].cards.elementAt(0).facedown ? 73 : 71, true);
		}
		else doKnock(id, 61, true);
	}
	public void wash() {
		// While washes are shown x is the shown wash's owner; putting a wash aside is wPlayer's own.
		int x = washer >= 0 && washStat != 1 ? washer : wPlayer;
		ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
		ToepenTable.tableView.requestFocus();
		ToepenTableView.pbAction.setText("Actie");
		// when showing a wash, x becomes the show flag
		if (washStat == 1) {
			// In stage 1 a player below 2 points whose hand is not a wash is sent as not putting
			// aside (0); every other player puts aside (1).
			if (players[x].score < 2 && !players[x].isWash()) x = 0; else x = 1;
		}
		// Stops the animation that peek started on the button of the wash being offered.
		ToepenTableView.pb[getPos(washer)].clearAnimation();
		doWash(id, washStat, x, true);
	}
	/**
	 * Clears the menu and sets the default knock of one point. The label shows the stake after one
	 * more knock: with knocked = 0 it reads "Kloppen (2)".
	 */
	public void resetActions() {
		for (int i = 0; i < 5; i++) select[i] = false;
		knock = 1;
		actions[ACT_KNOCK] = "Kloppen (" + (knocked + 2) + ")";
		ToepenTableView.pbAction.setText("Actie");
	}
	public void addPlayer(int index, ToepenPlayer player) {
		// numPlayers and numEmulated are kept in step with the seats filled, and onClick compares
		// numPlayers with maxPlayers.
		players[index] = player;
		numPlayers++;
		if (player.emulated) numEmulated++;
	}
	public void removePlayer(int index) {
		// The emulated count has to be lowered before the seat is emptied, because afterwards
		// players[index] is null.
		if (players[index].emulated) numEmulated--;
		players[index] = null;
		numPlayers--;
	}
	@Override
	public void removeCards() {
		for (int p = 0; p < maxPlayers; p++) if (players[p] != null) players[p].removeCards();
	}
	/* replace the four cards of a player */
	public void replaceCards(int p, boolean facedown, boolean sort) {
		// washX selects a four-card block in Table.hand. Dealt hands use blocks 0 to maxPlayers-1
		// and washes take the blocks after them: with 4 players the first wash uses block 4, that
		// is hand[16..19].
		if (sort) ToepenDealer.bubbleSort(Table.hand, 4 * players[p].washX, 4);
		players[p].removeCards();
		CardView v;
		// Each card is inserted at the child index of the seat's button, so the button stays after
		// the cards in child order and Android draws it on top of them.
		int pos = getPos(p), k = ToepenTable.tableView.indexOfChild(ToepenTableView.pb[pos]);
		for (int i = 0; i < 4; i++) {
			v = Table.deck[Table.hand[players[p].washX * 4 + i]];
			v.setEnabled(false);
			v.facedown = facedown;
			// Which seat positions hold cards upright depends on the table size.
			if (maxPlayers == 3) v.setPortrait(pos == 0);
			else if (maxPlayers == 5) v.setPortrait(pos == 0 || pos == 2 || pos == 3);
			else v.setPortrait(pos == 0 || pos == 2);
			players[p].addCard(v); ToepenTable.tableView.addView(v, k + i);
		}
		emulator.setHand(p, 4);
	}
	@Override
	public void start() {
		// Each game starts everyone on 15 points and clears the pass counters. A round then starts
		// right away.
		played++; ended = false;
		for (int i = 0; i < maxPlayers; i++) {
			players[i].score = 15; eight[i] = false;
			ToepenTable.tableView.setText(i, null);
			ToepenTable.tableView.setScore(i, -1, -1);
		}
		passes = new int[5];
		ToepenTable.tableView.init();
		initRound();
	}
	@Override
	public void initRound() {
		ToepenTableView.pbAction.setVisibility(View.INVISIBLE); 
		ToepenTable.tableView.requestFocus();
		// Clears the trick state (draw count, led card, strike array, leader). The seat after the
		// dealer throws first.
		emulator.setScore(); draw = 0; first = null; strike = new CardView[maxPlayers]; pPlayer = -1; passed = -1;
		txt = "";
		washStat = 0;
		cPlayer = (dealer + 1) % maxPlayers;
		for (int i = 0; i < maxPlayers; i++) {
			playing[i] = true;
			// Each seat's cards go back to its own block of Table.hand, undoing any wash from the
			// last round.
			players[i].washX = i;
			// Offline, seat 0 keeps its wash choice; emulated players start each round without the
			// wash option.
			if (!Main.isOnline() && i == 0) continue;
			if (players[i].emulated) players[i].wash = false;
		}
		numPlaying = maxPlayers;
		// check for 'peltafgang'
		numPelt = 0;
		for (int i = 0; i < maxPlayers; i++) {
			// A player on exactly 1 point is a pelt player for this round and does not take part
			// in knocking.
			if (players[i].score == 1) {
				pelt[i] = true;
				numPelt++;
				ToepenTable.tableView.setName(i, Color.WHITE);
				ToepenTable.tableView.setText(i, "PELT");
			}
			else {
				pelt[i] = false;
				ToepenTable.tableView.setName(i, Color.BLACK);
				ToepenTable.tableView.setScore(i, Color.BLACK);
			}
		}
		knocked = 0;
		lastKnocked = -1;
		knocks = new int[5];
		numStrikes = 0;
		maxStrikes = 4;
		onLimit = 0;
		winner = -1;
		setTitle();
		// set blind knock and the kPlayer
		bPlayer = -1;
		int num = 0, min = 15;
		// A blind knock is allowed only when every player has at least 3 points and exactly one
		// has the lowest score. Scores 10, 7, 9, 12 give min 7 for seat 1 and num 1, so bPlayer =
		// 1. A tie, or any score below 3, makes num differ from 1.
		for (int i = 0; i < maxPlayers; i++) {
			if (players[i].score < 3) {num = 0; break;}
			if (players[i].score < min) {
				min = players[i].score;
				bPlayer = i;
				num = 1;
			} else if (players[i].score == min) {
				num++;
			}
		}
		kPlayer = -1;
		// In a blind round that seat decides first, and every player is flagged blind until their
		// first move.
		if (num == 1) {
			kPlayer = bPlayer;
		} else {
			for (int i = 0; i < maxPlayers; i++) {
				if (!pelt[i]) {
					ToepenTable.tableView.setName(i, Color.WHITE);
					ToepenTable.tableView.setScore(i, players[i].score, Color.WHITE);
				}
			}
			// bPlayer may have been set during the scan before a tie was found, so it is cleared
			// here.
			bPlayer = -1;
			emulator.setKnock(-1, 0);
		}
		for (int i = 0; i < maxPlayers; i++) {
			blind[i] = num == 1; bonus[i] = false; knocking[i] = !pelt[i];
		}
		// With no blind seat, the first player who may knock, counting from cPlayer, decides
		// first.
		if (kPlayer < 0) for (int i = 0; i < maxPlayers; i++) {int j = (cPlayer + i) % maxPlayers; if (knocking[j]) {kPlayer = j; break;}}
		resetActions();
		actions[ACT_PLAY] = "Spelen";
		// with pelt players: play or pass
		if (numPelt > 0) {
			// i starts at 1, so the first pelt seat after the dealer throws first and the dealer's
			// own seat is not considered.
			for (int i = 1; i < maxPlayers; i++) {
				int pl = (dealer + i) % maxPlayers;
				if (pelt[pl]) {cPlayer = pl; break;}
			}
			if (kPlayer == id) {
				select[ACT_PLAY] = true; select[ACT_PASS] = true;
				if (!Main.isAutoPlay()) {
					ToepenTableView.pbAction.setVisibility(View.VISIBLE);
					if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
				}
			}
			players[id].show(true);
			ToepenTable.status.setText("Nieuwe ronde -\n" + players[kPlayer].name + " moet spelen of passen..");
			emulator.doFunction(ToepenEmulator.KNOCK, kPlayer);
			return;
		} else if (bPlayer < 0) {
			players[id].show(true);
			initWash();
			return;
		}
		ToepenTable.tableView.setName(kPlayer, Color.WHITE);
		ToepenTable.status.setText("Nieuwe ronde -\n" + players[kPlayer].name + " moet spelen of blind kloppen..");
		// In a blind round the local blind seat gets the stepper and the hand enabled; clicking a
		// card or pressing D-pad down counts as playing.
		if (bPlayer == id && !Main.isAutoPlay()) {setBlind(); players[id].setEnabled(true);}
		emulator.doFunction(ToepenEmulator.KNOCK_BLIND, bPlayer);
	}
	public void setBlind() {
		// The lowest blind knock adds 2 points (stake 3). The steppers only appear when the score
		// is above 3, since a score of 3 allows no other stake.
		knock = 2;
		ToepenTableView.pbAction.setText("Blind (3)");
		if (!Main.isAutoPlay()) {
			ToepenTableView.pbAction.setVisibility(View.VISIBLE);
			if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
			if (players[id].score > 3) {
				ToepenTableView.pbDown.setVisibility(View.VISIBLE);
				ToepenTableView.pbUp.setVisibility(View.VISIBLE);
			}
		}
	}
	public void setTitle() {
		// After a knock the title names the last knocker and the stake; otherwise it shows the
		// game and session names with the count of games played, plus the autoplay limit when
		// autoplay is on.
		String s = knocked > 0 && lastKnocked >= 0 ? players[lastKnocked].name + " heeft " + (lastKnocked == bPlayer ? "blind " : "") + "geklopt voor " + (knocked + 1) : Main.gts + " " + Main.sts + " [" + played + (Main.isAutoPlay() ? "/" + autoplay : "") + "]";
		Table.title = s;
		Main.vwMan.setTitle(ViewManager.TABLE, s);
	}
	public void initWash() {
		// Online sessions with washing turned off skip straight to the whistle check and the first
		// throw.
		if (Main.isOnline() && !Session.wash) {getWhistlers(); nextDraw(); return;}
		Main.opt_cbWash.setEnabled(false);
		// The wash arrays are rebuilt for each round with the current table size.
		washing = new boolean[maxPlayers];
		washed = new boolean[maxPlayers];
		washers = new boolean[maxPlayers];
		peek = new boolean[maxPlayers];
		peeked = new boolean[maxPlayers];
		okRecvd = new boolean[maxPlayers];
		bluff = new boolean[maxPlayers];
		numWashed = 0;
		numPeek = 0;
		int pl = 0;
		for (int i = 0; i < maxPlayers; i++) {
			if (players[i].wash) {
				washing[i] = true; 
				pl++;
			}
		}
		// If no player opted to wash, there is no wash phase and the option checkbox stays
		// enabled.
		if (pl == 0) {Main.opt_cbWash.setEnabled(true); getWhistlers(); nextDraw(); return;}
		else {
			Main.opt_cbWash.setEnabled(false);}
		washStat = 1;
		for (int i = 0; i < maxPlayers; i++) {
			// Once anyone opts in, emulated players also take part; okRecvd is cleared for the
			// later OK stage.
			if (players[i].emulated) washing[i] = true;
			okRecvd[i] = false;
		}
		// The first opted-in seat, counting from cPlayer, decides first.
		for (int i = 0; i < maxPlayers; i++) {wPlayer = (cPlayer + i) % maxPlayers; if (washing[wPlayer]) break;}
		resetActions();
		// check wPlayer
		if (wPlayer == id && !Main.isAutoPlay()) {
			if (!Main.TV) {
				ToepenTableView.pbAction.setText("Spelen");
				ToepenTableView.pbAction.setVisibility(View.VISIBLE);
				players[id].setEnabled(true);
			} else {
				for (int i = 0; i < 5; i++) select[i] = false;
				select[ACT_PLAY] = true; select[ACT_WASHNEW] = true;
				ToepenTableView.pbAction.setText("Actie");
				ToepenTableView.pbAction.setVisibility(View.VISIBLE);
				Main.chatAlert.clearAnimation();
				ToepenTableView.pbAction.requestFocus();
			}
		}
		ToepenTable.status.setText(txt + players[wPlayer].name + " moet spelen of was wegleggen..");
		// The status line and the emulator call are sent for every wPlayer; the emulator decides
		// for emulated seats.
		emulator.doFunction(ToepenEmulator.WASH_NEW, wPlayer);
	}
	public void getWhistlers() {
		for (int i = 0; i < maxPlayers; i++) if (playing[i]) {
			int m = 0, n = 0;
			for (int j = 0; j < 4; j++) {
				if (Table.hand[players[i].washX * 4 + j] % 8 == 0) m++;
				if (Table.hand[players[i].washX * 4 + j] % 8 == 7) n++;
			}
			whistle[i] = m >= 3 || n >= 3;
			if (whistle[i]) ToepenTable.tableView.setScore(i, players[i].score, 0);
		}
	}
	// newWash: 0 set wash option, 1 put wash aside, 2 show a wash, 3 OK received
	public synchronized void doWash(int p, int newWash, int x, boolean sendWash) {
		if (Main.leaving || Session.game < 1) {emulator.doFunction(0, 0); Session.lock = false; return;}
		// The move is sent to the session before it is applied locally, so every table handles the
		// same move.
		if (sendWash) Main.session.sendWash(p, newWash, x);
		if (newWash == 0) {
			// Stage 0 only records the option; no turn moves on.
			players[p].wash = x == 1;
			return;
		}
		emulator.doFunction(0, 0); drawTime = System.currentTimeMillis();
		// Each OK lowers numOK, and the last one swaps the hands through endWash.
		if (newWash == 3) {
			okRecvd[p] = true;
			numOK--;
			if (numOK < 1) endWash();
			Session.lock = false;
			return;
		}
		txt = "";
		if (newWash == 1) {
			if (x == 1) {
				// The wash gets the next free block after the dealt hands: with 4 players and one
				// earlier wash, washX = 4 + 1 = 5, that is hand[20..23].
				players[p].washX = numPlayers + numWashed;
				numWashed++;
				washed[p] = true;
				ToepenTable.tableView.setScore(p, Color.YELLOW);
				if (p == id) {
					// The local player putting aside a hand that is not a wash is a bluff, which
					// decides the scoring if it is shown later.
					if (!players[p].isWash()) bluff[p] = true;
					replaceCards(p, false, true);
				}
				emulator.setWash(p, newWash);
				txt = players[p].name + " heeft was weggelegd -\n";
			} else txt = players[p].name + " speelt -\n";
			washing[p] = false;
			for (int j = 1; j < maxPlayers; j++) {
				wPlayer = (p + j) % maxPlayers;
				// Seats that are no longer deciding are skipped. No more hands are offered once
				// maxPlayers + numWashed reaches 8, because eight blocks of four fill the 32
				// entries of Table.hand.
				if (!washing[wPlayer] || maxPlayers + numWashed >= 8) continue;
				if (wPlayer == id && !Main.isAutoPlay()) {
					if (!Main.TV) {
						ToepenTableView.pbAction.setText("Spelen");
						ToepenTableView.pbAction.setVisibility(View.VISIBLE);
						players[id].setEnabled(true);
					} else {
						for (int k = 0; k < 5; k++) select[k] = false;
						select[ACT_PLAY] = true; select[ACT_WASHNEW] = true;
						ToepenTableView.pbAction.setText("Actie");
						ToepenTableView.pbAction.setVisibility(View.VISIBLE);
						if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
					}
				}
				ToepenTable.status.setText(txt + players[wPlayer].name + " moet spelen of was wegleggen..");
				emulator.doFunction(ToepenEmulator.WASH_NEW, wPlayer);
				return;
			}
			if (numWashed > 0) {
				// In stage 2 everyone may show a wash, except that a sole washer cannot show their
				// own. numPeek counts the washes this player may look at, not counting their own.
				washStat = 2;
				for (int i = 0; i < maxPlayers; i++) washing[i] = true;
				if (numWashed == 1 && washed[id]) washing[id] = false;
				numWashers = numWashed;
				System.arraycopy(washed, 0, washers, 0, maxPlayers);
				System.arraycopy(washed, 0, peek, 0, maxPlayers);
				peek[id] = false;
				numPeek = washed[id] ? numWashers - 1 : numWashers;
				numPeeked = 0;
				peek(txt);
				return;
			} else {
				washStat = 0;
				Main.opt_cbWash.setEnabled(true);
				getWhistlers();
				resetActions();
				nextDraw();
				return;
			}
		} else {
			if (x < 9) {
				// Showing scores as follows. If x is the local player and was not bluffing, the
				// shower p loses 1. If x was bluffing, or x's hand is not a wash, x is out of the
				// round, p gains 1 and x loses 2. Otherwise p loses 1. Example: p on 10 catches x
				// on 8 → 11 and 6.
				emulator.setWash(x, newWash);
				txt = players[p].name + " heeft was van " + players[x].name + " getoond -\n";
				washed[x] = false; numWashed--; peeked[x] = true; peek[x] = false; numPeek--; numPeeked++;
				if (x != id) players[x].show(true);
				if (x == id && !bluff[id]) players[p].score--;
				else if (x == id && bluff[id] || !players[x].isWash()) {
					emulator.setWash(x, 4);
					playing[x] = false; numPlaying--;
					peeked[x] = false; numPeeked--;
					ToepenTable.tableView.setName(x, Color.BLACK);
					players[p].score++;
					players[x].score -= 2;
					ToepenTable.tableView.setScore(x, players[x].score, Color.YELLOW);
					if (x == id) {
						players[x].show(false);
						if (Main.opt_cbSound.isChecked()) Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
					}
					else if (p == id && Main.opt_cbSound.isChecked()) Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					players[x].setEnabled(false);
					// A washer caught bluffing may have been the player to throw first, so the
					// lead passes to the next seat still playing.
					if (cPlayer == x) for (int j = 1; j < maxPlayers; j++) {
						cPlayer = (x + j) % maxPlayers;
						if (playing[cPlayer]) break;
					}
				} else {
					players[p].score--;
					if (p == id && Main.opt_cbSound.isChecked()) Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
				}
				ToepenTable.tableView.setScore(p, players[p].score, washed[p] ? Color.YELLOW : Color.WHITE);
			} else {
				// On TV the local player's flag stays set because peek offers each wash on its own
				// and clears the flag itself.
				if (!Main.TV || p != id) washing[p] = false;
				txt = players[p].name + " speelt -\n";
			}
			// Further players who may show a wash are prompted before the stage ends.
			if (numWashed > 0 && peek(txt)) return;
			// numPeeked counts genuine washes that were shown, since caught bluffs subtract again.
			// With none, no OK is needed and timer2 waits at least 1500 ms before performTick2
			// swaps the hands.
			if (numPeeked == 0) {
				ToepenTable.status.setText(txt + " ");
				timer2 = new Timer(wStrike < 1500 ? 1500L : wStrike, Timer.ONE_SHOT);
				timer2.addTimerListener(this);
				timer2.start();
				return;
			} else {
				washStat = 3;
				// Online, every human seat must confirm; offline only the local one does.
				numOK = Main.isOnline() ? maxPlayers - numEmulated : 1;
				if (!Main.isAutoPlay()) {
					// The local player is asked for OK unless they are out of the round or the
					// only wash shown was their own; in those cases the OK is sent automatically.
					if (playing[id] && (numPeeked != 1 || !peeked[id])) {
						ToepenTableView.pbAction.setText("OK?");
						ToepenTableView.pbAction.setVisibility(View.VISIBLE);
						if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
						ToepenTable.status.setText(txt + "Gezien? Dan OK..");
						Session.lock = false;
					} else {
						if (Main.isOnline()) ToepenTable.status.setText(txt + "Wacht op OK van andere spelers..");
						doWash(Game.id, 3, 0, true);
					}
					txt = "";
					return;
				} else doWash(Game.id, 3, 0, false);
			}
		}
	}
	public boolean peek(String t) {
		// Returns true when a player was prompted. The scan starts at cPlayer and skips seats that
		// are done or out, and a sole washer is passed over.
		for (int i = 0; i < maxPlayers; i++) {
			wPlayer = (cPlayer + i) % maxPlayers;
			if (!washing[wPlayer] || !playing[wPlayer]) continue;
			if (numWashed == 1 && washed[wPlayer]) {washing[wPlayer] = false; continue;}
			// Off TV a single prompt covers every wash: the washers' hands are enabled so the
			// player can pick one to show.
			if (!Main.TV || wPlayer != id) {
				if (wPlayer == id && !Main.isAutoPlay()) {
					for (int j = 0; j < maxPlayers; j++) if (washed[j] && j != id) players[j].setEnabled(true);
					ToepenTableView.pbAction.setText("Spelen");
					ToepenTableView.pbAction.setVisibility(View.VISIBLE);
				}
				ToepenTable.status.setText(t + players[wPlayer].name + " moet spelen of was tonen..");
				emulator.doFunction(ToepenEmulator.WASH_SHOW, wPlayer);
				return true;
			} else {
				// On TV one wash is offered at a time. washer records whose wash it is, and that
				// seat's button is animated.
				for (int j = 0; j < maxPlayers; j++) {
					if (peek[j]) {
						washer = j;
						ToepenTable.status.setText(t + players[wPlayer].name + " moet spelen of was van " + players[j].name + " tonen..");
						if (wPlayer == id && !Main.isAutoPlay()) {
							for (int k = 0; k < 5; k++) select[k] = false;
							select[ACT_PLAY] = true; select[ACT_WASHSHOW] = true;
							ToepenTableView.pbAction.setText("Actie");
							ToepenTableView.pbAction.setVisibility(View.VISIBLE);
							Main.chatAlert.clearAnimation();
							ToepenTableView.pb[getPos(washer)].startAnimation(Main.animation);
							ToepenTableView.pbAction.requestFocus();
						}
						emulator.doFunction(ToepenEmulator.WASH_SHOW, wPlayer);
						return true;
					}
				} washing[wPlayer] = false;
				return false;
			}
		}
		return false;
	}
	public void endWash() {
		// Every washer still in the round, except the local player, now gets face-down cards from
		// their new block; the local hand was already replaced when it was put aside.
		for (int i = 0; i < maxPlayers; i++) {
			if (!washers[i] || !playing[i]) continue;
			if (i != id) replaceCards(i, true, false);
		}
		washStat = 0; 
		Main.opt_cbWash.setEnabled(true);
		getWhistlers();
		resetActions();
		nextDraw();
	}
	@Override
	public synchronized void doKnock(int p, int kKnock, boolean sendKnock) {
		emulator.doFunction(0, 0);
		if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
		if (sendKnock) Main.session.sendKnock(p, kKnock);
		drawTime = System.currentTimeMillis();
		emulator.setKnock(p, kKnock);
		resetActions();
		int k = 0;
		String s = players[p].name;
		// A blind player's first move clears their blind flag. For the blind seat, knocking takes
		// the lead.
		if (blind[p]) {
			if (Main.isAutoPlay() && p == 0) players[0].show(true);
			blind[p] = false;
			if (p == bPlayer) {
				if (kKnock > 0) cPlayer = bPlayer;
				else {
					// The blind seat declining ends the blind round: every player may knock, the
					// cards are shown, and the wash phase starts with this move as its status
					// text.
					players[id].show(true);
					for (int i = 0; i < maxPlayers; i++) {
						blind[i] = false; knocking[i] = true;
						ToepenTable.tableView.setName(i, Color.WHITE);
						ToepenTable.tableView.setScore(i, players[i].score, Color.WHITE);
					}
					txt = s + " speelt -\n";
					knockOnDraw = true;
					initWash();
					return;
				}
			}
		}
		knocking[p] = false;
		if (kKnock == 60 || kKnock == 70 || kKnock == 72) {
			playing[p] = false; numPlaying--;
			ToepenTable.tableView.setName(p, Color.BLACK);
			if (kKnock == 60) {
				// A pass costs the accepted stake plus one: with knocks[p] = 2 the score drops by
				// 3. Without pelt players, a pass counts in passes[p] only if that player had not
				// accepted any stake.
				if (numPelt == 0 && knocks[p] == 0) passes[p]++;
				players[p].score -= knocks[p] + 1;
				s += " past -\n";
				if (p == cPlayer) for (int i = 1; i < maxPlayers; i++) {
					int j = (p + i) % maxPlayers;
					if (playing[j]) {cPlayer = j; break;}
				}
			} else {
				// Passing after looking at blind cards costs 2 and records a stake of 1; passing
				// blind costs 1.
				if (kKnock == 70) {
					s += " past -\n";
					knocks[p] = 1;
					players[p].score -= 2;
				} else {
					s += " past blind -\n";
					players[p].score -= 1;
				}
				passes[p]++;
			}
			ToepenTable.tableView.setScore(p, players[p].score, Color.BLACK);
		} else {
			ToepenTable.tableView.setName(p, Color.WHITE);
			ToepenTable.tableView.setScore(p, players[p].score, Color.WHITE);
			if (kKnock == 61) {
				passes[p] = 0;
				// While pelt players are in and the stake is below 2, the first to go along takes
				// the pelt, which sets knocked to 1.
				if (numPelt > 0 && knocked < 2) {
					knocked = 1;
					s += " pakt de pelt -\n";
				} else s += " gaat mee voor " + (knocked + 1) + " -\n";
				knocks[p] = knocked;
			} else if (kKnock == 71) {
				s += " gaat mee voor " + (knocked + 1) + " -\n";
				knocks[p] = knocked;
				passes[p] = 0;
			} else if (kKnock == 73) {
				s += " gaat blind mee voor " + (knocked + 1) + " -\n";
				knocks[p] = knocked;
				passes[p] = 0;
				// Going along blind sets a bonus that performTick takes off the loss if this
				// player loses the round.
				bonus[p] = true;
				if (p == id) players[id].show(true);
			} else {
				if (kKnock > 1 && p == id) players[id].show(true);
				/* knock */
				Main.sp.play(Main.knockId, 1, 1, 0, 0, 1);
				s += " klopt";
				passes[p] = 0;
				kPlayer = p;
				winner = p;
				// Knocks add up: knocked 1 plus a normal knock of 1 gives 2, shown as "voor 3".
				knocked += kKnock;
				knocks[p] = knocked;
				if (kKnock == 1) {
					bPlayer = -1;
					s += lastKnocked < 0 ? "" : " over";
				} else s += " blind" + (lastKnocked < 0 ? "" : " over");
				s += " voor " + (knocked + 1) + " -\n";
				// only the other players with enough points left may knock over
				for (int i = 1; i < maxPlayers; i++) {
					int j = (p + i) % maxPlayers;
					knocking[j] = false;
					if (playing[j] && players[j].score - knocks[j] > 1) {
						knocking[j] = true;
						ToepenTable.tableView.setName(j, Color.BLACK);
						ToepenTable.tableView.setScore(j, Color.WHITE);
					}
				}
				lastKnock = kKnock;
				lastKnocked = p;
				setTitle();
				ToepenTable.tableView.setName(p, Color.YELLOW);
				actions[ACT_KNOCK] = "Kloppen (" + (knocked + 2) + ")";
				actions[ACT_PLAY] = "Meegaan";
			}
		}
		// A player with 1 point or less left after their stake counts towards onLimit.
		if (players[p].score - knocks[p] <= 1) onLimit++;
		// With one player left, the last knocker wins. numStrikes is set to 4, the usual
		// maxStrikes, so the next performTick scores the round.
		if (numPlaying < 2) {
			/* round ended */
			numStrikes = 4;
			ToepenTable.tableView.resetLastStrike();
			cPlayer = winner;
			ToepenTable.status.setText(s + players[winner].name + " wint deze ronde en deelt..");
			timer = new Timer(wStrike, Timer.ONE_SHOT);timer.addTimerListener(this);timer.start();
			return;
		}
		/* determine next kPlayer */
		kPlayer = -1;
		for (int i = 1; i < maxPlayers; i++) {
			int j = (p + i) % maxPlayers;
			if (playing[j] && knocking[j]) {kPlayer = j; break;}
		}
		// k becomes 1 if a player still in the round already has a card in the current trick.
		for (int i = 0; i < maxPlayers; i++) {
			if (strike[i] != null && playing[i]) {k = 1; break;}
		}
		// When only pelt players remain, with no knock pending and no card thrown yet, each one
		// gets eight cards.
		if (kPlayer < 0 && numPlaying == numPelt && numStrikes == 0 && draw == 0) {
			for (int i = 0; i < maxPlayers; i++) {
				players[i].removeCards();
				if (pelt[i]) eight[i] = true;
			}
			// free marks positions in Table.hand. Each pelt seat keeps its own block and takes the
			// first four free positions in order. With 4 players and pelt seats 1 and 3, seat 1
			// gets hand[4..7] and hand[0..3], and seat 3 gets hand[12..15] and hand[8..11].
			boolean[] free = new boolean[32];
			for (int i = 0; i < 32; i++) free[i] = true;
			for (int i = 0; i < maxPlayers; i++) {
				if (pelt[i]) for (int j = 0; j < 4; j++) {
					free[i * 4 + j] = false;
				}
			}
			int[] c = new int[numPelt * 8];
			int n = 0;
			for (int i = 0; i < maxPlayers; i++) if (pelt[i]) {
				System.arraycopy(Table.hand, i * 4, c, n * 8, 4);
				int f = 0;
				while (f < 32 && !free[f]) f++;
				for (int l = 0; l < 4; l++) {
					c[n * 8 + 4 + l] = Table.hand[f];
					free[f] = false;
					f++;
				}
				if (i == id) ToepenDealer.bubbleSort(c, n * 8, 8);
				n++;
			}
			// new cards: 8 instead of 4
			n = 0;
			for (int i = 0; i < maxPlayers; i++) {
				if (pelt[i]) {
					CardView v;
					int pos = getPos(i);
					int index = ToepenTable.tableView.indexOfChild(ToepenTableView.pb[pos]);
					for (int x = 0; x < 8; x++) {
						v = Table.deck[c[n * 8 + x]];
						v.setEnabled(false);
						v.facedown = true;
						if (maxPlayers == 3) v.setPortrait(pos == 0);
						else if (maxPlayers == 5) v.setPortrait(pos == 0 || pos == 2 || pos == 3);
						else v.setPortrait(pos == 0 || pos == 2);
						players[i].addCard(v); ToepenTable.tableView.addView(v, index + x);
					}
					n++;
				}
			}
			// Table.hand now holds eight-card blocks in pelt-seat order instead of four-card
			// blocks by seat, and a round now has 8 tricks.
			Table.hand = c;
			for (int i = 0; i < maxPlayers; i++) {if (pelt[i]) emulator.setHand(i, 8);}
			maxStrikes = 8;
			ToepenTable.tableView.init();
			if (pelt[id]) players[id].show(true);
		}
		// Passing while throwing is allowed only in the last trick, with at least two non-pelt
		// players still in, once someone in the round has already thrown to that trick.
		boolean canPass = numStrikes >= maxStrikes - 1 && numPlaying - numPelt >= 2 && k != 0;
		if (!Main.isAutoPlay() && (kPlayer < 0 && id == cPlayer || id == kPlayer)) {
			if (kPlayer >= 0) select[ACT_PLAY] = true;
			else {
				if (canPass) select[ACT_PASS] = true;
				players[id].setEnabled(true);
			}
		}
		if (kPlayer < 0) {
			// this is it, knockMode ended!
			ToepenTable.status.setText(s + players[cPlayer].name + " moet gooien" + (canPass ? " of passen.." : ".."));
			if (!Main.TV) {
				if (id == cPlayer && canPass) {
					ToepenTableView.pbAction.setText("Pas");
					if (!Main.isAutoPlay()) ToepenTableView.pbAction.setVisibility(View.VISIBLE);
				}
			} else {
				if (id == cPlayer) {
					players[id].focusedCard = -1;
					players[id].focusNext();
					if (canPass) {
						ToepenTableView.pbAction.setText("Pas");
						if (!Main.isAutoPlay()) {
							ToepenTableView.pbAction.setVisibility(View.VISIBLE);
							Player.selectedCard.requestFocus();
						}
					}
				}
			}
			knockOnDraw = false;
			setTitle();
			// At the end of the knock phase the knock flags are reset for knocking later in the
			// tricks: only non-pelt players still in with more than 1 point above their stake.
			if (numPlaying - numPelt > 1) {
				for (int i = 0; i < maxPlayers; i++) {
					knocking[i] = !pelt[i] && playing[i] && players[i].score - knocks[i] > 1;
				}
			}
			emulator.doFunction(canPass ? ToepenEmulator.DRAW_PASS : Emulator.DRAW, cPlayer);
			return;
		} else if (numPelt > 0 && numStrikes == 0 && draw == 0) {
			// At the start, against pelt players, passing is not offered when there is at most one
			// pelt player and at most one other player.
			k = numPelt <= 1 && numPlaying - numPelt <= 1 ? 0 : 1;
			if (kPlayer == id) {
				actions[ACT_PLAY] = "Spelen";
				select[ACT_PLAY] = true;
				if (k != 0) select[ACT_PASS] = true; else ToepenTableView.pbAction.setText("Spelen");
				if (!Main.isAutoPlay()) {
					ToepenTableView.pbAction.setVisibility(View.VISIBLE);
					if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
				}
			}
			ToepenTable.status.setText(s + players[kPlayer].name + " moet spelen" + (k != 0 ? " of passen.." : ".."));
		} else {
			if (kPlayer == id) {
				// A blind or single-knock answer from a player who has already passed twice in a
				// row is offered only "Meegaan", with no pass.
				if ((blind[kPlayer] || knocked == 1) && passes[kPlayer] > 1) ToepenTableView.pbAction.setText("Meegaan");
				else {
					select[ACT_PASS] = true;
					if (blind[kPlayer]) players[id].setEnabled(true);
				}
				if (!Main.isAutoPlay()) {
					ToepenTableView.pbAction.setVisibility(View.VISIBLE);
					if (Main.TV) {Main.chatAlert.clearAnimation(); ToepenTableView.pbAction.requestFocus();}
				}
			}
			select[ACT_PLAY] = true;
			// The pass count is added to the status in the same blind or single-knock case.
			ToepenTable.status.setText(s + players[kPlayer].name + " moet meegaan of passen" + 
					((blind[kPlayer] || knocked == 1) && passes[kPlayer] > 0 ? "[" + passes[kPlayer] + "].." : "..")
			);
		}
		emulator.doFunction(blind[kPlayer] ? ToepenEmulator.KNOCK_BLIND : ToepenEmulator.KNOCK, kPlayer);
	}
	@Override
	public synchronized void doDraw(int p, int drawn, boolean sendDraw) {
		emulator.doFunction(0, 0);
		if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
		draw++;
		if (sendDraw) Main.session.sendDraw(draw, p, drawn);
		drawTime = System.currentTimeMillis();
		try {Table.emulator.setDraw(p, drawn);} catch (Exception e) {Main.closeOnUnidentifiedException();}
		resetActions();
		CardView c = drawn == 60 ? null : Table.deck[drawn];
		// A pass leaves a null strike entry, so getStrike and the next-seat scan treat that seat
		// as having no card.
		strike[p] = c;
		if (drawn == 60) {
			passed = p;
			playing[p] = false;
			numPlaying--;
			ToepenTable.tableView.setName(p, Color.BLACK);
			players[p].score -= knocks[p] + 1;
			ToepenTable.tableView.setScore(p, players[p].score, Color.BLACK);
		} else {
			// The first card of the trick sets the suit to follow and the seat recorded as leader
			// for the last-trick view.
			if (first == null) {
				pPlayer = p;
				first = c;
			}
			passed = -1;
			ToepenTable.tableView.drawCard(getPos(p), c);
			if (Main.opt_cbSound.isChecked()) Main.sp.play(Main.throwId, 1, 1, 0, 0, 1);
		}
		// The first seat after cPlayer that is still playing throws next if it has no card yet. If
		// that seat already has a card, every player has thrown and the trick is resolved.
		for (int i = 1; i < maxPlayers; i++) {
			int j = (cPlayer + i) % maxPlayers;
			if (!playing[j]) continue;
			if (strike[j] == null) {
				cPlayer = j;
				nextDraw();
				return;
			} 
			getStrike();
			return;
		} getStrike();
	}
	public void nextDraw() {
		int j = 0;
		// Knocking while throwing needs another player with more than 1 point above their stake,
		// the thrower's knock flag, someone other than the last knocker, and fewer than two
		// players at the limit.
		for (int i = 0; i < maxPlayers; i++) if (playing[i] && i != cPlayer && players[i].score - knocks[i] > 1) j++;
		knockOnDraw = j > 0 && knocking[cPlayer] && cPlayer != lastKnocked && onLimit < 2;
		// Passing while throwing is allowed only after the first card of the last trick, once a
		// knock has been made: with maxStrikes 4 that means numStrikes 3.
		boolean canPass = draw != 0 && knocked > 0 && numStrikes > maxStrikes - 2;
		if (Main.TV) {if (Player.selectedCard != null) {Player.selectedCard.setSelected(false); Player.selectedCard = null;} players[id].getPick();}
		ToepenTable.status.setText(txt + (passed < 0 ? "" : players[passed].name + " past -\n") + players[cPlayer].name + " moet gooien" + (knockOnDraw ? (canPass ? "," : " of") + " kloppen" : "") + (canPass ? " of passen.." : ".."));
		txt = "";
		if (id != cPlayer || Main.isAutoPlay()) {
			ToepenTable.tableView.requestFocus(); 
		} else {
			ToepenTableView.pbAction.setVisibility(View.VISIBLE); 
			// Only pass shows "Pas", only knock shows "Klop" with the next stake, both are offered
			// through the "Actie" menu, and with neither the button stays hidden.
			if (knockOnDraw || canPass) {
				if (!knockOnDraw && canPass) {
					ToepenTableView.pbAction.setText("Pas");
				} else if (knockOnDraw && !canPass) {
					ToepenTableView.pbAction.setText("Klop (" + (knocked + 2) + ")");
				} else {
					select[ACT_KNOCK] = true; select[ACT_PASS] = true;
				}
			}
			else ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
			players[id].setEnabled(true); 
			if (Main.TV) {players[cPlayer].focusedCard=-1; players[cPlayer].focusNext(); Player.selectedCard.requestFocus();}
		}
		emulator.doFunction(canPass ? ToepenEmulator.DRAW_PASS : Emulator.DRAW, cPlayer);
	}
	public void getStrike() {
		// The highest card in the led colour wins, comparing card ids within that colour. c starts
		// as the led card, so the leader wins unless someone follows the colour with a higher
		// card.
		CardView card, c = first;
		winner = -1;
		for (int i = 0; i < maxPlayers; i++) {
			if (strike[i] == null) continue;
			if (strike[i].getColor() == c.getColor() && strike[i].id >= c.id) {
				c = strike[i]; 
				winner = i;
			}
		}
		if (winner < 0) return;
		// If the best card belongs to a player who has since passed, the winner is chosen among
		// the players still in: the highest rank (id % 8) in the led colour first; otherwise the
		// highest rank, with ties going to the larger colour value.
		if (!playing[winner]) {
			// the winning card was played by someone who passed: pick among the remaining players
			winner = -1;
			card = null;
			int m = first.getColor();
			for (int i = 0; i < maxPlayers; i++) {
				if (strike[i] == null || !playing[i]) continue;
				if (card != null) {
					int n = strike[i].id % 8;
					int k = strike[i].getColor();
					// Example: led colour 2 and the remaining cards are (colour 1, rank 5) and
					// (colour 3, rank 5). The second is not skipped, since n equals 5 and 3 is not
					// below 1, so the colour 3 card wins.
					if (k == m ? card.getColor() == m && n < card.id % 8
							: card.getColor() == m || n < card.id % 8 || n == card.id % 8 && k < card.getColor()) continue;
				}
				card = strike[i];
				winner = i;
			}
		}
		cPlayer = winner; numStrikes++;
		// The prefix "S" or " past - s" joins with "lag" to build the status text. The last trick
		// announces the round winner instead.
		if (numStrikes < maxStrikes) ToepenTable.status.setText((passed < 0 ? "S" : players[passed].name + " past - s") + "lag gaat naar " + players[cPlayer].name);
		else ToepenTable.status.setText((passed < 0 ? "" : players[passed].name + " past -\n") + players[cPlayer].name + " wint deze ronde en deelt..");
		timer = new Timer(wStrike, Timer.ONE_SHOT);
		timer.addTimerListener(this);
		timer.start();
	}
	@Override
	public void timerTick(TimerEvent event) {
		if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
		// The trick timer hands its tick to Main.handle with code 30 and the wash timer with code
		// 31.
		if (event.getSource() == timer) Main.handle(30, null);
		else if (event.getSource() == timer2) Main.handle(31, null);
	}
	public void performTick() {
		if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
		drawTime = System.currentTimeMillis();
		// The trick's cards leave the hands and become the last trick shown, led by pPlayer or
		// seat 0 when none was recorded.
		for (int i = 0; i < maxPlayers; i++) {if (strike[i] != null) players[i].removeCard(strike[i]);}
		ToepenTable.tableView.setLastStrike(strike, pPlayer < 0 ? 0 : pPlayer);
		pPlayer = -1; 
		strike = new CardView[maxPlayers]; draw = 0; first = null;
		if (numStrikes == maxStrikes) {
			ToepenTable.tableView.resetLastStrike();
			// Round end: the winner gains 1 and every other player still in loses their stake plus
			// one, less one with the blind bonus: knocks 2 with a bonus costs 2. Players who
			// passed paid when they passed.
			players[winner].score++;
			for (int i = 0; i < maxPlayers; i++) {
				if (i != winner && playing[i]) {
					players[i].score -= knocks[i] + 1 - (bonus[i] ? 1 : 0);
				}
				whistle[i] = false; players[i].played++;
				ToepenTable.tableView.setScore(i, players[i].score, Color.BLACK);
			}
			players[winner].won++; dealer = winner;
			// The game ends as soon as any score drops below 1, and the round winner deals next.
			for (int i = 0; i < maxPlayers; i++) if (players[i].score < 1) {ended = true; break;}
			if (Main.opt_cbSound.isChecked()) {
				if (id == winner) Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
				else if (playing[id]) Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
			}
			if (ended) {
				ToepenTable.status.setText("Het spel is afgelopen -\n" + players[cPlayer].name + " gaat delen..");
				doPay();
				setScore(false);
			} else {
				setScore(false);
				// misc carries each pass count in the score message.
				for (int i = 0; i < maxPlayers; i++) players[i].misc = passes[i];
				sendScores(false);
				// Offline the emulator deals the next hand straight away.
				if (!Main.isOnline()) emulator.doFunction(Emulator.HAND, dealer);
				Session.lock = false;
				Main.handle(80, null);
			}
		} else nextDraw();
	}
	public void performTick2() {
		if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
		drawTime = System.currentTimeMillis();
		// Reached after the wash timer when no genuine wash was shown, so no OK is awaited.
		endWash();
	}
	/* set Score dialog */
	public void setScore(boolean reset) {
		int i, j;
		for (i = 0; i < maxPlayers; i++) {
			// Row set 0 holds this session's numbers; row set 1 holds running totals, only for
			// human seats.
			if (players[i] != null) Main.tv[0][getPos(i)][0].setText(players[i].name);
			else for (int x = 0; x < 5; x++) Main.tv[0][getPos(i)][x].setText("");
		}
		for (i = 0; i < maxPlayers; i++) {
			if (players[i] != null && !players[i].emulated) Main.tv[1][getPos(i)][0].setText(players[i].name);
			else for (int x = 0; x < 5; x++) Main.tv[1][getPos(i)][x].setText("");
		}
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		DecimalFormat f1 = new DecimalFormat("#,##0.00", symbols), f2 = new DecimalFormat("#,##0", symbols);
		Player p;
		for (i = 0; i < maxPlayers; i++) {
			p = players[i];
			if (p != null) {
				j = getPos(i);
				if (reset) {
					p.tPlayed = 0;
					p.played = 0;
					p.tWon = 0;
					p.won = 0;
					p.tMoney = 0;
					p.money = 0;
				}
				Main.tv[0][j][1].setText(String.valueOf(p.played));
				Main.tv[0][j][2].setText(String.valueOf(p.won));
				// money is kept in cents and shown in whole units with two decimals. The last
				// column is wins per thousand games: 3 won of 8 played gives 375, and "n/a" before
				// any game.
				Main.tv[0][j][3].setText(f1.format((double)p.money / 100));
				Main.tv[0][j][4].setText(p.played > 0 ? f2.format(1000 * (double)p.won / p.played) : "n/a");
				if (!p.emulated) {
					int played = p.tPlayed + p.played;
					int won = p.tWon + p.won;
					int money = p.tMoney + p.money;
					Main.tv[1][j][1].setText(String.valueOf(played));
					Main.tv[1][j][2].setText(String.valueOf(won));
					Main.tv[1][j][3].setText(f1.format((double)money / 100));
					Main.tv[1][j][4].setText(played > 0 ? f2.format(1000 * (double)won / played) : "n/a");
					// In solitaire mode the running totals are also stored in shared preferences
					// under the Toepen keys.
					if (Main.isSolitaire()) {
						SharedPreferences.Editor editor = Main.pref.edit();
						editor.putInt("ToepenPlayed", played);
						editor.putInt("ToepenWon", won);
						editor.putInt("ToepenMoney", money);
						editor.apply();
					}
				}
			}
		}
	}
	public void doPay() {
		pay = new int[5][5]; // per (x,y) amount x has to pay y
		int[] winners = new int[4];
		int[] losers = new int[4];
		int winPlayers = 0, losPlayers = 0;
		// Players still above 0 are winners and the rest are losers.
		for (int i = 0; i < maxPlayers; i++) {
			if  (players[i].score > 0) {winners[winPlayers] = i; winPlayers++;}
			else {losers[losPlayers] = i; losPlayers++;}
		}
		// Each loser owes every winner five cents per point that winner has left; the table size
		// caps the number of winners used. Example: 4 players, one loser, winners on 3, 5 and 2
		// points: the loser owes 15, 25 and 10 cents.
		switch (losPlayers) {
		case 4: // 4 zierikzeers:
			pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[2]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[3]][winners[0]] += players[winners[0]].score * 5;
			break;
		case 3: // 3 zierikzeers:
			if (maxPlayers > 4) { // 5 players
				pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[2]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[1]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[2]][winners[1]] += players[winners[1]].score * 5;
				break;
			}
			pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[2]][winners[0]] += players[winners[0]].score * 5;
			break;
		case 2: // 2 zierikzeers:
			if (maxPlayers > 4) { // 5 players
				pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[1]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[0]][winners[2]] += players[winners[2]].score * 5;
				pay[losers[1]][winners[2]] += players[winners[2]].score * 5;
				break;
			} else if (maxPlayers > 3) { // 4 players
				pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[1]][winners[1]] += players[winners[1]].score * 5;
				break;
			}
			pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[1]][winners[0]] += players[winners[0]].score * 5;
			break;
		case 1: // 1 zierikzeer:
			if (maxPlayers > 4) { // 5 players
				pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[0]][winners[2]] += players[winners[2]].score * 5;
				pay[losers[0]][winners[3]] += players[winners[3]].score * 5;
				break;
			} else if (maxPlayers > 3) {
				pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
				pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
				pay[losers[0]][winners[2]] += players[winners[2]].score * 5;
				break;
			}
			pay[losers[0]][winners[0]] += players[winners[0]].score * 5;
			pay[losers[0]][winners[1]] += players[winners[1]].score * 5;
			break;
		}
		int diff;
		payText = "";
		int j = 0;
		// Amounts owed both ways are netted, and only the positive side is listed and moved
		// between the money totals.
		for (int x = 0; x < maxPlayers; x++) {
			for (int y = 0; y < maxPlayers; y++) {
				diff = pay[x][y] - pay[y][x];
				if (diff > 0) {
					if (j > 0) payText += "\n";
					payText += players[x].name + " betaalt " + players[y].name + " " + diff + " cent";
					players[x].money -= diff; players[y].money += diff;
					j++;
				}
			}
		}
		if (j == 0) payText = "Niemand hoeft te betalen!";
		sendScores(true);
		payTxtView.setText(payText);
		pd_pbOK.setText("OK");
		// Online, the OK button stays disabled here, and the stop button is disabled in every
		// case.
		if (Main.isOnline()) pd_pbOK.setEnabled(false);
		pd_pbStop.setEnabled(false);
		Session.lock = false;
		Main.act.showDlg(4);
	}
	public void sendScores(boolean hideScore) {
		StringBuilder score = new StringBuilder();
		for (int i = 0; i < maxPlayers; i++) {
			// Each seat sends "played,won,money,score,misc;" and the dealer seat comes last; when
			// hideScore is set, -1 is sent in place of the score.
			score.append(String.valueOf(players[i].played) + ',' + String.valueOf(players[i].won) + ',' + String.valueOf(players[i].money) + ',' +
				 String.valueOf(hideScore ? -1 : players[i].score) + ',' + String.valueOf(players[i].misc) + ';');
		}
		score.append(String.valueOf(dealer) + ';');
		Main.session.sendScores(score.toString());
	}
	@Override
	public void reset() {
		super.reset();
		players = new ToepenPlayer[5];
		washStat = 0;
		// Clears positions 3 and 4 in both score tables, and ended is set again so no round counts
		// as running.
		for (int i = 0; i < 2; i++) for (int j = 3; j < 5; j++) for (int k = 0; k < 5; k++) Main.tv[i][j][k].setText("");
		ended = true;
	}
}
