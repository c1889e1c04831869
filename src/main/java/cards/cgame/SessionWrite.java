package cards.cgame;

import android.os.AsyncTask;

/** Async task for sending output from Android to Gameserver. */
public class SessionWrite extends AsyncTask<String, Void, Void> {
	@Override
	public Void doInBackground(String... arg) {
		// Does nothing while no session exists.
		if (Main.session != null) {
			Main.session.doCommand(arg[0]);
		}
		return null;
	}
}
