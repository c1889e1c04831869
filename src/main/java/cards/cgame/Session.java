package cards.cgame;

import android.text.Editable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * A socket connection to the game server.
 * Runs as a thread that reads and dispatches the commands sent by the server.
 */
public class Session extends Thread {
	/**
	 * Created only when a host is given, so out stays null otherwise and doCommand then sends
	 * nothing.
	 */
	public Socket socket;
	private BufferedReader in;
	private DataOutputStream out;
	private String resp;
	private long waitTime;	
	public int recvd, sent;
	public boolean reset;
	public static int game;
	public static boolean wash, adsOn, lock;

	/** Set up the socket to the Gameserver, and get the input and output streams. */
	public Session(String host) throws IOException {
		if (host != null) {
			socket = new Socket(host, 4000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new DataOutputStream(socket.getOutputStream());
			resp = null;
		}
		// -1 means no game joined; game commands and strike-view touches need game >= 1.
		Session.game = -1;
		Session.wash = true;
		reset = true;
		Session.adsOn = true;
		Session.lock = false;
	}

	/** Read and dispatch commands from the Gameserver until the connection ends. */
	@Override
	public void run() {
		try {
			while (true) {
				String cmd = in.readLine();
				if (cmd == null) {
					throw new IOException("Verbinding met GameServer verbroken..");
				}
				// readLine strips the newline, so one is added back; this counts characters, not
				// bytes.
				recvd += cmd.length() + 1;
				// A "?" ping is answered with "!", which doCommand lets through even while
				// leaving.
				if (cmd.startsWith("?")) {
					doCommand("!");
				} else if (cmd.startsWith("LISTADD ")) {
					Main.handle(51, new SelectEntry(cmd.substring(8)));
				} else if (cmd.startsWith("LISTDEL ")) {
					if (Main.select != null) {
						Main.handle(52, Integer.parseInt(cmd.substring(8)));
					}
				} else {
					// A line no handler recognises ends the loop, which then throws so abort runs.
					if (!processResponse(cmd) && !processCommand(cmd) && !processCommand2(cmd)) {
						break;
					}
				}
			}
			throw new IOException("Fout in server communicatie!");
		} catch (IOException ie) {
			// resp holds the text of a LOGON '9' reply, so the server's own reason is reported
			// instead of the stream error.
			abort(resp != null ? resp : ie.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			abort(ex.toString());
		}
	}

	/** Handle error in server communication. */
	public void abort(String msg) {
		Main.leaving = Main.blockSelect = true;
		try {
			socket.close();
		} catch (IOException ie) {
			;
		}
		if (Table.pd != null) {
			Table.pd.dismiss();
		}
		if (Main.dlgFrag2 != null) {
			Main.dlgFrag2.dismissAllowingStateLoss();
			Main.dlgFrag2 = null;
		}
		if (Main.dlgFrag3 != null) {
			Main.dlgFrag3.dismissAllowingStateLoss();
			Main.dlgFrag3 = null;
		}
		leave();
		// With reset false no message is shown and leaving is cleared again.
		if (reset) {
			Main.handle(4, Main.newIntent? "9 " + Main.act.getString(R.string.intent_msg): msg);
		} else {
			Main.leaving = false;
		}
	}

	/** Clean up some stuff. */
	public void leave() {
		Main.pendingPayDialog = false;
		if (Main.dlgFrag4 != null) {
			Main.dlgFrag4.dismissAllowingStateLoss();
			Main.dlgFrag4 = null;
		}
		waitOnLock();
	}

	/** Wait until the lock is released. */
	public static void waitOnLock() {
		// Polls every 300 ms and returns only once other code clears lock.
		while (lock) {
			try {
				sleep(300);
			} catch (InterruptedException ie) {
				;
			}
		}
	}

	/** Process a command received from the Gameserver. */
	public boolean processResponse(String cmd) {
		if (cmd.startsWith("LOGON ")) {
			// Character 6 is the status. '9' is stored and input is shut, so readLine returns null
			// and abort reports it. Otherwise the text starts at 8, and on '0' it decides adsOn.
			if (cmd.charAt(6) == '9') {
				resp = cmd.substring(6);
				try {
					socket.shutdownInput();
				} catch (IOException ie) {
					;
				}
			} else {
				boolean error = true;
				resp = cmd.substring(8);
				if (cmd.charAt(6) == '0') {
					error = false;
					adsOn = resp.equals("ADSON");
					resp = null;
					Main.handle(2, "Logon geaccepteerd -\nhet 'Opties' scherm wordt geopend..");
					Main.handle(10, null);
				}
				if (error) {
					Main.handle(3, resp);
				}
			}
		} else if (cmd.startsWith("CUG ")) {
			// Skips "CUG " and two more characters.
			Main.handle(3, cmd.substring(6));
		} else if (cmd.startsWith("JOIN ")) {
			String msg;
			boolean error = false;
			// Layout: character 5 is the player count and the game number starts at 7. '#' or '!'
			// there means a refusal. "JOIN 4,12" joins game 12 with 4 players; game 0 means no
			// game is free.
			if (cmd.charAt(7) == '#') {
				Main.blockSelect = false;
				error = true;
				msg = "Kies een spel..";
			} else if (cmd.charAt(7) == '!') {
				error = true;
				msg = "Er is al een sessie aktief voor dit spel!";
			} else {
				game = Integer.parseInt(cmd.substring(7));
				if (game != 0) {
					Game.maxPlayers = Integer.parseInt(cmd.substring(5,6));
					Main.handle(13, null);
					msg = "Je doet mee met spel #" + game;
					Main.handle(60, new ArgList("\n>== Spel #" + game + " gestart ==<\n", false));
					Main.blockSelect = false;
				} else {
					error = true;
					msg = "Maximum aantal spellen bereikt!";
				}
			}
			if (Table.pd != null) {
				Table.pd.dismiss();
			}
			Main.handle(50, new ArgList(msg, error));
		} else {
			return false;
		}
		return true;
	}

	/** Process a command received from the Gameserver. */
	public boolean processCommand(String cmd) {
		if (cmd.startsWith("CHAT ")) {
			Main.handle(60, new ArgList(cmd.substring(5), true));
		} else if (cmd.startsWith("CLOSED")) {
			Main.blockSelect = true;
			leave();
			Main.handle(4, "Je bent uitgelogd..");
		} else if (cmd.startsWith("LEFT")) {
			leave();
			Main.handle(20, null);
		} else if (cmd.startsWith("PLAY ")) {
			// Set before the UI gets PLAY, so later game commands wait in processCommand2.
			lock = true;
			Main.handle(26, cmd.substring(5));
		} else if (cmd.startsWith("PLAYER ")) {
			Main.handle(27, cmd.substring(7));
		} else if (cmd.startsWith("PROGRESS ")) {
			Main.handle(70, cmd.substring(9));
		} else {
			return false;
		}
		return true;
	}

	/** Process a command received from the Gameserver. */
	public boolean processCommand2(String cmd) {
		// Game commands wait here while lock is set. When leaving or not in a game they are
		// consumed unhandled, which keeps the connection alive.
		waitOnLock();
		if (!Main.leaving && Session.game >= 1) {
			if (cmd.startsWith("BOUNCE")) {
				Main.leaving = true;
				if (Main.dlgFrag2 != null) {
					Main.dlgFrag2.dismissAllowingStateLoss();
					Main.dlgFrag2 = null;
				}
				Main.pendingPayDialog = false;
				if (Main.dlgFrag4 != null) {
					Main.dlgFrag4.dismissAllowingStateLoss();
					Main.dlgFrag4 = null;
				}
				if (Main.dlgFrag5 != null) {
					Main.dlgFrag5.dismissAllowingStateLoss();
					Main.dlgFrag5 = null;
				}
				doCommand("LEAVE 1");
				Main.handle(12, "Bezig het spel te verlaten op verzoek van uw medespeler(s)..");
			} else {
				// Recomputed each pass because drawTime may change while sleeping. After the loop,
				// lock is still set for delayed commands, so the handler must clear it.
				long remains = getWaitTime(cmd);
				for (; remains > 0; remains = getWaitTime(cmd)) {
					try {
						sleep(waitTime);
					} catch (InterruptedException ie) {
						;
					}
				}
				if (cmd.startsWith("BID ")) {
					Main.handle(21, cmd.substring(4));
				} else if (cmd.startsWith("COLORS ")) {
					Main.handle(22, cmd.substring(7));
				} else if (cmd.startsWith("DRAW ")) {
					// Skips "DRAW " and two more characters.
					Main.handle(23, cmd.substring(7));
				} else if (cmd.startsWith("HAND ")) {
					Main.handle(24, cmd.substring(5));
				} else if (cmd.startsWith("KNOCK ")) {
					Main.handle(25, cmd.substring(6));
				} else if (cmd.startsWith("REPLACE ")) {
					Main.handle(28, cmd.substring(8));
				} else if (cmd.startsWith("WASH ")) {
					Main.handle(29, cmd.substring(5));
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/** Calculate how long to wait before handling a command, and set the lock accordingly. */
	public long getWaitTime(String cmd) {
		waitTime = 0;
		Session.lock = true;
		if (cmd.startsWith("DRAW ") || cmd.startsWith("KNOCK ")) {
			// Remaining delay since the last draw: with wDraw 1500 and 600 ms passed, waits 900
			// ms; zero or less means no wait.
			waitTime = Game.wDraw - (System.currentTimeMillis() - Game.drawTime);
		} else if (cmd.startsWith("BID ") || cmd.startsWith("COLORS ") || cmd.startsWith("HAND ")
			|| cmd.startsWith("WASH ") && cmd.charAt(7) != '0') {
			waitTime = Game.wStrike - (System.currentTimeMillis() - Game.drawTime);
		} else {
			Session.lock = false;
		}
		return waitTime;
	}

	/** Send logon info to the Gameserver. */
	public void logon(String kind, Editable user, Editable password, String cug, Editable cugName, Editable cugPassword) {
		// An empty cug is sent as "$" so the field stays present; the cug name and password are
		// added only when a name is given.
		String data = Main.gt + "," + kind + "," + user + "," + password + "," + (cug.length() == 0? "$": cug);
		if (cugName.length() != 0) {
			data += "," + cugName + "," + cugPassword;
		}
		Session.game = -1;
		doCommand2("LOGON " + data);
	}

	/** Send cug info to the Gameserver. */
	public void makeCug(Editable name, Editable password) {
		doCommand2("CUG " + name + "," + password);
	}

	/** Send Join command to the Gameserver. */
	public void join(String entry) {
		doCommand2("JOIN " + entry);
	}

	/** Send a command to the Gameserver. */
	public synchronized void doCommand(String s) {
		if (out != null) {
			// While leaving, only the ping reply and logon, cug, leave and close commands go out;
			// others are dropped silently.
			if (Main.leaving && !s.equals("!") && !s.startsWith("ANDROID") && !s.startsWith("LOGON")
				&& !s.startsWith("CUG") && !s.startsWith("LEAVE") && !s.startsWith("CLOSE")) {
				return;
			}
			try {
				out.writeBytes(s + "\n");
				sent += s.length() + 1;
			} catch (IOException ie) {
				try {
					// A failed write shuts input, so the reader loop ends and abort runs.
					socket.shutdownInput();
				} catch (IOException ie2) {
					;
				}
			}
		}
	}

	/** Wrapper for doCommand. */
	public synchronized void doCommand2(String s) {
		// The write runs on an AsyncTask, off the calling thread; doCommand is synchronized, so
		// writes never interleave.
		new SessionWrite().execute(new String[] { s });
	}

	/** Send a Bid command to the Gameserver. */
	public void sendBid(int id, int bid) {
		// Not sent when every other seat is emulated; sendDraw still sends while draw < 2, and
		// sendWash still sends a newWash of 0.
		if (Game.numEmulated == Game.maxPlayers - 1) {
			return;
		}
		doCommand2("BID " + id + "," + bid);
	}

	/** Send a Bounce command to the Gameserver. */
	public void sendBounce(int card) {
		doCommand2("BOUNCE " + card);
	}

	/** Send a message to the Gameserver. */
	public void sendChat(String msg) {
		doCommand2("CHAT " + msg);
	}

	/** Send a Colors command to the Gameserver. */
	public void sendColors(int trump, int ace) {
		if (Game.numEmulated == Game.maxPlayers - 1) {
			return;
		}
		doCommand2("COLORS " + trump + "," + ace);
	}

	/** Send a Draw command to the Gameserver. */
	public void sendDraw(int draw, int id, int card) {
		if (Game.numEmulated == Game.maxPlayers - 1 && !(Game.draw < 2)) {
			return;
		}
		doCommand2("DRAW " + draw + "," + id + "," + card);
	}

	/** Send a Hand command to the Gameserver. */
	public void sendHand(String hand) {
		if (Game.numEmulated == Game.maxPlayers - 1) {
			return;
		}
		doCommand2("HAND " + hand);
	}

	/** Send a Knock command to the Gameserver. */
	public void sendKnock(int id, int knock) {
		if (Game.numEmulated == Game.maxPlayers - 1) {
			return;
		}
		doCommand2("KNOCK " + id + "," + knock);
	}

	/** Send a Play command to the Gameserver. */
	public void sendPlay() {
		doCommand2("PLAY");
	}

	/** Send a Scores command to the Gameserver. */
	public void sendScores(String list) {
		doCommand2("SCORES " + list);
	}

	/** Send a Wash command to the Gameserver. */
	public void sendWash(int id, int newWash, int x) {
		if (Game.numEmulated == Game.maxPlayers - 1 && newWash != 0) {
			return;
		}
		doCommand2("WASH " + id + "," + newWash + "," + x);
	}
}
