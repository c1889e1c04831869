/*
 * Tests online play against the game server in stubs/server, run as a child process on port 4000
 * for the whole class. The host side runs in this JVM through Play and host(). For two-person
 * tests, peer() starts OnlinePeer in another JVM with its output sent to a temp file, and peerSaid
 * waits for it to exit and returns that text for assertions. Play.stop after each test clears the
 * static game and session state so the next test can log on afresh.
 */
package cards.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Online play against the stand-in server in stubs/server, started here on this machine at the
 * port that Session uses. The second person is OnlinePeer in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Shared by every test in the class: created before the first and destroyed after the last.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is a single-file Java source, launched with the same Java installation that
        // runs the tests.
        String java = System.getProperty("java.home") + "/bin/java";
        server = new ProcessBuilder(java, "stubs/server/GameServer.java", "4000").redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line. No test starts before that line
        // arrives, and any other first line fails the class setup.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertEquals("GameServer op poort 4000", line);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void stop() {
        Play.stop();
    }

    /** OnlinePeer as name at host's game, in its own JVM; its output lands in the file. */
    private static Process peer(String name, String host, String role, File out) throws IOException {
        String java = System.getProperty("java.home") + "/bin/java";
        // The child reuses this JVM's class path and runs JUnitCore on OnlinePeer, with name, host
        // and role passed as peer.* properties. Merging standard error into the file puts a
        // failing peer's stack trace into the text that peerSaid returns.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Dpeer.name=" + name, "-Dpeer.host=" + host,
                "-Dpeer.role=" + role, "org.junit.runner.JUnitCore", "cards.cgame.OnlinePeer")
                .redirectErrorStream(true).redirectOutput(out).start();
    }

    private static String peerSaid(Process p, File out) throws Exception {
        // Waits, within Play.until's 60-second limit, for the peer JVM to finish.
        Play.until("de tweede speler", () -> !p.isAlive());
        String said = new String(Files.readAllBytes(out.toPath()));
        // The whole peer output is the assertion message, so a failure shows the peer's own trace.
        // JUnitCore exits with 0 only when its test passed.
        assertEquals(said, 0, p.exitValue());
        return said;
    }

    /** Host: logged on, a new game created on the select view, waiting at the table. */
    private static Main host(String name) {
        // Each host logs on online to Rikken with an empty group, the same form that
        // logonRefusalsAndBackLeaveStartWorking sees accepted.
        Main main = Play.logon(name, "geheim", "", R.id.logon_rikken, R.id.logon_online);
        Main.pbStart.performClick();
        Play.until("de opties", () -> Main.vwMan.getCurrentView() == ViewManager.OPTIONS);
        Main.opt_pbOK.performClick(); // the table at the app's own pace
        // Besides the select view being current, the test waits until pbNew is enabled before
        // clicking it.
        Play.until("de spelkeuze", () -> Main.vwMan.getCurrentView() == ViewManager.SELECT && Main.select.pbNew.isEnabled());
        Main.select.pbNew.performClick();
        // One player means the host sits alone at the new table, ready for a peer to join.
        Play.until("de tafel", () -> Main.vwMan.getCurrentView() == ViewManager.TABLE && Game.numPlayers == 1);
        return main;
    }

    @Test
    public void logonRefusalsAndBackLeaveStartWorking() {
        // This group is answered with the refusal awaited below. Denying the phone-state
        // permission after logon granted it makes this first Start ask for the permission.
        Main main = Play.logon("Bert", "geheim", "Onbekend", R.id.logon_rikken, R.id.logon_online);
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Main.pbStart.performClick();
        Play.until("de vraag om de machtiging", () -> Play.showing(permissionDialog(main)));
        // Backing out of the permission dialog must leave Start enabled so the user can try again.
        permissionDialog(main).getDialog().onBackPressed();
        assertTrue(Main.pbStart.isEnabled());

        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Main.pbStart.performClick();
        // The second attempt holds the permission, so it reaches the server and waits for the
        // group refusal.
        Play.until("het antwoord", () -> Main.status.getText().toString().startsWith("Onbekende groep"));
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
        ((EditText) main.findViewById(R.id.logon_cug)).setText("");
        Main.pbStart.performClick();
        Play.until("de opties", () -> Main.vwMan.getCurrentView() == ViewManager.OPTIONS);
        assertTrue(Main.isOnline());
        assertTrue(Main.status.getText().toString().startsWith("Logon geaccepteerd"));

        // Back from the options logs Bert off
        main.onBackPressed();
        // Both the logon view and an enabled Start are awaited before the status is read.
        Play.until("het logon scherm", () -> Main.vwMan.getCurrentView() == ViewManager.LOGON && Main.pbStart.isEnabled());
        assertEquals("Je bent uitgelogd..", Main.status.getText().toString());
        // After logoff the title is back to the plain app name.
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());

        ((EditText) main.findViewById(R.id.logon_password)).setText("fout");
        Main.pbStart.performClick();
        // A wrong password must leave the activity open and Start enabled, so a retry with the
        // right password works at once, as the next lines show.
        Play.until("het antwoord", () -> Main.status.getText().toString().startsWith("Verkeerd wachtwoord") && Main.pbStart.isEnabled());
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
        assertFalse(main.isFinishing());
        ((EditText) main.findViewById(R.id.logon_password)).setText("geheim");
        Main.pbStart.performClick();
        Play.until("de opties", () -> Main.vwMan.getCurrentView() == ViewManager.OPTIONS);
    }

    private static AlertDialogFragment permissionDialog(Main main) {
        // The permission dialog is found through the fragment tag "dlg6"; the cast assumes that
        // the fragment is an AlertDialogFragment.
        return (AlertDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg6");
    }

    @Test
    public void twoClientsPlayARikkenDealToThePayDialog() throws Exception {
        Main main = host("Piet");
        File out = File.createTempFile("peer", ".txt");
        Process anna = peer("Anna", "Piet", "deal", out);
        // The host only sees the join through Game.numPlayers, which the session updates.
        Play.until("Anna aan tafel", () -> Game.numPlayers == 2);
        assertEquals("Anna", RikkenGame.players[1].name);
        assertFalse(RikkenGame.players[1].emulated);
        // Before the game starts, startChat is "Start". chatBetweenTwoClients shows that it
        // changes once four are seated.
        assertEquals("Start", Main.startChat);
        shadowOf(main).clickMenuItem(1);
        // Menu item 1 fills the two empty seats; both must be computer players.
        Play.until("de computerspelers", () -> Game.numPlayers == 4);
        assertTrue(RikkenGame.players[2].emulated && RikkenGame.players[3].emulated);
        // This is the same loop as the peer's deal role, so each client plays its own seat until
        // its pay dialog shows.
        while (!Play.showing(Main.dlgFrag4))
            Play.until("de beurt of het betaaloverzicht", () -> Play.showing(Main.dlgFrag4) || Play.rikken());
        String pay = RikkenTable.game.payTxtView.getText().toString();
        assertTrue(pay.contains(" betaalt "));
        String said = peerSaid(anna, out);
        // The peer must have printed "PEER" plus exactly this pay text with newlines as '|', so
        // both clients showed the same settlement.
        assertTrue(said, said.contains("PEER " + pay.replace('\n', '|')));
    }

    @Test
    public void chatBetweenTwoClients() throws Exception {
        host("Joop");
        File out = File.createTempFile("peer", ".txt");
        Process fien = peer("Fien", "Joop", "chat", out);
        Play.until("Fien aan tafel", () -> Game.numPlayers == 2);
        // Main.act stands for the activity here, since the value returned by host is not kept.
        shadowOf(Main.act).clickMenuItem(1);
        // Once four are seated, startChat has changed, and the second click on menu item 1 opens
        // the chat view.
        Play.until("het begin", () -> Game.numPlayers == 4 && Main.startChat.equals("Praatje"));
        shadowOf(Main.act).clickMenuItem(1);
        assertEquals(ViewManager.CHAT, Main.vwMan.getCurrentView());
        Main.chatList.text.setText("Hallo Fien");
        Main.chatList.pbSend.performClick();
        // Leaving the chat view before the reply arrives lets the assertion below find chatAlert
        // shown.
        Main.act.onBackPressed();
        Play.until("het antwoord", () -> Main.chatList.getText().toString().contains("Fien> Hallo Joop"));
        assertTrue(Play.shown(Main.chatAlert));
        // This message contains the peer's expected farewell, which it waits for before printing
        // its chat and exiting.
        Main.chatList.text.setText("Dag Fien");
        Main.chatList.pbSend.performClick();
        // The peer's chat, joined with '|', must hold all three messages in the order they were
        // sent.
        assertTrue(peerSaid(fien, out).contains("Joop> Hallo Fien|Fien> Hallo Joop|Joop> Dag Fien"));
    }

    @Test
    public void aLeavingClientsSeatGoesToAComputerPlayer() throws Exception {
        Main main = host("Kees");
        File out = File.createTempFile("peer", ".txt");
        // The role "leave" falls through to the peer's default branch: it waits for its cards and
        // then closes the game.
        Process gijs = peer("Gijs", "Kees", "leave", out);
        Play.until("Gijs aan tafel", () -> Game.numPlayers == 2);
        shadowOf(main).clickMenuItem(1);
        // Seat 1 becomes emulated once the peer has left, and the computer player's name replaces
        // the peer's.
        Play.until("de plaats van Gijs", () -> RikkenGame.players[1].emulated);
        assertEquals("Maud", RikkenGame.players[1].name);
        assertTrue(peerSaid(gijs, out).contains("PEER Je bent uitgelogd.."));
    }

    @Test
    public void aLobbyEntryWithFewerNamesThanSeats() {
        // Only two names follow the leading numeric fields, yet the entry still fills players[1]
        // and leaves five false.
        SelectEntry entry = new SelectEntry("7,3,5,Piet,Jan");
        assertFalse(entry.five);
        assertEquals("Jan", entry.players[1]);
    }
}
