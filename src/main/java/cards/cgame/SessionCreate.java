package cards.cgame;

import android.os.AsyncTask;

import java.io.IOException;

/** Async task for connecting to Gameserver. */
public class SessionCreate extends AsyncTask<String, Void, Void> {
	/** Attempt to connect to Gameserver, given the host. */
	@Override
	public Void doInBackground(String... arg) {
		try {
			Main.session = new Session(arg[0]);
			Main.session.start();
		} catch (IOException ie) {
			String msg = ie.getMessage();
			// Connection refused gets a friendly text; any other message is shown unchanged.
			Main.handle(3, msg.contains("Connection refused")?
				"De server is momenteel niet beschikbaar!\nProbeer het later nog eens..": msg);
			return null;
		}
		// Sent directly, since this already runs off the UI thread.
		Main.session.doCommand("ANDROID " + arg[1] + "," + arg[2]);
		Main.handle(1, null);
		return null;
	}
}
