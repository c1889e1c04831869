/*
 * Plays Rikken through the real UI on Robolectric against computer players, and adds a direct
 * check of the emulator's partner knowledge and card choice. Play drives logon, options and
 * waiting, and Play.options shortens the draw and strike pauses. The tests assert on the game's
 * static state in RikkenGame, Game and Main, which Play.stop resets after each test so it does not
 * leak into the next.
 */
package cards.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RikkenTest {

    @After
    public void stop() {
        Play.stop();
    }

    private static boolean payDialog() {
        // Each link is null-checked, because the fragment or its dialog may not exist yet while
        // the deal is still running.
        return Main.dlgFrag4 != null && Main.dlgFrag4.getDialog() != null && Main.dlgFrag4.getDialog().isShowing();
    }

    @Test
    public void solitaireDealFromStartToThePayDialogAndTheNextDeal() {
        Main main = Play.start("Piet", R.id.logon_rikken, R.id.logon_solitaire);
        assertEquals(ViewManager.OPTIONS, Main.vwMan.getCurrentView());
        Play.options();
        assertEquals(ViewManager.TABLE, Main.vwMan.getCurrentView());
        assertEquals("Piet", RikkenGame.players[0].name);
        assertFalse(RikkenGame.players[0].emulated);
        // In solitaire mode only seat 0, the user, is human; the other three seats are computer
        // players.
        assertTrue(RikkenGame.players[1].emulated && RikkenGame.players[2].emulated && RikkenGame.players[3].emulated);
        assertEquals("Maud", RikkenGame.players[1].name);

        // The user's bid: Dertien alleen ends the bidding, so the user must choose the trump.
        Play.until("het bod", () -> Play.shown(RikkenTableView.bidView));
        assertEquals(13, RikkenGame.players[0].cards.size());
        RikkenBidder.rb[RikkenGame.DERTIEN_ALLEEN].setChecked(true);
        RikkenBidder.pbOK.performClick();
        assertEquals(RikkenGame.DERTIEN_ALLEEN, RikkenGame.type);
        assertTrue(Play.shown(RikkenTableView.csT));
        // A single click on csT followed by OK must yield CLUBS as trump.
        RikkenTableView.csT.performClick();
        RikkenTableView.pbOK.performClick();
        assertEquals(CardView.CLUBS, RikkenGame.trump);

        // Counts the cards the user actually played; a deal that reaches the pay dialog without
        // one fails below.
        int played = 0;
        while (!payDialog()) {
            // Wakes on any one of three states: the pay dialog, a pbOK to confirm, or a playable
            // card in the user's hand.
            Play.until("de beurt of het einde", () -> payDialog() || Play.shown(RikkenTableView.pbOK)
                    || RikkenGame.players[0].cards.stream().anyMatch(CardView::isEnabled));
            if (payDialog())
                break;
            // A shown pbOK is answered before any card is tried.
            if (Play.shown(RikkenTableView.pbOK))
                RikkenTableView.pbOK.performClick();
            else if (Play.playCard(RikkenGame.players[0]))
                played++;
        }
        assertTrue(played > 0);
        assertTrue(Game.payView.isShown());
        assertTrue(RikkenTable.game.payTxtView.getText().toString().contains(" betaalt "));
        // The pay dialog cannot be cancelled, so pd_pbOK is the way out of it.
        assertFalse(Main.dlgFrag4.isCancelable());

        // The score view shows this session, its reset clears it.
        shadowOf(main).clickMenuItem(3);
        assertEquals(ViewManager.SCORE, Main.vwMan.getCurrentView());
        assertEquals("Piet", Main.tv[0][0][0].getText().toString());
        // One finished deal shows as "1" for the user and is also stored under RikkenPlayed in the
        // preferences.
        assertEquals("1", Main.tv[0][0][1].getText().toString());
        assertEquals(1, Main.pref.getInt("RikkenPlayed", 0));

        Game.pd_pbOK.performClick();
        // pd_pbOK clears dlgFrag4 synchronously, and the next deal is then dealt.
        assertNull(Main.dlgFrag4);
        Play.until("de volgende deal", () -> RikkenGame.players[0].cards.size() == 13);
        // The reset is pressed while the score view is still showing; the count drops to "0", and
        // score_pbOK returns to the table.
        Game.score_pbReset.performClick();
        assertEquals("0", Main.tv[0][0][1].getText().toString());
        Main.score_pbOK.performClick();
        assertEquals(ViewManager.TABLE, Main.vwMan.getCurrentView());
    }

    @Test
    public void autoplayRunsAWholeDealWithoutAClick() {
        Play.start("Piet", R.id.logon_rikken, R.id.logon_autoplay);
        Play.options();
        assertTrue(Main.isAutoPlay());
        // In autoplay mode even the user's seat is emulated, so the deal runs with no clicks.
        for (int i = 0; i < 4; i++)
            assertTrue(RikkenGame.players[i].emulated);
        Play.until("het betaaloverzicht", RikkenTest::payDialog);
        assertTrue(RikkenTable.game.payTxtView.getText().length() > 0);
        // Game.played is 1 at the first pay dialog and must reach 2 after OK.
        assertEquals(1, Game.played);
        Game.pd_pbOK.performClick();
        Play.until("de volgende deal", () -> Game.played == 2);
    }

    @Test
    public void trumpEqualToTheAceIsRefusedAndStartsNoGame() {
        Play.start("Piet", R.id.logon_rikken, R.id.logon_solitaire);
        Play.options();
        Play.until("het bod", () -> Play.shown(RikkenTableView.bidView));
        // Piet has won the bidding with a Rik: trump and ace are his to choose.
        RikkenTableView.bidView.setVisibility(android.view.View.INVISIBLE);
        RikkenGame.type = RikkenGame.RIK;
        RikkenGame.leader = 0;
        RikkenGame.bidder.getColors();
        // OK with no trump chosen only sets the status message.
        RikkenTableView.pbOK.performClick();
        assertEquals("Je moet een Troefkleur kiezen!", RikkenTable.status.getText().toString());
        RikkenTableView.csT.performClick();
        // One click on each selector picks the same colour for trump and ace, which the game must
        // refuse.
        RikkenTableView.csA.performClick();
        RikkenTableView.pbOK.performClick();
        assertEquals("Troefkleur en Aas mogen niet hetzelfde zijn!", RikkenTable.status.getText().toString());
        assertTrue(Play.shown(RikkenTableView.csA));
        // After the refusal no trump or ace is set, csA is still shown, and no game has been
        // counted.
        assertEquals(-1, RikkenGame.trump);
        assertNull(RikkenGame.ace);
        assertEquals(0, Game.played);
    }

    @Test
    public void computerPlayersKnowTheHiddenPartnerOnlyAsThatPartnerAndDuckInAPiek() {
        Main main = org.robolectric.Robolectric.buildActivity(Main.class).setup().get();
        RikkenEmulator emulator = new RikkenEmulator();
        // The identity deal, cards 0 to 51 in order, gives each seat a fixed and known hand.
        int[] deal = new int[52];
        for (int i = 0; i < 52; i++)
            deal[i] = i;
        emulator.setHand(deal);
        RikkenGame.type = RikkenGame.RIK;
        RikkenGame.leader = 0;
        RikkenGame.partner = 2;
        RikkenGame.showPartner = false;
        RikkenGame.trump = 3;
        RikkenGame.ace = new CardView(main, 38, 38);
        // setDraw is called for seat 0. Afterwards seat 2, the hidden partner, knows itself as
        // partner, while seat 1 has -1.
        emulator.player = 0; // the seat that was asked last
        emulator.setDraw(0, 0);
        assertEquals(2, emulator.emulators[2].partner);
        assertEquals(-1, emulator.emulators[1].partner);

        // last to play in a piek, with a card under the high card and one above it
        RikkenEmulatorImplXY impl = new RikkenEmulatorImplXY();
        // Worked case: the first card is 0, the high card is 5, and the hand holds 2 and 8.
        // playReversed must return 2, the card under the high card, not 8, which would win the
        // trick.
        impl.cards = new int[] {2, 8};
        impl.firstCard = 0;
        impl.highCard = 5;
        impl.draw = 3;
        assertEquals(2, impl.playReversed());
    }
}
