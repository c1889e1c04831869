/*
 * Runs the peer side of an online test as one JUnit test in a child JVM, configured only by the
 * system properties peer.name, peer.host and peer.role. It logs on online to Rikken, passes the
 * options view, waits for the host's game in the select list, joins it and then acts by role.
 * OnlineTest compares the host's own state with the "PEER" lines printed here.
 */
package cards.cgame;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The second person of the online tests, in a JVM of its own (the app keeps its state in
 * statics): logs on as peer.name, joins the Rikken game of peer.host and plays its peer.role.
 * OnlineTest starts it; it prints "PEER ..." lines of what it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePeer {

    @After
    public void stop() {
        // Play.stop resets the static game state and closes the session socket, so the reader
        // thread ends before this JVM is expected to exit.
        Play.stop();
    }

    @Test
    public void peer() {
        String name = System.getProperty("peer.name"), host = System.getProperty("peer.host");
        Main main = Play.logon(name, "wachtwoord", "", R.id.logon_rikken, R.id.logon_online);
        Main.pbStart.performClick();
        Play.until("de opties", () -> Main.vwMan.getCurrentView() == ViewManager.OPTIONS);
        Main.opt_pbOK.performClick();
        // Main.select is checked for null first, because the select view may not exist yet while
        // the list is being polled.
        Play.until("het spel van " + host, () -> Main.select != null
                && Main.select.entryList.stream().anyMatch(e -> e.players[0].equals(host)));
        // Finds the index of the host's row. The wait above guarantees a match, so the scan stops
        // inside the list; with the host's game at entry 2, row ends at 2.
        int row = 0;
        while (!Main.select.entryList.elementAt(row).players[0].equals(host))
            row++;
        // The row index is passed as both position and id; the click selects the game, and pbSel
        // then joins it.
        Main.listView.performItemClick(null, row, row);
        Main.select.pbSel.performClick();
        // Two or more players and a positive Session.game mean the peer is seated; Game.id then
        // holds its seat.
        Play.until("een plaats aan tafel", () -> Game.numPlayers >= 2 && Session.game > 0);
        System.out.println("PEER aan tafel op plaats " + Game.id);
        switch (System.getProperty("peer.role")) {
            case "deal":
                // Each pass lets Play.rikken act for the user or report that others are busy. The
                // loop ends only when the pay dialog dlgFrag4 shows.
                while (!Play.showing(Main.dlgFrag4))
                    Play.until("de beurt of het betaaloverzicht", () -> Play.showing(Main.dlgFrag4) || Play.rikken());
                // Newlines become '|' so the whole settlement fits on one line, which the host
                // matches against its own pay text.
                System.out.println("PEER " + RikkenTable.game.payTxtView.getText().toString().replace('\n', '|'));
                break;
            case "chat":
                Play.until("een praatje", () -> Play.shown(Main.chatAlert));
                Main.chatAlert.performClick();
                Main.chatList.text.setText("Hallo " + host);
                Main.chatList.pbSend.performClick();
                // The peer waits for the host's farewell, which contains its name, so the printed
                // chat holds every message of the exchange.
                Play.until("het afscheid", () -> Main.chatList.getText().toString().contains("Dag " + name));
                System.out.println("PEER " + Main.chatList.getText().toString().trim().replace('\n', '|'));
                break;
            default:
                // The peer leaves only once its hand holds all 13 cards, so it walks out of a deal
                // that is under way.
                Play.until("de kaarten", () -> RikkenGame.players[Game.id].cards.size() == 13);
                // Menu item 7 brings up dlgFrag5 with closeView; confirming with close_yes logs
                // this peer off.
                shadowOf(main).clickMenuItem(7);
                Play.until("de vraag", () -> Play.showing(Main.dlgFrag5));
                Main.closeView.findViewById(R.id.close_yes).performClick();
                Play.until("het logon scherm", () -> Main.vwMan.getCurrentView() == ViewManager.LOGON);
                // The host test looks for the logoff status message in this line.
                System.out.println("PEER " + Main.status.getText());
                break;
        }
    }
}
