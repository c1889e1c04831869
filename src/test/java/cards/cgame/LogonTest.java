/*
 * Checks Main's logon view under Robolectric: a fresh activity opens on it with every field
 * present, and Start with an empty name keeps the user there with a status message. Each test
 * builds its own activity, but the assertions read the views through Main's static fields once
 * setup has run.
 */
package cards.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    @Test
    public void startShowsTheLogonViewWithItsFields() {
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        Main main = c.get();
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
        assertTrue(Main.vwMan.logonView.isAttachedToWindow());
        // All thirteen logon ids must resolve through findViewById. The loop shares one assertion,
        // so a failure does not say which id was missing.
        for (int id : new int[] { R.id.logon_rikken, R.id.logon_toepen, R.id.logon_troeven, R.id.logon_online,
                R.id.logon_solitaire, R.id.logon_autoplay, R.id.logon_user, R.id.logon_password, R.id.logon_cug,
                R.id.logon_cug_password, R.id.logon_start, R.id.logon_new_cug, R.id.logon_status })
            assertNotNull(main.findViewById(id));
        assertEquals("Start", Main.pbStart.getText().toString());
    }

    @Test
    public void startWithoutANameGivesAMessageAndNoTable() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.logon_user)).setText("");
        // The name field was just emptied, so this click exercises the refusal path and not a real
        // logon.
        Main.pbStart.performClick();
        assertEquals("Vul eerst je naam in..", Main.status.getText().toString());
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
        // A null tableView shows that no table was built at all, which is more than the view
        // merely staying on LOGON.
        assertNull(Main.vwMan.tableView);
    }
}
