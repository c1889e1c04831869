/*
 * Runs a four-seat trick-taking game with trumps on an Android table. In initRound the seat after
 * the dealer picks a trump, either through the color selector or the emulator. doTrump then lays
 * out the hands, and doDraw plays cards one at a time until getStrike closes each four-card trick.
 * performTick clears a finished trick and either opens the next one or settles the round with
 * getScore. State sits in static fields read by the table view and emulator, so a new instance
 * replaces the players array and emulator for every user of those fields.
 */
package cards.cgame;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cards.util.Timer;
import cards.util.TimerEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * One instance is the click, focus and key listener for the OK button, color selector, table view
 * and the pay dialog buttons.
 */
public class TroevenGame extends Game implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	/**
	 * Indexed by seat 0..3; a null slot is an empty seat.
	 */
	public static TroevenPlayer[] players;
	/**
	 * trump is a suit index (card.id / 8) and stays -1 until chosen; partner always sits opposite
	 * the leader.
	 */
	public static int trump, leader, partner;
	/**
	 * The card currently winning the trick in progress.
	 */
	public static CardView cHigh;
	/**
	 * Team 1 is the leader and partner, team 2 the other two seats; getStrike rebuilds these from
	 * per-player counters after every trick.
	 */
	public static int t1Points, t2Points, t1Strikes, t2Strikes;
	/**
	 * wasDraw marks a tied round, so the next decided round costs the losers one extra point.
	 */
	public static boolean eight, wasDraw;
	/**
	 * points holds the card points of the current trick; winner is the seat taking it, and after
	 * getScore a seat of the winning pair.
	 */
	public int points, winner;

	public static TroevenEmulator emulator;

	public TroevenGame() {
		players = new TroevenPlayer[4];
		// Table.emulator and emulator are the same object, so doDraw's Table.emulator.setDraw
		// updates the emulator that chooses moves.
		Table.emulator = emulator = new TroevenEmulator();
		ended = true;
		eight = false;
		wasDraw = false;
	}

	@Override
	public void onClick(View v) {
		// Input is ignored while leaving or when no session game is active.
		if (Main.leaving || Session.game < 1)
			return;
		if (v == TroevenTableView.pbOK) {
			// With the selector shown, OK confirms the trump; otherwise it acknowledges the
			// early-finish message from nextDraw.
			if (TroevenTableView.cs.isShown()) {
				trump = TroevenTableView.cs.getColor();
				// A negative color means the question mark set in initRound is still selected, so
				// focus returns to the selector.
				if (trump >= 0) {
					TroevenTableView.cs.setVisibility(View.INVISIBLE);
					TroevenTableView.pbOK.setVisibility(View.INVISIBLE);
					TroevenTable.tableView.requestFocus();
					doTrump(trump, true);
				} else {
					TroevenTableView.cs.requestFocus();
					if (Main.TV)
						TroevenTableView.cs.startAnimation(Main.animation);
				}
			} else {
				// getScore must run before performTick, because performTick reads numStrikes == 8
				// (forced by nextDraw) to settle the round.
				Session.lock = true;
				TroevenTableView.pbOK.setVisibility(View.INVISIBLE);
				TroevenTable.tableView.resetLastStrike();
				getScore();
				TroevenTable.tableView.requestFocus();
				performTick();
			}
		} else if (v == pd_pbOK) {
			Main.dlgFrag4.dismiss();
			Main.dlgFrag4 = null;
			// The dialog buttons only act when every seat is filled.
			if (numPlayers != maxPlayers)
				return;
			// When offline, or when the button reads "Delen", this device deals the next hand
			// through the emulator.
			if (Main.isOnline() == false || pd_pbOK.getText().equals("Delen"))
				emulator.doFunction(Emulator.HAND, dealer);
			if (players[id] != null && players[id].name.startsWith("$"))
				players[id].show();
			Main.handle(80, null);
		} else if (v == pd_pbStop) {
			Main.dlgFrag4.dismiss();
			Main.dlgFrag4 = null;
			if (numPlayers != maxPlayers)
				return;
			Main.leaving = true;
			Main.session.doCommand2("LEAVE 1");
			Main.handle(12, "Bezig het spel te verlaten..");
		} else if (v == score_pbReset)
			setScore(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == TroevenTableView.pbOK)
			TroevenTableView.pbOK.setBackgroundColor(hasFocus ? Color.GRAY : Color.DKGRAY);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves center and back to default handling; every other key is consumed
		// by the true at the end.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		if (v == TroevenTable.tableView) {
			if (Main.chatAlert.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				Main.chatAlert.requestFocus();
				Main.chatAlert.startAnimation(Main.animation);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && !Main.isAutoPlay() && TableView.strikeView.lastStrike != null && numStrikes > 0) { // show last strike
				if (TableView.strikeView.showing == false) {
					TableView.strikeView.showing = true;
					TroevenTable.tableView.addView(TableView.strikeView);
					// Showing returns at once; the hide branch falls through to the final return.
					return true;
				} else
					TroevenTable.tableView.removeStrikeView();
			}
		} else if (v == TroevenTableView.pbOK && TroevenTableView.cs.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			TroevenTableView.cs.requestFocus();
			TroevenTableView.cs.startAnimation(Main.animation);
		}
		return true;
	}

	/**
	 * Adding to an occupied slot counts that seat twice; numEmulated tracks seats played by the
	 * emulator.
	 */
	public void addPlayer(int p, TroevenPlayer player) {
		players[p] = player;
		numPlayers++;
		if (player.emulated == true)
			numEmulated++;
	}

	/**
	 * The seat must be occupied, since its emulated flag is read before the slot is cleared.
	 */
	public void removePlayer(int p) {
		if (players[p].emulated == true)
			numEmulated--;
		players[p] = null;
		numPlayers--;
	}

	@Override
	public void removeCards() {
		for (int i = 0; i < 4; i++) {
			TroevenPlayer player = players[i];
			if (player == null)
				continue;
			player.removeCards();
		}
	}

	@Override
	public void start() { // Called whenever the game starts
		played++;
		setTitle();
		ended = false;
		wasDraw = false;
		// Every seat starts at 7 and counts down. Teammates' scores always change in pairs, so
		// seats id and id+1 give both teams' scores.
		for (int i = 0; i < 4; i++)
			players[i].score = 7;
		TroevenTable.tableView.setGameScore(players[id].score, players[(id + 1) % 4].score, false);
		TroevenTableView.tvScore.setVisibility(View.VISIBLE);
		emulator.setScore();
		initRound();
	}

	public void setTitle() {
		// For example, with played 3 and autoplay 10 in autoplay mode the suffix reads "[3/10]".
		String s = Main.gts + " " + Main.sts + " [" + played + (Main.isAutoPlay() ? ("/" + autoplay) : "") + "]";
		Main.vwMan.setTitle(ViewManager.TABLE, (Table.title = s));
		return;
	}

	@Override
	public void initRound() {
		// draw counts the cards already played in the current trick, 0..4.
		draw = points = t2Points = t1Points = t2Strikes = t1Strikes = 0; // Init everything
		// For example, dealer 3 gives leader 0 and partner 2.
		leader = (dealer + 1) % 4;
		partner = (leader + 2) % 4;
		first = null;
		strike = new CardView[4];
		numStrikes = 0;
		trump = -1;
		for (int i = 0; i < 4; i++) {
			// The trump-making team is drawn in white and the opponents in black.
			if (i == leader || i == partner) {
				TroevenTable.tableView.setName(i, Color.WHITE);
				TroevenTable.tableView.setScore(i, Color.WHITE);
			} else {
				TroevenTable.tableView.setName(i, Color.BLACK);
				TroevenTable.tableView.setScore(i, Color.BLACK);
			}
			players[i].points = players[i].strikes = 0;
		}
		TroevenTable.tableView.setScore(0, 0, 0);
		TroevenTable.tableView.setScore(1, 0, 0);
		cPlayer = leader;
		TroevenTable.status.setText(players[cPlayer].name + " moet troef maken..");
		// Only a local human leader gets the selector, yet the emulator TRUMP request below is
		// sent in every case.
		if (cPlayer == id && !Main.isAutoPlay()) {
			TroevenTableView.cs.setColor(ColorSelector.QMARK);
			TroevenTableView.cs.setVisibility(View.VISIBLE);
			TroevenTableView.cs.requestFocus();
			if (Main.TV) {
				Main.chatAlert.clearAnimation();
				TroevenTableView.cs.startAnimation(Main.animation);
			}
			TroevenTableView.pbOK.setVisibility(View.VISIBLE);
			TroevenTable.tableView.invalidate();
		}
		drawTime = System.currentTimeMillis();
		emulator.doFunction(TroevenEmulator.TRUMP, cPlayer);
	}

	/**
	 * send is true when the trump was chosen on this device, so it is broadcast to the session.
	 */
	public synchronized void doTrump(final int trump, boolean send) {
		emulator.doFunction(0, 0);
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		if (send)
			Main.session.sendColors(trump, 0);
		TroevenGame.trump = trump;
		TroevenTableView.ci.setColor(trump);
		TroevenTableView.ci.setVisibility(View.VISIBLE);
		drawTime = System.currentTimeMillis();
		// This seat's cards are cleared and added again in sorted order, face up, each inserted
		// just before pb[0] in the view's child order.
		players[id].removeCards();
		// Sorts the eight entries of Table.hand that start at id * 8, which form this seat's
		// slice.
		Dealer.bubbleSort(Table.hand, id * 8, 8);
		for (int i = 0; i < 8; i++) { // Set cards
			int index = TroevenTable.tableView.indexOfChild(TroevenTableView.pb[0]);
			CardView card = Table.deck[Table.hand[id * 8 + i]];
			card.setEnabled(false);
			card.facedown = false;
			card.setPortrait(true);
			players[id].addCard(card);
			TroevenTable.tableView.addView(card, index++);
		}
		try {
			// Every other seat gets four face-down cards taken from offsets 4..7 of its slice. The
			// opposite seat (pos 2) is drawn portrait and the side seats landscape.
			for (int i = 0; i < 4; i++) {
				int pos = getPos(i);
				if (pos == 0)
					continue;
				int index = TroevenTable.tableView.indexOfChild(TroevenTableView.pb[pos]);
				for (int j = 0; j < 4; j++) {
					CardView card = Table.deck[Table.hand[i * 8 + j + 4]];
					card.setEnabled(false);
					card.facedown = true;
					card.setPortrait(pos == 2);
					players[i].addCard(card);
					TroevenTable.tableView.addView(card, index++);
				}
				eight = true;
				TroevenTable.tableView.init();
			}
		} catch (Exception e) {
			Main.closeOnUnidentifiedException();
		}
		emulator.setHand(Table.hand);
		TroevenTable.status.setText(players[cPlayer].name + " moet gooien..");
		if (cPlayer == id && !Main.isAutoPlay()) {
			players[id].setEnabled(true);
			if (Main.TV) {
				players[cPlayer].focusedCard = -1;
				players[id].focusNext();
			}
		}
		emulator.doFunction(Emulator.DRAW, cPlayer);
		return;
	}

	@Override
	public synchronized void doDraw(int pPlayer, int c, boolean send) {
		emulator.doFunction(0, 0);
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		// draw is incremented before sending, so the message carries 1..4 for the card's place in
		// the trick.
		draw++;
		if (send)
			Main.session.sendDraw(draw, pPlayer, c);
		drawTime = System.currentTimeMillis();
		Table.emulator.setDraw(pPlayer, c); // Update emulator
		CardView card = Table.deck[c];
		strike[pPlayer] = card;
		TroevenTable.tableView.drawCard(getPos(pPlayer), card);
		// Rank is id % 8, and ranks 4..7 score 1..4. For example, id 14 is rank 6 and scores 3.
		// Each suit holds 10 points and the deck 40, which is why getScore uses 20 as the
		// threshold.
		points += ((card.id % 8) > 3 ? (card.id % 8) - 3 : 0);
		// The opening card becomes the high card, and this.pPlayer records the trick opener for
		// the last-trick display.
		if (first == null) { // First draw
			first = cHigh = card;
			this.pPlayer = winner = pPlayer;
		} else if ((card.id / 8 == cHigh.id / 8 && card.id % 8 > cHigh.id % 8) || (card.id / 8 == trump && cHigh.id / 8 != trump)) { // New strikeholder
			cHigh = card;
			winner = pPlayer;
		}
		if (Main.opt_cbSound.isChecked())
			Main.sp.play(Main.throwId, 1, 1, 0, 0, 1);
		// Turn passes to the next seat until all four have played.
		if (draw < 4) {
			cPlayer = (cPlayer + 1) % 4;
			nextDraw();
		} else
			getStrike();
	}

	public void nextDraw() {
		// When the emulator reports the remaining tricks cannot change the result, numStrikes is
		// forced to 8 so the OK path settles the round.
		if (emulator.doFunction(TroevenEmulator.IS_DONE, cPlayer)) {
			TroevenTable.status.setText("De resterende slagen zijn niet meer van belang -\nGezien? Dan OK..");
			numStrikes = 8;
			TroevenTableView.pbOK.setVisibility(View.VISIBLE);
			if (Main.TV) {
				Main.chatAlert.clearAnimation();
				TroevenTableView.pbOK.requestFocus();
			}
			// In autoplay timer2 presses OK after 3 seconds; otherwise the lock is released and
			// the game waits for the user.
			if (Main.isAutoPlay() && !Main.leaving) {
				timer2 = new Timer(3000, Timer.ONE_SHOT);
				timer2.addTimerListener(this);
				timer2.start();
			} else
				Session.lock = false;
			return;
		}
		TroevenTable.status.setText(players[cPlayer].name + " moet gooien..");
		if (id == cPlayer && !Main.isAutoPlay()) {
			players[cPlayer].setEnabled(true);
			if (Main.TV) {
				players[cPlayer].focusedCard = -1;
				players[cPlayer].focusNext();
			}
		} else
			TroevenTable.tableView.requestFocus();
		emulator.doFunction(Emulator.DRAW, cPlayer);
		return;
	}

	public void getStrike() {
		// The whole trick's points and one trick go to the winning seat, and the team totals are
		// recomputed from all four seats.
		players[winner].points += this.points;
		players[winner].strikes++;
		t1Points = players[leader].points + players[partner].points;
		t2Points = players[(leader + 1) % 4].points + players[(leader + 3) % 4].points;
		t1Strikes = players[leader].strikes + players[partner].strikes;
		t2Strikes = players[(leader + 1) % 4].strikes + players[(leader + 3) % 4].strikes;
		TroevenTable.tableView.setScore(leader, t1Points, t1Strikes);
		TroevenTable.tableView.setScore((leader + 1) % 4, t2Points, t2Strikes);
		numStrikes++;
		// On the eighth trick the round is scored at once, while the timer still keeps the trick
		// on screen for wStrike.
		if (numStrikes < 8)
			TroevenTable.status.setText("Slag gaat naar " + players[winner].name);
		else
			getScore();
		timer = new Timer(wStrike, Timer.ONE_SHOT); // Show strike on CardView field
		timer.addTimerListener(this);
		timer.start();
	}

	@Override
	public void timerTick(TimerEvent evt) {
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		// Trick display ends hand code 30 to Main.handle, and autoplay confirmation hands code 31.
		if (evt.getSource() == timer)
			Main.handle(30, null);
		else if (evt.getSource() == timer2)
			Main.handle(31, null);
	}

	public void performTick() {
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		drawTime = System.currentTimeMillis();
		// Played cards leave their owners' hands and become the last strike; a pPlayer of -1 falls
		// back to seat 0.
		for (int i = 0; i < this.maxPlayers; i++) {
			if (strike[i] != null)
				players[i].removeCard(strike[i]);
		}
		TroevenTable.tableView.setLastStrike(strike, pPlayer < 0 ? 0 : pPlayer);
		pPlayer = -1;
		strike = new CardView[maxPlayers];
		draw = 0;
		first = null;
		// The game ends as soon as any seat's score drops below 1.
		if (numStrikes == 8) { // The round has ended
			TroevenTable.tableView.resetLastStrike();
			TroevenTable.tableView.setGameScore(players[id].score, players[(id + 1) % 4].score, wasDraw);
			for (int i = 0; i < 4; i++) {
				if (players[i].score < 1) {
					ended = true;
					break;
				}
			}
			if (ended) { // The game has ended
				TroevenTable.status.setText("Het spel is afgelopen -\n" + players[dealer].name + " moet delen..");
				numStrikes = 0;
				doPay();
				setScore(false);
			} else {
				setScore(false);
				for (int i = 0; i < 4; i++)
					players[i].misc = wasDraw ? 1 : 0;
				sendScores(false);
				TroevenTableView.ci.setVisibility(View.INVISIBLE);
				if (!Main.isOnline())
					emulator.doFunction(Emulator.HAND, dealer);
				Session.lock = false;
				Main.handle(80, null);
			}
			return;
		}
		first = null;
		draw = 0;
		// The trick winner leads the next trick.
		cPlayer = winner;
		points = 0;
		nextDraw();
	}

	public void performTick2() {
		// The selector is hidden by now, so the simulated click takes the scoring branch of
		// onClick.
		Session.lock = false;
		if (!Main.leaving && Session.game >= 1)
			onClick(TroevenTableView.pbOK);
	}

	public void getScore() { // Update count
		// played grows for every seat in every round, ties included, and the deal moves on before
		// any message names the dealer.
		for (int i = 0; i < 4; i++)
			players[i].played++;
		dealer = (dealer + 1) % 4;
		// A tie changes no scores; a tie after a tie just keeps wasDraw true, so the bonus never
		// stacks.
		if (t1Points == t2Points) {
			TroevenTable.status.setText("Gelijkspel! -\n" + players[dealer].name + " deelt..");
			// A tie scores nothing; wasDraw stays for the next round's bonus.
			wasDraw = true;
			return;
		} else if (t1Points > 20) { // Set new score
			if (Main.opt_cbSound.isChecked()) {
				if (id == leader || id == partner)
					Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
				else
					Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
			}
			winner = leader;
			players[leader].score--;
			players[partner].score--;
			if (wasDraw) {
				players[leader].score--;
				players[partner].score--;
			}
			if (t1Strikes == 8) {
				players[leader].score--;
				players[partner].score--;
			}
		} else {
			int p1 = (leader + 1) % 4, p2 = (p1 + 2) % 4;
			if (Main.opt_cbSound.isChecked()) {
				if (id == p1 || id == p2)
					Main.sp.play(Main.alaafId, 1, 1, 0, 0, 1);
				else
					Main.sp.play(Main.bummerId, 1, 1, 0, 0, 1);
			}
			winner = p1;
			players[leader].score++;
			players[partner].score++;
			players[p1].score--;
			players[p2].score--;
			if (wasDraw) {
				players[p1].score--;
				players[p2].score--;
			}
			if (t2Strikes == 8) {
				players[p1].score--;
				players[p2].score--;
			}
		}
		wasDraw = false;
		// Scores are clamped at 0 so that doPay never sees a negative score.
		for (int i = 0; i < 4; i++) {
			if (players[i].score < 0)
				players[i].score = 0;
		}
		// won goes to the winning seat and its partner opposite.
		players[winner].won++;
		players[(winner + 2) % 4].won++;
		// A "kapot" message appears when the losing team took no tricks at all.
		if ((winner == leader && t2Strikes == 0) || (winner != leader && t1Strikes == 0)) {
			TroevenTable.status.setText(players[winner].name + "/" + players[(winner + 2) % 4].name + " spelen kapot! -\n" + players[dealer].name + " deelt..");
		} else {
			TroevenTable.status.setText("Spelronde gaat naar " + players[winner].name + "/" + players[(winner + 2) % 4].name + " -\n" + players[dealer].name + " deelt..");
		}
	}

	/**
	 * Row 0 of Main.tv holds session stats and row 1 totals, with columns name, played, won, money
	 * and won per thousand. Totals appear only for human players online.
	 */
	public void setScore() {
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < maxPlayers; i++) {
				if (players[i] != null)
					Main.tv[j][getPos(i)][0].setText(players[i].name);
				else {
					for (int k = 0; k < 5; k++)
						Main.tv[j][getPos(i)][k].setText("");
				}
			}
		}
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		DecimalFormat df = new DecimalFormat("#,##0.00", dfs), df2 = new DecimalFormat("#,##0", dfs);
		for (int i = 0; i < maxPlayers; i++) {
			Player player = players[i];
			if (player == null)
				continue;
			int pos = getPos(i);
			Main.tv[0][pos][1].setText(String.valueOf(player.played));
			Main.tv[0][pos][2].setText(String.valueOf(player.won));
			// money is kept in cents, so 1234 shows as 12.34 with the device's separators.
			Main.tv[0][pos][3].setText(df.format(player.money / 100.0));
			TextView view = Main.tv[0][pos][4];
			// The rating is won per thousand played. For example, 3 won of 4 gives 750; zero
			// played shows n/a.
			view.setText(player.played > 0 ? df2.format(player.won * 1000.0 / player.played) : "n/a");
			if (Main.isOnline() && player.emulated == false) {
				Main.tv[1][pos][1].setText(String.valueOf(player.tPlayed + player.played));
				Main.tv[1][pos][2].setText(String.valueOf(player.tWon + player.won));
				Main.tv[1][pos][3].setText(df.format((player.tMoney + player.money) / 100.0));
				Main.tv[1][pos][4].setText((player.tPlayed + player.played) > 0 ? df2.format((player.tWon + player.won) * 1000.0 / (player.tPlayed + player.played)) : "n/a");
			} else {
				Main.tv[1][pos][1].setText("-");
				Main.tv[1][pos][2].setText("-");
				Main.tv[1][pos][3].setText("-");
				Main.tv[1][pos][4].setText("-");
			}
		}
	}

	/**
	 * Unlike setScore(), totals are shown for every non-emulated player whether or not the game is
	 * online; reset zeroes both session and total counters first.
	 */
	public void setScore(boolean reset) {
		for (int i = 0; i < maxPlayers; i++) { // Name
			if (players[i] != null)
				Main.tv[0][getPos(i)][0].setText(players[i].name);
			else {
				for (int j = 0; j < 5; j++)
					Main.tv[0][getPos(i)][j].setText("");
			}
		}
		for (int i = 0; i < maxPlayers; i++) { // Name
			Player player = players[i];
			if (player != null && player.emulated == false)
				Main.tv[1][getPos(i)][0].setText(players[i].name);
			else {
				for (int j = 0; j < 5; j++)
					Main.tv[1][getPos(i)][j].setText("");
			}
		}
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		DecimalFormat df = new DecimalFormat("#,##0.00", dfs), df2 = new DecimalFormat("#,##0", dfs);
		for (int i = 0; i < maxPlayers; i++) {
			Player player = players[i];
			if (player == null)
				continue;
			int pos = getPos(i);
			if (reset == true) { // Reset
				player.tPlayed = player.played = player.tWon = player.won = player.tMoney = player.money = 0;
			}
			Main.tv[0][pos][1].setText(String.valueOf(player.played));
			Main.tv[0][pos][2].setText(String.valueOf(player.won));
			Main.tv[0][pos][3].setText(df.format(player.money / 100.0));
			Main.tv[0][pos][4].setText(player.played > 0 ? df2.format(player.won * 1000.0 / player.played) : "n/a");
			if (player.emulated == false) { // Set Total
				int p = player.tPlayed + player.played, w = player.tWon + player.won, m = player.tMoney + player.money;
				Main.tv[1][pos][1].setText(String.valueOf(p));
				Main.tv[1][pos][2].setText(String.valueOf(w));
				Main.tv[1][pos][3].setText(df.format(m / 100.0));
				Main.tv[1][pos][4].setText(p > 0 ? df2.format(w * 1000.0 / p) : "n/a");
				// In solitaire the totals are saved to preferences; apply writes them in the
				// background.
				if (Main.isSolitaire()) {
					SharedPreferences.Editor editor = Main.pref.edit();
					editor.putInt("TroevenPlayed", p);
					editor.putInt("TroevenWon", w);
					editor.putInt("TroevenMoney", m);
					editor.apply();
				}
			}
		}
	}

	public void doPay() {
		// Each seat with score left pays the next seat score * 5 cents. For example, with seats 1
		// and 3 at 3 and the others at 0, seat 1 pays seat 2 15 cents and seat 3 pays seat 0 15
		// cents.
		pay = new int[4][4];
		for (int i = 0; i < 4; i++)
			if (players[i].score > 0)
				pay[i][(i + 1) % 4] = players[i].score * 5;
		int n = 0;
		payText = "";
		// A seat only owes the seat after it, so the netted difference equals that single debt.
		for (int i = 0; i < maxPlayers; i++) {
			for (int j = 0; j < maxPlayers; j++)
				if (pay[i][j] - pay[j][i] > 0) {
					if (n > 0)
						payText += "\n";
					payText += players[i].name + " betaalt " + players[j].name + " " + (pay[i][j] - pay[j][i]) + " cent";
					players[i].money -= (pay[i][j] - pay[j][i]);
					players[j].money += (pay[i][j] - pay[j][i]);
					n++;
				}
		}
		if (n == 0)
			payText = "Niemand hoeft te betalen!";
		sendScores(true);
		payTxtView.setText(payText);
		// Online the OK button is disabled, and Stop is disabled in every case.
		pd_pbOK.setText("OK");
		if (Main.isOnline())
			pd_pbOK.setEnabled(false);
		pd_pbStop.setEnabled(false);
		Session.lock = false;
		Main.act.showDlg(4);
	}

	public void sendScores(boolean end) {
		// Builds "played,won,money,score,misc;" for each seat followed by "dealer;", with score
		// sent as -1 at game end.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < maxPlayers; i++) {
			sb.append(String.valueOf(players[i].played));
			sb.append(',');
			sb.append(String.valueOf(players[i].won));
			sb.append(',');
			sb.append(String.valueOf(players[i].money));
			sb.append(',');
			sb.append(String.valueOf(end ? -1 : players[i].score));
			sb.append(',');
			sb.append(String.valueOf(players[i].misc));
			sb.append(';');
		}
		sb.append(String.valueOf(dealer));
		sb.append(';');
		Main.session.sendScores(sb.toString());
	}

	@Override
	public void reset() {
		super.reset();
		// Seats are emptied and ended is set so that a later start begins a fresh game.
		players = new TroevenPlayer[4];
		ended = true;
	}
}
