/*
 * Runs a Toepen card table: it builds a 32-card deck, seats the local player and emulated players
 * (or joins an online session), and turns comma-separated session messages into calls on the
 * shared ToepenGame, ToepenDealer and views. The static game, dealer, status and tableView are
 * shared by all methods, and status and tableView are used without null checks, so they must be
 * assigned before init or any message handler runs. doPlayer seats players, doHand deals and
 * starts a round, doPlay chooses the next dealer, doReplace swaps real and emulated players, and
 * doLeft resets the table and joins again.
 */
package cards.cgame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ToepenTable extends Table
{
	public static ToepenGame game;
	public static ToepenDealer dealer;
	public static TextView status;
	public static ToepenTableView tableView;

	public ToepenTable()
	{
		game = new ToepenGame();
		// Default only; init and doLeft read the actual player count from the option radio
		// buttons.
		Game.maxPlayers = 4;
		// Cards
		deck = new CardView[32];
		// Each suit s gets eight cards: slots s*8..s*8+3 take the second CardView argument
		// s*13+9..s*13+12, and slots s*8+4..s*8+7 take s*13+5..s*13+8. For s=1, c=0 that gives
		// deck[8]=22 and deck[12]=18.
		for (int s = 0; s < 4; s++)
			for (int c = 0; c < 4; c++)
			{
				deck[s * 8 + c] = new CardView(Main.act, s * 8 + c, s * 13 + c + 9);
				deck[s * 8 + c + 4] = new CardView(Main.act, s * 8 + c + 4, s * 13 + c + 5);
			}
		title = Main.gts + " " + Main.sts;
	}

	public void init()
	{
		TableView.draw = new CardView[4];
		// If neither the 3- nor the 4-player option is checked, the table is set for 5 players.
		if (Main.opt_rb3.isChecked())
			Game.maxPlayers = 3;
		else if (Main.opt_rb4.isChecked())
			Game.maxPlayers = 4;
		else
			Game.maxPlayers = 5;
		tableView.requestLayout();
		if (!Main.isOnline())
		{
			// Offline seat numbers start at t = maxPlayers, so doPlayer marks them emulated and
			// maps them to seats by modulo: with 4 players, numbers 4,5,6,7 become seats 0,1,2,3.
			// Only the solitaire local player uses 0 and so stays real. The largest number, 9 with
			// 5 players, still fits the one-digit parse in doPlayer.
			int t = Game.maxPlayers;
			// Me/myself
			if (Main.isSolitaire())
				// solitaire
				doPlayer("0," + Main.etUser.getText() + "," + emulator.suffix[0] + ",0,0,0," +
						Main.pref.getInt("ToepenPlayed", 0) + "," + Main.pref.getInt("ToepenWon", 0) + "," +
						Main.pref.getInt("ToepenMoney", 0) + ",-1,0," + (Main.opt_cbWash.isChecked() ? "1" : "0"));
			else
				doPlayer(t + "," +
						emulator.alt[emulator.suffixX[0]][0] + "," + emulator.suffix[0] + ",0,0,0,0,0,0,-1,0,"
						+ (Main.opt_cbWash.isChecked() ? "1" : "0"));
			// Three emulators
			doPlayer((t + 1) + "," +
					emulator.alt[emulator.suffixX[1]][1] + "," + emulator.suffix[1] + ",0,0,0,0,0,0,-1,0,0");
			doPlayer((t + 2) + "," +
					emulator.alt[emulator.suffixX[2]][2] + "," + emulator.suffix[2] + ",0,0,0,0,0,0,-1,0,0");
			// Four emulators
			if (Game.maxPlayers > 3)
				doPlayer((t + 3) + "," +
						emulator.alt[emulator.suffixX[3]][3] + "," + emulator.suffix[3] + ",0,0,0,0,0,0,-1,0,0");
			// Five emulators
			if (Game.maxPlayers > 4)
				doPlayer((t + 4) + "," +
						emulator.alt[emulator.suffixX[4]][4] + "," + emulator.suffix[4] + ",0,0,0,0,0,0,-1,0,0");
		}
		else
		{
			Main.session.join(Game.maxPlayers + ",#;" + emulator.toString() + (Main.opt_cbWash.isChecked() ? "1" :
					"0"));
			Main.status.setText(Main.gts + " sessie is aktief..");
		}
	}

	@Override
	public void doDraw(String data)
	{
		// The message has the form "p,value": one digit for the player, then the rest after the
		// separator, so "2,17" gives doDraw(2, 17, false).
		game.doDraw(Integer.parseInt(data.substring(0, 1)), Integer.parseInt(data.substring(2)), false);
	}

	@Override
	public void doHand(String data)
	{
		// This emulator call runs before the leaving check, so it runs for every hand message.
		emulator.doFunction(0, 0);
		// The deal is skipped while leaving or before a session game exists; in that case only the
		// session lock is released.
		if (!Main.leaving && Session.game >= 1)
		{
			Game.drawTime = System.currentTimeMillis();
			game.removeCards();
			TableView.strikeView.reset();
			Player.selectedCard = null;
			TableView.draw = new CardView[Game.maxPlayers];
			hand = dealer.getHand(data);
			// The hand holds four cards per player in a row, with player p at p*4..p*4+3. Only the
			// local player's four cards are sorted.
			Dealer.bubbleSort(hand, Game.id * 4, 4);
			for (int p = 0; p < Game.maxPlayers; p++)
			{
				int pos = Game.getPos(p);
				// Each card is inserted at the index of the player's pb view, and index++ keeps
				// the four cards in deal order just ahead of that view.
				int index = tableView.indexOfChild(TableView.pb[pos]);
				for (int i = 0; i < 4; i++)
				{
					CardView card = deck[hand[p * 4 + i]];
					card.setEnabled(false);
					card.facedown = true;
					// Portrait seats depend on table size: seat 0 only with 3 players, seats 0, 2
					// and 3 with 5, and seats 0 and 2 otherwise.
					switch (Game.maxPlayers)
					{
					case 3:
						card.setPortrait(pos == 0);
						break;
					case 5:
						card.setPortrait(pos == 0 || pos == 2 || pos == 3);
						break;
					default:
						card.setPortrait(pos == 0 || pos == 2);
					}
					card.setSelected(false);
					ToepenGame.players[p].addCard(card);
					try
					{
						tableView.addView(card, index++);
					}
					catch (Exception e)
					{
						Main.closeOnUnidentifiedException();
					}
				}
			}
			// Game.ended decides between continuing with a new round and starting a new game.
			if (!Game.ended)
				game.initRound();
			else
				game.start();
		}
		else
			Session.lock = false;
	}

	@Override
	public void doKnock(String data)
	{
		// Same "p,value" layout as doDraw.
		game.doKnock(Integer.parseInt(data.substring(0, 1)), Integer.parseInt(data.substring(2)), false);
	}

	@Override
	public void doPlay(String data)
	{
		int d = Integer.parseInt(data);
		// A dealer number outside 0..maxPlayers-1 leaves the current dealer unchanged.
		if (d < Game.maxPlayers)
			Game.dealer = d;
		// Stop bouncing when more than two real players are left
		if (Game.numPlayers - Game.numEmulated > 2)
			ToepenGame.players[Game.id].bounce = -1;
		// While a pay dialog is pending, the local dealer only relabels OK to "Delen" and returns
		// without triggering the emulator's HAND, so the deal waits for that button.
		if (Main.dlgFrag4 != null || Main.pendingPayDialog)
		{
			if (Main.isOnline() && ToepenGame.players[Game.id].name.startsWith("$"))
				Game.pd_pbStop.setEnabled(true);
			Game.pd_pbOK.setEnabled(true);
			if (Game.id == Game.dealer)
			{
				Game.pd_pbOK.setText("Delen");
				// Unlock
				Session.lock = false;
				return;
			}
		}
		// next round
		if (Game.id != Game.dealer && status.getText().length() == 0)
			Main.handle(12, ToepenGame.players[Game.dealer].name + " gaat delen..");
		emulator.doFunction(Emulator.HAND, Game.dealer);
	}

	@Override
	public void doPlayer(String data)
	{
		String name = null;
		String alt = null;
		String played = null;
		String won = null;
		String money = null;
		String tPlayed = null;
		String tWon = null;
		String tMoney = null;
		String score = null;
		String misc = null;
		String wash = null;
		ToepenPlayer player = null;

		if (dealer == null)
			dealer = new ToepenDealer();
		// '?' seats the local player at 0 while a round runs elsewhere and shows a progress dialog
		// with max 4 and a leave button; '#' sends the user to game selection. Both return before
		// any player record is parsed.
		if (data.charAt(0) == '?' || data.charAt(0) == '#')
		{
			Game.id = 0;
			tableView.setName(0, data.substring(2));
			if (data.charAt(0) == '?')
			{
				status.setText("Je doet mee als de lopende spelronde is beeindigd..");
				pd = new ProgressDialog(Main.act);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("Voortgang spelronde..");
				pd.setCancelable(false);
				pd.setMax(4);
				pd.setButton(DialogInterface.BUTTON_POSITIVE, "Weggaan", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						Main.leaving = true;
						Main.session.doCommand2("LEAVE 0");
						status.setText("Bezig het spel te verlaten..");
					}
				});
				pd.show();
			}
			else
			{
				status.setText("Kies een spel.. (Menu/Spelkeuze)");
				Main.vwMan.setView(ViewManager.SELECT);
				Main.vwMan.setTitle(ViewManager.SELECT, SelectAdapter.title);
			}
			return;
		}
		// A record reads p,name,alt,played,won,money,tPlayed,tWon,tMoney,score,misc[,wash]; a
		// leading '-' instead removes the seat given by the following digit.
		if (data.charAt(0) != '-')
		{
			int p = Integer.parseInt(data.substring(0, 1));
			data = data.substring(2);
			StringTokenizer tok = new StringTokenizer(data, ",");
			try
			{
				name = tok.nextToken();
				alt = tok.nextToken();
				played = tok.nextToken();
				won = tok.nextToken();
				money = tok.nextToken();
				tPlayed = tok.nextToken();
				tWon = tok.nextToken();
				tMoney = tok.nextToken();
				score = tok.nextToken();
				misc = tok.nextToken();
				// Online without Session.wash the wash token is not read and counts as "0".
				wash = Main.isOnline() && !Session.wash ? "0" : tok.nextToken();
			}
			catch (NoSuchElementException ignored)
			{
			}
			// Numbers from maxPlayers upward mark an emulated player, and the seat is p modulo
			// maxPlayers.
			boolean emulate = p > Game.maxPlayers - 1;
			player = new ToepenPlayer(name, emulate);
			int i = p % Game.maxPlayers;
			// Set emulator
			emulator.suffixX[i] = 0;
			// Finds the emulator row whose column 5 equals alt and loads its implementation class
			// only when the seat's current suffix differs. If no row matches, suffixX stays 0 and
			// the next line falls back to row 0's suffix.
			for (int l = 0; l < emulator.alt.length; l++)
			{
				if (alt.equals(emulator.alt[l][5]))
				{
					if (!alt.equals(emulator.suffix[i]))
					{
						Class clazz = emulator.loadImpl("cards.cgame.ToepenEmulatorImpl" + alt);
						ToepenGame.emulator.emulators[l] = ToepenGame.emulator.createImpl(clazz);
						emulator.suffix[i] = alt;
					}
					emulator.suffixX[i] = l;
					break;
				}
			}
			emulator.suffix[i] = emulator.alt[emulator.suffixX[i]][5];
			// The first record read while no players are counted becomes the local seat, and a
			// bounce value of 9 is replaced by that seat index.
			if (Game.numPlayers == 0)
			{
				Game.id = i;
				player.bounce = bounce == 9 ? i : bounce;
			}
			player.played = Integer.parseInt(played);
			player.won = Integer.parseInt(won);
			player.money = Integer.parseInt(money);
			player.tPlayed = Integer.parseInt(tPlayed);
			player.tWon = Integer.parseInt(tWon);
			player.tMoney = Integer.parseInt(tMoney);
			player.score = Integer.parseInt(score);
			player.misc = Integer.parseInt(misc);
			player.wash = wash.equals("1");
			if (Main.isOnline() && !Session.wash)
				player.wash = false;
			game.addPlayer(i, player);
			tableView.setName(i, player.name);
			tableView.setScore(i, player.score, Color.BLACK);
		}
		else
		{
			int p = Integer.parseInt(data.substring(1, 2));
			game.removePlayer(p);
			tableView.setName(p, "");
		}
		game.setScore(false);
		// emulator.id becomes the lowest seat held by a real player.
		for (int l = 0; l < Game.maxPlayers; l++)
		{
			if (ToepenGame.players[l] != null && !ToepenGame.players[l].emulated)
			{
				emulator.id = l;
				break;
			}
		}
		// While seats are open, only the lowest real seat gets "Start"; others get "Praatje". With
		// 4 seats and 1 player the text reads "Ik wacht nog op 3 spelers..".
		if (Game.numPlayers < Game.maxPlayers)
		{
			Main.startChat = (Game.id == emulator.id ? "Start" : "Praatje");
			Main.enableStartChat = true;
			if (Main.miStartChat != null)
			{
				Main.miStartChat.setTitle(Main.startChat);
				Main.miStartChat.setEnabled(true);
			}
			String more = "Ik wacht nog op " + (Game.maxPlayers - Game.numPlayers) + " speler" +
					(Game.maxPlayers - Game.numPlayers > 1 ? "s.." : "..");
			if (Main.startChat.equals("Start"))
			{
				if ((Main.isOnline() && Main.cug.length() == 0) || Game.numPlayers > 1)
					more += "\n..of kies Menu/Start om te beginnen..";
				else
				{
					// Disable the starting of a solo game
					Main.enableStartChat = false;
					if (Main.miStartChat != null)
						Main.miStartChat.setEnabled(false);
				}
			}
			status.setText(more);
		}
		else
		{
			status.setText("");
			if (Main.isOnline())
			{
				Main.startChat = "Praatje";
				Main.enableStartChat = true;
				if (Main.miStartChat != null)
				{
					Main.miStartChat.setTitle(Main.startChat);
					Main.miStartChat.setEnabled(true);
				}
			}
			// player is the record just parsed. Copying passes needs every seat filled, which the
			// full-table branch provides.
			if (player.score >= 0)
			{
				Game.played++;
				Game.ended = false;
				for (int l = 0; l < Game.maxPlayers; l++)
					game.passes[l] = ToepenGame.players[l].misc;
			}
			if (pd != null)
				pd.dismiss();
		}
	}

	@Override
	public void doReplace(String data)
	{
		String name = null;
		String tPlayed = null;
		String tWon = null;
		String tMoney = null;
		String wash = null;

		// Record p,name,tPlayed,tWon,tMoney[,wash]; p of maxPlayers or more hands the seat to an
		// emulator, and a lower p hands it back to a real player.
		int p = Integer.parseInt(data.substring(0, 1));
		data = data.substring(2);
		StringTokenizer tok = new StringTokenizer(data, ",");
		try
		{
			name = tok.nextToken();
			tPlayed = tok.nextToken();
			tWon = tok.nextToken();
			tMoney = tok.nextToken();
			wash = Session.wash ? tok.nextToken() : "0";
		}
		catch (NoSuchElementException ignored)
		{
		}
		int i = p % Game.maxPlayers;
		ToepenPlayer player = ToepenGame.players[i];
		if (p > Game.maxPlayers - 1)
		{
			player.emulated = true;
			Game.numEmulated++;
			player.name = name;
			// If 2 real players left, start bouncing
			player.bounce = -1;
			// With exactly two real players left, the local player bounces to itself; if the seat
			// taken over was the bounce target, bouncing stops.
			if (Game.numPlayers - Game.numEmulated == 2)
				ToepenGame.players[Game.id].bounce = Game.id;
			else if (i == ToepenGame.players[Game.id].bounce)
				// Reset bounce
				ToepenGame.players[Game.id].bounce = -1;
		}
		else
		{
			player.emulated = false;
			Game.numEmulated--;
			player.name = name;
			// If >2 real players left, reset bounce
			if (Game.numPlayers - Game.numEmulated > 2 || ToepenGame.players[Game.id].bounce == Game.id)
				ToepenGame.players[Game.id].bounce = -1;
		}
		// Session counters restart for the new occupant, while the totals come from the record.
		player.played = 0;
		player.won = 0;
		player.money = 0;
		player.tPlayed = Integer.parseInt(tPlayed);
		player.tWon = Integer.parseInt(tWon);
		player.tMoney = Integer.parseInt(tMoney);
		player.wash = wash.equals("1");
		tableView.setName(i, player.name);
		game.setScore(false);
		for (int l = 0; l < Game.maxPlayers; l++)
		{
			if (ToepenGame.players[l] != null && !ToepenGame.players[l].emulated)
			{
				emulator.id = l;
				break;
			}
		}
		// If player is an emulator
		if (player.emulated)
		{
			// A new emulator answers a pending wash (washStat 3) that its seat has not confirmed;
			// otherwise it resumes any pending emulator function.
			if (ToepenGame.washStat == 3 && !game.okRecvd[i])
				// Let the emulator answer the pending wash
				emulator.doFunction(ToepenEmulator.WASH_OK, i);
			else if (emulator.function > 0 && emulator.player >= 0)
				emulator.doFunction(emulator.function, emulator.player);
		}
	}

	public void doWash(String data)
	{
		// Layout "p,x,rest" with one-digit first and second fields, so "1,2,30" gives doWash(1, 2,
		// 30, false).
		game.doWash(Integer.parseInt(data.substring(0, 1)), Integer.parseInt(data.substring(2, 3)),
				Integer.parseInt(data.substring(4)), false);
	}

	@Override
	public void doLeft()
	{
		reset();
		Game.numPlayers = 0;
		Main.opt_cbWash.setEnabled(false);
		Main.chatList.doChat(">== Spel #" + Session.game + " beeindigd ==<\n", false);
		// -1 marks that no session game is active, which makes doHand skip dealing.
		Session.game = -1;
		if (Main.opt_rb3.isChecked())
			Game.maxPlayers = 3;
		else if (Main.opt_rb4.isChecked())
			Game.maxPlayers = 4;
		else
			Game.maxPlayers = 5;
		tableView.init();
		tableView.requestLayout();
		// Clears every seat's emulator choice before joining again with the "*" request.
		for (int i = 0; i < Game.maxPlayers; i++)
			emulator.suffixX[i] = 0;
		Main.leaving = false;
		Main.session.join(Game.maxPlayers + ",*;" + Table.emulator.toString() +
				(Main.opt_cbWash.isChecked() ? "1" : "0"));
	}

	public void reset()
	{
		game.reset();
		dealer = new ToepenDealer();
		// Resets one pb view per seat, so TableView.pb needs at least maxPlayers entries.
		for (int i = 0; i < Game.maxPlayers; i++)
			TableView.pb[i].reset();
		tableView.resetLastStrike();
		ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
		ToepenTableView.pbDown.setVisibility(View.INVISIBLE);
		ToepenTableView.pbUp.setVisibility(View.INVISIBLE);
		TableView.draw = new CardView[Game.maxPlayers];
		title = Main.gts + " " + Main.sts;
	}
}
