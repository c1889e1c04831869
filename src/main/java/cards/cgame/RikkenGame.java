/*
 * Runs a four-player Rikken game on an Android table. Once a game type, leader, partner and trump
 * are set, start lays out any open hands and picks who leads, and nextDraw prompts each turn.
 * doDraw places a card, and after four cards getStrike picks the trick winner and starts a timer.
 * performTick then clears the trick and either continues with nextDraw or scores the game through
 * getScore, doPiek or doMie, which fill the pay matrix that doPay nets into cent payments. Game
 * state lives in static fields that other classes read, and Session.lock is set before OK-driven
 * steps and cleared where input is awaited again.
 */
package cards.cgame;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import cards.util.Timer;
import cards.util.TimerEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RikkenGame extends Game implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	/**
	 * Game types in bid order; each value indexes GAMES for its display name, and type -1 means no
	 * game is set.
	 */
	public static final int PAS = 0, PAS_MET_BIJPIEK = 1, RIK = 2, BETERE_RIK = 3, ACHT_ALLEEN = 4, PIEK = 5, NEGEN_ALLEEN = 6, MISERE = 7, TIEN_ALLEEN = 8, OPEN_PIEK = 9;
	public static final int ELF_ALLEEN = 10, OPEN_MISERE = 11, OPEN_PIEK_MEP = 12, TWAALF_ALLEEN = 13, OPEN_MISERE_MEP = 14, DERTIEN_ALLEEN = 15, SCHOPPEN_MIE = 16;
	public static final int TROELA = 17;
	/**
	 * Rank values compared with card.id % 13 and passed to bidder.getPartner.
	 */
	public static final int QUEEN = 10, KING = 11, ACE = 12;
	public static final String[] GAMES = { "Pas", "Pas met bijpiek", "Rik", "Rik beter", "Acht alleen", "Piek", "Negen alleen", "Misere", "Tien alleen", "Open Piek", "Elf alleen",
			"Open Misere", "Open Piek +", "Twaalf alleen", "Open Misere +", "Dertien alleen", "Schoppen Mie", "Troela" };
	
	/**
	 * Indexed by seat 0..3; an entry stays null until addPlayer fills that seat.
	 */
	public static RikkenPlayer[] players;
	public static RikkenEmulator emulator;
	public static int type;
	public static int leader;
	/**
	 * Seat of the leader's partner, or -1 in a solo game; players is indexed with it only once it
	 * is 0 or above.
	 */
	public static int partner;
	public static int trump;
	/**
	 * The called ace; in Rik and Rik beter, whoever plays this card is revealed as the partner.
	 */
	public static CardView ace;
	/**
	 * Seat that won the trick holding the queen of spades; -2 means not yet played, -1 means
	 * played in the unfinished trick.
	 */
	public static int mieStrike;
	/**
	 * Seat that won the thirteenth trick; doMie uses it together with mieStrike.
	 */
	public static int mieLast;
	public static RikkenBidder bidder;
	/**
	 * Whether the partner's name may be shown; start sets it true in Troela, and doDraw sets it in
	 * Rik when the called ace falls.
	 */
	public static boolean showPartner;
	/**
	 * Per seat, whether that player plays Piek; read by setGame, isPiekEnd and doPiek.
	 */
	public static boolean[] pieking;
	
	/**
	 * True for the four open game types; set by start and cleared by removeCards.
	 */
	public boolean open;
	/**
	 * Status line naming who plays what; built by setGame and extended in doDraw when the partner
	 * is revealed.
	 */
	public String strGame;

	//! Constructor.
	public RikkenGame() {
		// The statics outlive any one instance, so each is reset here, and the new emulator is
		// also registered as Table.emulator so both classes drive the same one.
		RikkenGame.players = new RikkenPlayer[4];
		emulator = new RikkenEmulator();
		Table.emulator = emulator;
		RikkenGame.type = -1;
		RikkenGame.leader = -1;
		RikkenGame.partner = -1;
		RikkenGame.trump = -1;
		RikkenGame.ace = null;
		RikkenGame.mieStrike = -1;
		RikkenGame.mieLast = -1;
		bidder = null;
		showPartner = false;
		pieking = new boolean[4];
		open = false;
		strGame = null;
	}

	public void onClick(View v) {
		if (Main.leaving || Session.game < 1)
			return;

		// The table OK button has two roles: with the color selectors shown it confirms trump and
		// the called card, otherwise it acknowledges the trick or the remaining-tricks message.
		if (v == RikkenTableView.pbOK) {
			if (RikkenTableView.csA.isShown()) {
				int trump = RikkenTableView.csT.getColor();
				int ace = RikkenTableView.csA.getColor();
				// A negative color from a selector means nothing was chosen.
				if (trump < 0) {
					RikkenTable.status.setText("Je moet een Troefkleur kiezen!");
					RikkenTableView.csT.requestFocus();
					if (Main.TV)
						RikkenTableView.csT.startAnimation(Main.animation);
				} else if (ace < 0) {
					RikkenTable.status.setText("Je moet een Aas kiezen!");
					RikkenTableView.csA.requestFocus();
					if (Main.TV)
						RikkenTableView.csA.startAnimation(Main.animation);
				} else if (trump == ace) {
					RikkenTable.status.setText("Troefkleur en Aas mogen niet hetzelfde zijn!");
					RikkenTableView.csA.requestFocus();
					if (Main.TV)
						RikkenTableView.csA.startAnimation(Main.animation);
				} else {
					if (type == TROELA) {
						// In Troela with trump above 3 and ace below 4, a king is called instead
						// of an ace and refused when getPartner names the local seat as its
						// holder; the method returns here in both cases, so the shared steps below
						// do not run a second time.
						if (trump > 3 && ace < 4) {
							int holder = bidder.getPartner(ace, KING);
							if (id == holder) {
								RikkenTable.status.setText("Deze Koning kan niet!");
								RikkenTableView.csA.requestFocus();
								if (Main.TV)
									RikkenTableView.csA.startAnimation(Main.animation);
							} else {
								Session.lock = true;
								RikkenTableView.csT.setVisibility(View.INVISIBLE);
								RikkenTableView.csA.setVisibility(View.INVISIBLE);
								RikkenTableView.pbOK.setVisibility(View.INVISIBLE);
								bidder.doColors(trump, ace, true);
							}
							return;
						}
					} else {
						// The called ace must be held by another seat. Troela choices outside the
						// branch above skip this check.
						int holder = bidder.getPartner(ace, ACE);
						if (id == holder) {
							RikkenTable.status.setText("Deze Aas kan niet!");
							RikkenTableView.csA.requestFocus();
							if (Main.TV)
								RikkenTableView.csA.startAnimation(Main.animation);
							return;
						}
					}
					// The session is locked and the selectors are hidden before doColors, so the
					// choice cannot be confirmed again while it is processed.
					Session.lock = true;
					RikkenTableView.csT.setVisibility(View.INVISIBLE);
					RikkenTableView.csA.setVisibility(View.INVISIBLE);
					RikkenTableView.pbOK.setVisibility(View.INVISIBLE);
					bidder.doColors(trump, ace, true);
				}
			} else {
				Session.lock = true;
				RikkenTableView.pbOK.setVisibility(View.INVISIBLE);
				// The last-trick view is cleared before performTick removes the trick and moves
				// play on.
				RikkenTable.tableView.resetLastStrike();
				performTick();
			}
		} else if (v == pd_pbOK) {
			// pd_pbOK closes the payment dialog; nothing more happens unless every seat is filled.
			if (Main.dlgFrag4 == null)
				return;
			Main.dlgFrag4.dismiss();
			Main.dlgFrag4 = null;
			if (numPlayers != maxPlayers)
				return;
			// Offline, or when the button reads "Delen", this side asks the emulator to deal the
			// next hand for the current dealer.
			if (!Main.isOnline() || pd_pbOK.getText().equals("Delen"))
				emulator.doFunction(Emulator.HAND, dealer);
			if (players[id] != null && players[id].name.startsWith("$"))
				players[id].show();
			Main.handle(80, null);
			if (Main.TV)
				Main.chatAlert.clearAnimation();
		} else if (v == pd_pbStop) {
			if (Main.dlgFrag4 == null)
				return;
			Main.dlgFrag4.dismiss();
			Main.dlgFrag4 = null;
			if (numPlayers != maxPlayers)
				return;
			// leaving is set first, so the guards in onClick, doDraw, timerTick and performTick
			// stop further play.
			Main.leaving = true;
			Main.session.doCommand2("LEAVE 1");
			Main.handle(12, "Bezig het spel te verlaten..");
		} else if (v == score_pbReset)
			setScore(true);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v == RikkenTableView.pbOK)
			RikkenTableView.pbOK.setBackgroundColor(hasFocus ? Color.GRAY : Color.DKGRAY);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false for center and back leaves those keys to default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK)
			return false;

		// On the table view, down moves focus to a visible chat alert, and up toggles the
		// last-trick view once a trick has finished.
		if (v == RikkenTable.tableView) {
			if (Main.chatAlert.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				Main.chatAlert.requestFocus();
				Main.chatAlert.startAnimation(Main.animation);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && !Main.isAutoPlay()) {
				if (TableView.strikeView.lastStrike != null && numStrikes > 0) {
					if (!TableView.strikeView.showing) {
						TableView.strikeView.showing = true;
						RikkenTable.tableView.addView(TableView.strikeView);
					} else
						RikkenTable.tableView.removeStrikeView();
				}
			}
			
			// Eat key event, let Table have full control..
			
			return true;
		} else if (v == RikkenTableView.pbOK) {
			// On the OK button, up or down hands focus back to the trump selector, or to the ace
			// selector in Rik beter.
			if (RikkenTableView.csT.isShown() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) &&
					event.getAction() == KeyEvent.ACTION_DOWN) {
				if (type != BETERE_RIK) {
					RikkenTableView.csT.requestFocus();
					RikkenTableView.csT.startAnimation(Main.animation);
				} else {
					RikkenTableView.csA.requestFocus();
					RikkenTableView.csA.startAnimation(Main.animation);
				}
			}
		}

		return true;
	}

	/**
	 * Pass a free seat; numPlayers grows on every call.
	 */
	public void addPlayer(int id, RikkenPlayer player) {
		players[id] = player;
		numPlayers++;
		if (player.emulated)
			numEmulated++;
	}

	/**
	 * The seat must be occupied, because its player is read before it is cleared.
	 */
	public void removePlayer(int id) {
		if (players[id].emulated)
			numEmulated--;
		players[id] = null;
		numPlayers--;
	}

	@Override
	public void removeCards() {
		for (int i=0; i<4; i++) {
			RikkenPlayer player = players[i];
			if (player != null)
				player.removeCards();
		}
		// Clearing type makes start return at once until a new game type is set.
		type = -1;
		open = false;
	}

	@Override
	public void start() {
		if (type < 0)
			return;
		
		draw = 0;
		numStrikes = 0;
		// -2 marks the queen of spades as not yet played this game.
		mieStrike = -2;
		strike = new CardView[4];
		open = (type == OPEN_PIEK || type == OPEN_PIEK_MEP || type == OPEN_MISERE || type == OPEN_MISERE_MEP);

		// Rebuilds the hands the local player may see: only the leader's in Open Piek and Open
		// Misere, and every other seat's in the + variants.
		if (open) {
			for (int i=0; i<4; i++) {
				if (i == id)
					continue;
				if ((type == OPEN_PIEK || type == OPEN_MISERE) && i != leader)
					continue;
	
				// A seat's cards fill 13 consecutive slots of Table.hand from i*13; that range is
				// sorted and turned into face-down, disabled views, inserted from the index of the
				// seat's pb view so they come just before it among the table's children.
				Dealer.bubbleSort(Table.hand, i*13, 13);
				players[i].removeCards();
				int n = getPos(i);
				int p = RikkenTable.tableView.indexOfChild(TableView.pb[n]);
				for (int j=0; j<13; j++) {
					CardView card = Table.deck[Table.hand[i*13+j]];
					card.setEnabled(false);
					card.facedown = true;
					card.setPortrait(n == 0 || n == 2);
					players[i].addCard(card);
					RikkenTable.tableView.addView(card, p+j);
				}
			}
		}
		
		// Only Troela makes the partner public from the start.
		showPartner = (type == TROELA);
		
		played++;
		setGame(GAMES[type]+" (");
		// The leader opens in the open Piek and Misere games, the partner in Troela, and otherwise
		// the seat after the dealer, e.g. dealer 3 gives seat 0.
		if (type == OPEN_PIEK || type == OPEN_MISERE_MEP)
			cPlayer = leader;
		else if (type == TROELA) {
			cPlayer = partner;
			RikkenTable.tableView.setName(leader, -1);
			RikkenTable.tableView.setName(partner, -1);
		} else if (type == OPEN_MISERE || type == OPEN_PIEK_MEP)
			cPlayer = leader;
		else
			cPlayer = (dealer+1) % 4;
		for (int i=0; i<4; i++) {
			RikkenTable.tableView.setText(i, null);
			// Every trick counter restarts at 0; the last argument is true for each seat outside
			// the leader's side.
			RikkenTable.tableView.setScore(i, 0, i != leader && !(type == TROELA && i == partner));
		}
		nextDraw();
	}
	
	/**
	 * Sets the table title and strGame. For Piek the title lists each pieking player and cuts the
	 * trailing ", ", so at least one seat must be pieking; for other games it shows leader and
	 * partner, with "?" while the partner is hidden.
	 */
	public void setGame(String str) {
		int n = 0;
		String s;
		
		if (type == PIEK) {
			s = "";
			for (int i=0; i<4; i++) {
				if (pieking[i]) {
					s += players[i].name+", ";
					n++;
				}
			}
			s = s.substring(0, s.length()-2);
			Main.vwMan.setTitle(ViewManager.TABLE, Table.title = str+s+")");
		} else {
			s = players[leader].name+(partner < 0 ? "" : "/"+(showPartner ? players[partner].name : "?"))+")";
			Main.vwMan.setTitle(ViewManager.TABLE, Table.title = str+s);
		}
		strGame = null;
		// Several piekers are joined with commas and the last with "en", so A, B and C give "A, B
		// en C Pieken".
		if (type == PIEK && n > 1) {
			int k = 0;
			for (int i=0; i<4; i++) {
				if (pieking[i]) {
					k++;
					if (strGame == null)
						strGame = players[i].name;
					else
						strGame += (k < n ? ", " : " en ")+players[i].name;
				}
			}
			strGame += " Pieken";
		} else
			strGame = players[leader].name+" speelt "+GAMES[type]+((partner >= 0 && showPartner) ? " met "+players[partner].name : "");
	}

	@Override
	public synchronized void doDraw(int id, int index, boolean send) {
		emulator.doFunction(0, 0);
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		
		// draw counts the cards of the current trick from 1 to 4, and also numbers the move sent
		// to the session.
		draw++;
		if (send)
			Main.session.sendDraw(draw, id, index);
		drawTime = System.currentTimeMillis();
		Table.emulator.setDraw(id, index);
	
		CardView card = null;
		try {
			RikkenTable.dealer.addCard(index);
			card = Table.deck[index];
			strike[id] = card;
			// Any failure while placing the card ends in closeOnUnidentifiedException.
			RikkenTable.tableView.drawCard(getPos(id), card);
		} catch (Exception e) { Main.closeOnUnidentifiedException(); return; }
		
		// The queen of spades arms mieStrike (-2 to -1) so that getStrike records who takes this
		// trick.
		if (card.id % 13 == QUEEN && card.getColor() == CardView.SPADES)
			mieStrike = -1;
	
		// The first card of a trick fixes the seat that led and the color to follow.
		if (draw == 1) {
			pPlayer = id;
			first = card;
		}
	
		// Show hands when game is open..
		
		if (open && numStrikes == 1 && draw == 1) {
			for (int i=0; i<4; i++) {
				if (i == this.id)
					continue;
				if (i != leader) {
					if (numEmulated != 0)
						continue;
					if (type != OPEN_PIEK_MEP && type != OPEN_MISERE_MEP)
						continue;
				}

				players[i].show();
			}
			emulator.setOpen();
	
		// Speler die de Aas legt is de partner..
			
		} else if ((type == RIK || type == BETERE_RIK) && card == ace) {
			// The title holds "?" until the partner is known; replacing it with the player's name
			// makes this run once, after which the team's combined tricks are shown.
			String str = Table.title;
			int n = str.indexOf("?");
			if (n > 0) {
				Main.vwMan.setTitle(ViewManager.TABLE, Table.title = str.substring(0, n)+players[id].name+")");
				strGame = strGame+" met "+players[id].name;
				showPartner = true;
				RikkenTable.tableView.setName(partner, -1);
				addScores();
			}
		}
		
		// The turn passes by seat index; after the fourth card the trick is resolved instead of
		// prompting the next seat.
		cPlayer = (cPlayer+1) % 4;
		if (Main.opt_cbSound.isChecked())
			Main.sp.play(Main.throwId, 1, 1, 0, 0, 1);
		if (draw < 4)
			nextDraw();
		else
			getStrike();
	}

	/**
	 * Shows the team's combined tricks for leader and partner and the remainder for each opponent,
	 * e.g. after 5 tricks with the team holding 3, opponents show 2. partner must be 0 or above.
	 */
	public void addScores() {
		int score = players[leader].score+players[partner].score;
		RikkenTable.tableView.setScore(leader, score, false);
		RikkenTable.tableView.setScore(partner, score, false);
		for (int i=0; i<4; i++)
			if (i != leader && i != partner)
				RikkenTable.tableView.setScore(i, numStrikes-score);
	}

	/**
	 * When the emulator reports the remaining tricks settled for cPlayer, every hand is shown,
	 * cPlayer is credited those tricks and the game waits for OK; otherwise the current player is
	 * prompted.
	 */
	public void nextDraw() {
		if (emulator.doFunction(RikkenEmulator.IS_DONE, cPlayer)) {
			String str = players[cPlayer].name;
			// The message also names cPlayer's side: the partner for the leader, the leader for
			// the partner, and for an opponent the other seat outside the team.
			if (partner >= 0) {
				str += " (en ";
				if (cPlayer == leader)
					str += players[partner].name;
				else if (cPlayer == partner) {
					str += players[leader].name;
				} else {
					for (int i=0; i<4; i++)
						if (i != cPlayer && i != leader && i != partner) {
							str += players[i].name;
							break;
						}
				}
				str += ")";
			}
			RikkenTable.status.setText("De resterende slagen gaan naar "+str+" -\n Gezien? Dan OK..");
	
			for (int i=0; i<4; i++)
				if (i != id)
					players[i].show();
	
			// All remaining tricks go to cPlayer, e.g. after 9 tricks it gains 4. numStrikes jumps
			// to 13, so performTick ends the game after OK.
			players[cPlayer].score += 13-numStrikes;
			numStrikes = 13;
			RikkenTableView.pbOK.setVisibility(View.VISIBLE);
			if (Main.TV) {
				RikkenTableView.pbOK.requestFocus();
				Main.chatAlert.clearAnimation();
			}
			
			draw = 0;
			if (showPartner)
				addScores();
			else
				RikkenTable.tableView.setScore(cPlayer, players[cPlayer].score);
			
			// On autoplay, a one-shot 3-second timer2 stands in for the OK press; timerTick
			// forwards its tick.
			if (Main.isAutoPlay() && !Main.leaving) {
				timer2 = new Timer(3000L, Timer.ONE_SHOT);
				timer2.addTimerListener(this);
				timer2.start();
			} else
				Session.lock = false;
		} else {
			RikkenTable.status.setText(strGame+" -\n"+players[cPlayer].name+" moet gooien..");
			// The local hand is enabled only on its own turn and not on autoplay; otherwise the
			// table keeps focus while the emulator is asked to play for cPlayer.
			if (id == cPlayer && !Main.isAutoPlay()) {
				players[cPlayer].setEnabled(true);
				if (Main.TV) {
					players[cPlayer].focusedCard = -1;
					players[cPlayer].focusNext();
				}
			} else
				RikkenTable.tableView.requestFocus();
			emulator.doFunction(Emulator.DRAW, cPlayer);
		}
	}

	/**
	 * Scans seats 0..3 from the led card: a card becomes best if it matches the best card's color
	 * with rank at least as high, or is trump while the best is not. The led card matches itself,
	 * so with four cards a winner is always found. Example: hearts led, a higher heart from seat 1
	 * and a low trump from seat 3 (trump not hearts), so seat 3 wins.
	 */
	public void getStrike() {
		CardView card = first;
		int winner = -1;
		try {
			for (int i=0; i<4; i++)
				if ((strike[i].getColor() == card.getColor() && strike[i].id % 13 >= card.id % 13) ||
						(strike[i].getColor() == trump && card.getColor() != trump)) {
					card = strike[i];
					winner = i;
				}
			// mieStrike is -1 only between the queen of spades being played and the end of that
			// trick, so it records that trick's winner once and keeps it afterwards.
			if (mieStrike == -1)
				mieStrike = winner;
			players[winner].score++;
		} catch (Exception e) { Main.closeOnUnidentifiedException(); }
		
		// The winner leads the next trick, and the winner of trick 13 is kept for Schoppen Mie.
		numStrikes++;
		cPlayer = winner;
		RikkenTable.status.setText("Slag gaat naar "+players[cPlayer].name);
		if (numStrikes == 13)
			mieLast = winner;

		// The trick stays on the table for wStrike before the timer fires.
		timer = new Timer(wStrike, Timer.ONE_SHOT);
		timer.addTimerListener(this);
		timer.start();
	}

	/**
	 * Forwards the trick timer to Main.handle code 30 and the autoplay timer2 to code 31.
	 */
	public void timerTick(TimerEvent e) {
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		
		if (e.getSource() == timer) {
			Main.handle(30, null);
		} else if (e.getSource() == timer2) {
			Main.handle(31, null);
		}
	}

	public void performTick() {
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		
		drawTime = System.currentTimeMillis();
		// Removes the played cards from their hands and stores them as the last trick with the
		// seat that led it, then starts an empty trick.
		for (int i=0; i<maxPlayers; i++) {
			if (strike[i] != null)
				players[i].removeCard(strike[i]);
		}
		try { RikkenTable.tableView.setLastStrike(strike, pPlayer < 0 ? 0 : pPlayer);
		} catch (Exception e) { Main.closeOnUnidentifiedException(); }
		pPlayer = -1;
		strike = new CardView[maxPlayers];
		draw = 0;
		first = null;
		if (showPartner)
			addScores();
		else
			RikkenTable.tableView.setScore(cPlayer, players[cPlayer].score, cPlayer != leader);
		
		// The game ends early for Piek per isPiekEnd, for open Piek once the leader has more than
		// one trick, and for any Misere once the leader takes a trick; every game ends after 13
		// tricks.
		if ((type == PIEK && isPiekEnd()) || ((type == OPEN_PIEK || type == OPEN_PIEK_MEP) && players[leader].score > 1) ||
				((type == MISERE || type == OPEN_MISERE || type == OPEN_MISERE_MEP) && players[leader].score > 0) || numStrikes == 13) {
			RikkenTable.tableView.resetLastStrike();
			numStrikes = 0;
			getScore();
		} else
			nextDraw();
	}

	/**
	 * Unlocks and replays the OK press, so autoplay takes the same path as a human OK.
	 */
	public void performTick2() {
		Session.lock = false;
		onClick(RikkenTableView.pbOK);
	}

	/**
	 * Play goes on while any pieking player still has at most one trick; it ends once all piekers
	 * have more, or all 13 tricks are played.
	 */
	public boolean isPiekEnd() {
		if (numStrikes == 13)
			return true;
		for (int i=0; i<4; i++)
			if (pieking[i] && players[i].score <= 1)
				return false;
		return true;
	}

	public void getScore() {
		int n;
		int t;
		boolean leaderwins;

		// pay[i][j] collects what seat i owes seat j. Each player's played count grows, and the
		// deal passes to the next seat before scoring.
		pay = new int[4][4];
		for (int i=0; i<4; i++)
			players[i].played++;
		dealer = (dealer+1) % 4;

		// n is the base payment and t the leader side's trick target. Types without a case,
		// including Rik, Rik beter and Troela, use 10 and 8.
		switch (type) {
		case PIEK:
			doPiek();
			doPay();
			return;
		case MISERE:
			t = 0;
			n = 30;
			break;
		case OPEN_PIEK:
		case OPEN_PIEK_MEP:
			if (type == OPEN_PIEK_MEP)
				n = 55;
			else
				n = 40;
			t = 1;
			break;
		case OPEN_MISERE:
		case OPEN_MISERE_MEP:
			if (type == OPEN_MISERE_MEP)
				n = 65;
			else
				n = 50;
			t = 0;
			break;
		case ELF_ALLEEN:
			n = 40;
			t = 11;
			break;
		case TWAALF_ALLEEN:
			n = 60;
			t = 12;
			break;
		case DERTIEN_ALLEEN:
			n = 70;
			t = 13;
			break;
		case SCHOPPEN_MIE:
			doMie();
			doPay();
			return;
		case NEGEN_ALLEEN:
			n = 20;
			t = 9;
			break;
		case ACHT_ALLEEN:
			n = 10;
			t = 8;
			break;
		case TIEN_ALLEEN:
			n = 30;
			t = 10;
			break;
		default:
			n = 10;
			t = 8;
			break;
		}
		int score = players[leader].score+(partner < 0 ? 0 : players[partner].score);
		int other[] = new int[3];
		int count = 0;
		// For team games, other holds the partner first and then the two opponents; in solo games
		// it holds the three opponents.
		if (type == TROELA || type == RIK || type == BETERE_RIK) {
			other[0] = partner;
			count++;
		}
		for (int i=0; i<4; i++)
			if (i != leader && i != partner)
				other[count++] = i;
		// Misere and the open games must hit t exactly, and the payment is n whether the leader
		// wins or loses.
		if (type == MISERE || type == OPEN_PIEK || type == OPEN_MISERE || type == OPEN_PIEK_MEP || type == OPEN_MISERE_MEP) {
			if (score == t) {
				leaderwins = true;
				score = n;
				if (Main.opt_cbSound.isChecked()) {
					if (id == leader)
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
				}
			} else {
				score = n;
				leaderwins = false;
				if (Main.opt_cbSound.isChecked()) {
					if (id == leader)
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
				}
			}
		} else if (type == TROELA || type == RIK || type == BETERE_RIK) {
			// Team games pay n plus 5 per trick off target, e.g. 6 tricks against 8 gives
			// 10+2*5=20; taking all 13 pays 70.
			score -= t;
			if (score < 0) {
				leaderwins = false;
				score = n-score*5;
				if (Main.opt_cbSound.isChecked()) {
					if (id == other[1] || id == other[2])
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
				}
			} else {
				leaderwins = true;
				if (score+t == 13) {
					score = 70;
					if ((id == leader || id == partner) && Main.isOnline()) {
						String msg = id+",9,Triumfalderaa!";
						Main.session.sendChat(msg);
						Main.chatList.doChat(msg, true);
					}
				} else
					score = n+score*5;
				if (Main.opt_cbSound.isChecked()) {
					if (id == leader || id == partner)
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
				}
			}
		} else { // OM..
			// Solo games use the same rule, e.g. Negen alleen with 7 tricks gives 20+2*5=30 to
			// each opponent.
			score -= t;
			if (score < 0) {
				leaderwins = false;
				score = n-score*5;
				if (Main.opt_cbSound.isChecked()) {
					if (id == leader)
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
				}
			} else {
				leaderwins = true;
				score = n+score*5;
				if (Main.opt_cbSound.isChecked()) {
					if (id == leader)
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					else
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
				}
			}
		}
		
		// A solo leader settles with every opponent. In team games the sides pair off: other[1]
		// with the leader and other[2] with the partner.
		if (type != TROELA && type != RIK && type != BETERE_RIK) {
			if (leaderwins) {
				players[leader].won++;
				pay[other[0]][leader] += score;
				pay[other[1]][leader] += score;
				pay[other[2]][leader] += score;
			} else {
				players[other[0]].won++;
				players[other[1]].won++;
				players[other[2]].won++;
				pay[leader][other[0]] += score;
				pay[leader][other[1]] += score;
				pay[leader][other[2]] += score;
			}
		} else {
			if (leaderwins) {
				players[leader].won++;
				players[partner].won++;
				pay[other[1]][leader] += score;
				pay[other[2]][partner] += score;
			} else {
				players[other[1]].won++;
				players[other[2]].won++;
				pay[leader][other[1]] += score;
				pay[partner][other[2]] += score;
			}
		}
		RikkenTable.status.setText("Het spel is afgelopen, "+players[leader].name+(partner < 0 ? "" : " (en "+players[partner].name+")")+
				(leaderwins ? " wint -\n " : " verliest -\n ")+players[dealer].name+" gaat delen..");
		doPay();
	}

	/**
	 * Each pieking player with exactly one trick gets 20 from each of the three others and
	 * otherwise pays 20 to each. When no pieker succeeds, the non-pieking players count a win.
	 */
	public void doPiek() {
		int n = 0;
		for (int i=0; i<4; i++)
			if (pieking[i]) {
				if (players[i].score == 1) {
					if (id == i && Main.opt_cbSound.isChecked())
						Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
					players[i].won++;
					for (int j=0; j<4; j++)
						if (j != i)
							pay[j][i] += 20;
					n++;
				} else {
					if (id == i && Main.opt_cbSound.isChecked())
						Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
					for (int j=0; j<4; j++)
						if (j != i)
							pay[i][j] += 20;
				}
			}
		if (n == 0) {
			for (int i=0; i<4; i++) {
				if (!pieking[i])
					players[i].won++;
			}
		}
		RikkenTable.status.setText("Het spel is afgelopen -\n"+players[dealer].name+" gaat delen..");
	}
	
	/**
	 * The losers are the seat that took the queen of spades trick and the seat that took the last
	 * trick. One seat holding both pays 15 to each of the three others; otherwise each loser pays
	 * 15 to one of the two remaining seats.
	 */
	public void doMie() {
		int[] other = new int[3];
		
		int n = 0;
		for (int i=0; i<4; i++) {
			if (i != mieStrike && i != mieLast)
				other[n++] = i;
		}
		players[other[0]].won++;
		players[other[1]].won++;
		String str;
		if (mieStrike == mieLast) {
			str = players[mieStrike].name+" verliest";
			players[other[2]].won++;
			pay[mieStrike][other[0]] += 15;
			pay[mieStrike][other[1]] += 15;
			pay[mieStrike][other[2]] += 15;
		} else {
			str = players[mieStrike].name+" en "+players[mieLast].name+" verliezen";
			pay[mieStrike][other[0]] += 15;
			pay[mieLast][other[1]] += 15;
		}
		RikkenTable.status.setText("Het spel is afgelopen, "+str+" -\n"+players[dealer].name+" gaat delen..");
	}
	
	/**
	 * Nets each pair of seats so only the positive difference is paid, e.g. pay[0][1]=20 and
	 * pay[1][0]=15 give one line where seat 0 pays 5 cents. Money is kept in cents.
	 */
	public void doPay() {
		try { RikkenTable.dealer.addCardsLeft();
		} catch (Exception e) { Main.closeOnUnidentifiedException(); }

		payText = "";
		int n = 0;
		for (int i=0; i<maxPlayers; i++)
			for (int j=0; j<maxPlayers; j++) {
				int t = pay[i][j]-pay[j][i];
				if (t > 0) {
					if (n > 0)
						payText += '\n';
					payText += players[i].name+" betaalt "+players[j].name+" "+t+" cent";
					players[i].money -= t;
					players[j].money += t;
					n++;
				}
			}
		setScore(false);
		sendScores(true);
		payTxtView.setText(payText);
		pd_pbOK.setText("OK");
		if (Main.isOnline())
			pd_pbOK.setEnabled(false);
		pd_pbStop.setEnabled(false);
		Session.lock = false;
		Main.act.showDlg(4);
	}

	/**
	 * Sends each seat as played,won,money,score,misc; followed by the dealer; hideScore sends -1
	 * in place of the tricks.
	 */
	public void sendScores(boolean hideScore) {
		String str = "";
		for (int i=0; i<maxPlayers; i++) {
			str += players[i].played+","+players[i].won+","+players[i].money+","+(hideScore ? -1 : players[i].score)+","+players[i].misc+";";
		}
		str += dealer+";";
		Main.session.sendScores(str);
	}

	/**
	 * Fills two tables: set 0 shows this session's figures for every seat, and set 1 shows totals
	 * (t fields plus session) for non-emulated seats only. reset zeroes both.
	 */
	public void setScore(boolean reset) {
		for (int i=0; i<maxPlayers; i++) {
			if (players[i] != null)
				Main.tv[0][getPos(i)][0].setText(players[i].name);
			else {
				for (int j=0; j<5; j++)
					Main.tv[0][getPos(i)][j].setText("");
			}
		}
		for (int i=0; i<maxPlayers; i++) {
			if (players[i] == null || players[i].emulated) {
				for (int j=0; j<5; j++)
					Main.tv[1][getPos(i)][j].setText("");
			} else
				Main.tv[1][getPos(i)][0].setText(players[i].name);
		}
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		DecimalFormat df1 = new DecimalFormat("#,##0.00", dfs);
		DecimalFormat df2 = new DecimalFormat("#,##0", dfs);
		for (int i=0; i<maxPlayers; i++) {
			Player player = players[i];
			if (player != null) {
				int pos = getPos(i);
				if (reset) {
					player.tPlayed = 0;
					player.played = 0;
					player.tWon = 0;
					player.won = 0;
					player.tMoney = 0;
					player.money = 0;
				}
				Main.tv[0][pos][1].setText(String.valueOf(player.played));
				Main.tv[0][pos][2].setText(String.valueOf(player.won));
				Main.tv[0][pos][3].setText(df1.format((double)player.money/100));
				// Column 4 is wins per thousand games, e.g. 3 won of 8 played shows 375.
				Main.tv[0][pos][4].setText(player.played > 0 ? df2.format((double)player.won*1000/player.played) : "n/a");
				if (!player.emulated) {
					int t1 = player.tPlayed+player.played;
					int t2 = player.tWon+player.won;
					int t3 = player.tMoney+player.money;
					Main.tv[1][pos][1].setText(String.valueOf(t1));
					Main.tv[1][pos][2].setText(String.valueOf(t2));
					Main.tv[1][pos][3].setText(df1.format((double)t3/100));
					Main.tv[1][pos][4].setText(t1 > 0 ? df2.format((double)t2*1000/t1) : "n/a");
					// In solitaire mode the totals are kept in preferences.
					if (Main.isSolitaire()) {
						SharedPreferences.Editor ed = Main.pref.edit();
						ed.putInt("RikkenPlayed", t1);
						ed.putInt("RikkenWon", t2);
						ed.putInt("RikkenMoney", t3);
						ed.apply();
					}
				}
			}
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		players = new RikkenPlayer[4];
	}
}
