/*
 * The app's one activity, which builds the long-lived views once in onCreate and hands them to
 * ViewManager, then moves among the logon, options, table, select, chat, score and rules views.
 * start() reads the game and play mode from the logon view. Offline play goes to the options, and
 * their OK builds the table through setupTable. Online play connects through SessionCreate, after
 * which session messages drive the screens. Other threads reach the screen only through handle(),
 * which posts to the main looper, and doHandle then dispatches each numeric code to the current
 * table, game, bidder, select list or chat. Shared state lives in static fields.
 */
package cards.cgame;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/* ------------------------------------------------------------------------------------------------

   TOPLEVEL CLASS: Main

   De activity: logon, opties, spelkeuze, tafel, praatje, scores en spelregels. Alle andere
   klassen bereiken het scherm via de statische velden en via handle().

------------------------------------------------------------------------------------------------ */

public class Main extends AppCompatActivity implements View.OnClickListener {

    /**
     * onRequestPermissionsResult calls connect() only when the result comes back with this request
     * code.
     */
    public static final int MY_READ_PHONE_STATE = 1;
    /** Spelsoort (gt) en speelwijze, in de volgorde van de knoppen op het logon scherm. */
    private static final String[] GAMES = { "Rikken", "Toepen", "Troeven" };
    /**
     * Indexed by mode, which checked(rgMode, 1) reads, so when no mode button is checked the mode
     * is 1, Solitaire.
     */
    private static final String[] MODES = { "Online", "Solitaire", "Autoplay" };
    /**
     * Indices into MODES; isSolitaire treats any mode that is neither of these as solitaire.
     */
    private static final int ONLINE = 0, AUTOPLAY = 2;
    /**
     * Menu item ids; MI_START's title follows startChat in onPrepareOptionsMenu.
     */
    private static final int MI_START = 1, MI_SELECT = 2, MI_SCORES = 3, MI_RULES = 4, MI_OPTIONS = 5, MI_INFO = 6, MI_CLOSE = 7;

    /**
     * Set first in onCreate; handle() and closeOnUnidentifiedException reach the instance methods
     * through it.
     */
    public static Main act;
    /**
     * TV and TABLET are fixed in onCreate; fullScreen changes only through setFullScreen and is
     * reset to false on each onCreate.
     */
    public static boolean TV, TABLET, fullScreen;
    public static int density;
    /**
     * Index into GAMES: the switches treat 0 as Rikken, 1 as Toepen and any other value as
     * Troeven.
     */
    public static int gt;
    /**
     * Names from GAMES and MODES for the chosen game and mode; gts also builds the select view's
     * title.
     */
    public static String gts, sts;
    /**
     * Null offline until setupTable tries new Session(null); isOnline() also needs its socket to
     * be open.
     */
    public static Session session;
    public static ViewManager vwMan;

    public static TextView status;
    public static EditText etUser;
    public static Button pbStart;
    /**
     * Group name sent with the logon; start() clears it for offline play.
     */
    public static String cug = "";

    public static CheckBox opt_cbSound, opt_cbWash;
    public static RadioButton opt_rb3, opt_rb4;
    public static Button opt_pbOK;

    public static SelectAdapter select;
    public static ListView listView;
    public static ChatList chatList;
    /**
     * Score cells as [table][row][column]: table 0 is score_session and 1 is score_total, the five
     * rows sit under the header row, and the columns follow head in createViews.
     */
    public static TextView[][][] tv = new TextView[2][5][5];
    public static Button score_pbOK;

    public static ImageView chatAlert;
    /**
     * Chat icon state: setupTable sets 2 (maximize icon, toggles full screen) on tablets and 0
     * otherwise; onClick and setFullScreen read 1 as the chat icon.
     */
    public static int iconStat;
    /**
     * Fades to 20% and back: 300 ms per pass, repeated 3 more times in reverse, so 4 passes take
     * about 1.2 s.
     */
    public static Animation animation;

    public static MenuItem miStartChat;
    /**
     * "Start" makes the first menu item send a play request; any other title makes it open the
     * chat.
     */
    public static String startChat = "Start";
    /**
     * Together with a table, enables the first menu item; stopTable clears it.
     */
    public static boolean enableStartChat;
    public static CharSequence[] items = new CharSequence[2];

    /**
     * Kept so they can be dismissed later; showDlg stores dialogs 2 to 5 here and leaves the
     * others unkept.
     */
    public static AlertDialogFragment dlgFrag2, dlgFrag3, dlgFrag4, dlgFrag5;
    /**
     * Text for dialog 1; set before that dialog is shown.
     */
    public static String errorMsg;
    public static View infoView, closeView;
    public static Button id_pbGulden;
    /**
     * The info button starts it only when it is not null.
     */
    public static Intent launchGulden;

    /**
     * At most four sounds play at once; the ids below come from its load calls.
     */
    public static SoundPool sp;
    public static int throwId, knockId, alaafId, bummerId;
    public static SharedPreferences pref;

    /**
     * pendingPayDialog holds back dialog 4 while the fragment state is saved; onResume shows it
     * later.
     */
    public static boolean leaving, blockSelect, pendingPayDialog, newIntent;

    /**
     * Replaced only when requestNewInterstitial's load succeeds, so a failed load leaves the
     * previous ad in place.
     */
    public static InterstitialAd ad;
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes.
     */
    public static int AD_IVAL = 3*60*1000;

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread in the order it was
     * posted.
     */
    private static Handler handler;
    /**
     * Display density factor, e.g. 1.5 on an hdpi screen, used by getDDV.
     */
    private static float scale;
    /**
     * Index into MODES chosen in start().
     */
    private static int mode;
    /**
     * The current table; doHandle codes 20 to 29 go to it, so they need setupTable to have run.
     */
    private static Table table;

    private View logonView, optionsView, selectView, chatView, scoreView, rulesView;
    private RadioGroup rgGame, rgMode;
    private EditText etPassword, etCug, etCugPassword;
    private Button pbNewCug;
    private ViewGroup backs;
    private TextView rulesText;
    /** "Nieuwe groep" is gekozen: na het verbinden wordt de groep gemaakt in plaats van ingelogd. */
    private boolean makeCug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static fields outlive a recreated activity, so each one that depends on this instance or
        // its configuration is reset below.
        super.onCreate(savedInstanceState);
        // Must come before anything can call handle(), since the posted Runnables call
        // act.doHandle.
        act = this;
        handler = new Handler(Looper.getMainLooper());
        Configuration config = getResources().getConfiguration();
        // The UI mode type sits under UI_MODE_TYPE_MASK; the night-mode bits are masked off before
        // the comparison.
        TV = (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        TABLET = TV || config.smallestScreenWidthDp >= 600; // a television uses the two panes
        // A recreated activity starts with the normal table size even if the previous one was in
        // full screen.
        fullScreen = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scale = dm.density;
        // Private preferences; the card back chosen in the options is stored here under
        // "CardBack".
        pref = getSharedPreferences("cgame", MODE_PRIVATE);
        // setDensity sets CardView.SIZE1 and SIZE2 before the image sets are loaded below.
        setDensity(dm.densityDpi);

        // card images once; ColorSelector and ColorIndicator read CardView's sizes
        CardView.loadImages(CardView.SET_1);
        ColorSelector.loadImages(ColorSelector.SET_1);
        ColorIndicator.loadImages(ColorIndicator.SET_1);
        // Tablets also load set 2 for full screen, then resize all three classes back to set 1,
        // the size that setFullScreen(false) uses.
        if (TABLET) {
            CardView.loadImages(CardView.SET_2);
            ColorSelector.loadImages(ColorSelector.SET_2);
            ColorIndicator.loadImages(ColorIndicator.SET_2);
            CardView.resize(CardView.SET_1);
            ColorSelector.resize(ColorSelector.SET_1);
            ColorIndicator.resize(ColorIndicator.SET_1);
        }

        // USAGE_GAME audio attributes, with four streams for overlapping card and knock sounds.
        sp = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        // Each load returns a sound id that later play calls need; loading runs asynchronously, so
        // a sound can be missing until it completes.
        throwId = sp.load(this, R.raw.throw_card, 1);
        knockId = sp.load(this, R.raw.knock, 1);
        alaafId = sp.load(this, R.raw.alaaf, 1);
        bummerId = sp.load(this, R.raw.bummer, 1);

        // Alpha goes from fully opaque to 0.2, so the view blinks and never disappears.
        animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(300);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);

        // The views must exist before ViewManager gets them; RULES and LOGON are added here, the
        // others in showOptions and setupTable.
        createViews();
        vwMan = new ViewManager(this);
        vwMan.addView(ViewManager.RULES, rulesView);
        vwMan.addView(ViewManager.LOGON, logonView);
        showLogon();
    }

    /**
     * Density code (TabletView switches on it) and the card size of both sets: 5 ldpi, 1 mdpi,
     * 6 tvdpi, 2 hdpi, 3 xhdpi, 4 xxhdpi, 7 higher.
     */
    private static void setDensity(int dpi) {
        // The upper bounds are inclusive and checked in rising order, e.g. 240 dpi is above 213
        // (tv) and at most 240 (hdpi), so it gets code 2 with LARGE and XL, while 500 dpi is above
        // 480 and gets 7. The codes do not rise with dpi: 6 (tvdpi) falls between 1 and 2.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            density = 5; CardView.SIZE1 = CardView.SMALL; CardView.SIZE2 = CardView.MEDIUM;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            density = 1; CardView.SIZE1 = CardView.MEDIUM; CardView.SIZE2 = CardView.LARGE;
        } else if (dpi <= DisplayMetrics.DENSITY_TV) {
            density = 6; CardView.SIZE1 = CardView.LARGE; CardView.SIZE2 = CardView.XL;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            density = 2; CardView.SIZE1 = CardView.LARGE; CardView.SIZE2 = CardView.XL;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            density = 3; CardView.SIZE1 = CardView.XL; CardView.SIZE2 = CardView.XXL;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            density = 4; CardView.SIZE1 = CardView.XXL; CardView.SIZE2 = CardView.XXXL;
        } else {
            density = 7; CardView.SIZE1 = CardView.XXXL; CardView.SIZE2 = CardView.XXXL2;
        }
    }

    /** The views that live as long as the activity: logon, options, chat, score, rules, info, close. */
    private void createViews() {
        // Inflated without a parent; ViewManager attaches it later.
        logonView = View.inflate(this, R.layout.logon, null);
        rgGame = (RadioGroup) logonView.findViewById(R.id.logon_game);
        rgMode = (RadioGroup) logonView.findViewById(R.id.logon_mode);
        etUser = (EditText) logonView.findViewById(R.id.logon_user);
        etPassword = (EditText) logonView.findViewById(R.id.logon_password);
        etCug = (EditText) logonView.findViewById(R.id.logon_cug);
        etCugPassword = (EditText) logonView.findViewById(R.id.logon_cug_password);
        pbStart = (Button) logonView.findViewById(R.id.logon_start);
        pbNewCug = (Button) logonView.findViewById(R.id.logon_new_cug);
        status = (TextView) logonView.findViewById(R.id.logon_status);
        // Both logon buttons lead to start(), which gets newCug true only for pbNewCug.
        pbStart.setOnClickListener(this);
        pbNewCug.setOnClickListener(this);

        optionsView = View.inflate(this, R.layout.options, null);
        opt_cbSound = (CheckBox) optionsView.findViewById(R.id.opt_sound);
        opt_cbWash = (CheckBox) optionsView.findViewById(R.id.opt_wash);
        opt_rb3 = (RadioButton) optionsView.findViewById(R.id.opt_rb3);
        opt_rb4 = (RadioButton) optionsView.findViewById(R.id.opt_rb4);
        opt_pbOK = (Button) optionsView.findViewById(R.id.opt_ok);
        opt_pbOK.setOnClickListener(this);
        // Six face-down preview cards, one for each back; the chosen one is kept like the scores.
        backs = (ViewGroup) optionsView.findViewById(R.id.opt_backs);
        // Each child of opt_backs is cast to CardView and gets its index as pBack, so onClick's
        // CardView branch can tell which back was tapped.
        for (int i = 0; i < backs.getChildCount(); i++) {
            ((CardView) backs.getChildAt(i)).pBack = i;
            backs.getChildAt(i).setOnClickListener(this);
        }
        // Restores the saved back, or back 0 when none was saved.
        chooseBack(pref.getInt("CardBack", 0));

        chatView = View.inflate(this, R.layout.chat, null);
        // The chat list owns its scroll view, input field and send button, and handles the send
        // click itself.
        chatList = (ChatList) chatView.findViewById(R.id.chat_list);
        chatList.scroll = chatView.findViewById(R.id.chat_scroll);
        chatList.text = (EditText) chatView.findViewById(R.id.chat_text);
        chatList.pbSend = (Button) chatView.findViewById(R.id.chat_send);
        chatList.pbSend.setOnClickListener(chatList);

        scoreView = View.inflate(this, R.layout.score, null);
        int[] tables = { R.id.score_session, R.id.score_total };
        String[] head = { "Speler", "Gesp.", "Gew.", "Geld", "Per 1000" };
        // For each of the two tables: one header row, then five rows of five empty cells kept in
        // tv, 25 cells per table.
        for (int i = 0; i < 2; i++) {
            TableLayout tl = (TableLayout) scoreView.findViewById(tables[i]);
            TableRow row = new TableRow(this);
            for (int j = 0; j < 5; j++) {
                TextView t = new TextView(this);
                t.setText(head[j]);
                row.addView(t);
            }
            tl.addView(row);
            for (int pos = 0; pos < 5; pos++) {
                row = new TableRow(this);
                for (int j = 0; j < 5; j++) {
                    tv[i][pos][j] = new TextView(this);
                    row.addView(tv[i][pos][j]);
                }
                tl.addView(row);
            }
        }
        score_pbOK = (Button) scoreView.findViewById(R.id.score_ok);
        score_pbOK.setOnClickListener(this);
        // Static so the game classes can reach it; setupTable later makes the current game its
        // click listener.
        Game.score_pbReset = (Button) scoreView.findViewById(R.id.score_reset);

        rulesView = View.inflate(this, R.layout.rules, null);
        rulesText = (TextView) rulesView.findViewById(R.id.rules_text);
        // Rikken's rules until setRules chooses by game.
        rulesText.setText(R.string.rules_rikken);

        infoView = View.inflate(this, R.layout.info, null);
        ((TextView) infoView.findViewById(R.id.info_version)).setText("Kaartspellen versie " + BuildConfig.VERSION_NAME);
        id_pbGulden = (Button) infoView.findViewById(R.id.info_gulden);
        id_pbGulden.setOnClickListener(this);

        // The table's chat icon replaces it; on TV the options reach it before the first table.
        chatAlert = new ImageView(this);

        // Its yes and no buttons come back to onClick by id, as they have no fields of their own.
        closeView = View.inflate(this, R.layout.close, null);
        closeView.findViewById(R.id.close_yes).setOnClickListener(this);
        closeView.findViewById(R.id.close_no).setOnClickListener(this);
    }

    /** dp to pixels. */
    public static int getDDV(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative dp: 3 dp at
        // scale 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * scale + 0.5f);
    }

    /** dp to pixels for the tablet panes. */
    public static int getDDV2(int dp) {
        // The same conversion as getDDV.
        return getDDV(dp);
    }

    /** A text size in sp, grown with the cards in full screen. */
    public static float getDDV3(int size) {
        // The float cast avoids integer division: if WIDTH2 were twice WIDTH1, 14 sp would become
        // 28 sp in full screen.
        return fullScreen ? size * (float) CardView.WIDTH2 / CardView.WIDTH1 : size;
    }

    public static boolean isOnline() {
        // Null checks come first, so no session, or a session without a socket, counts as offline.
        return session != null && session.socket != null && !session.socket.isClosed();
    }

    public static boolean isSolitaire() {
        // The online check comes first, so a session with an open socket is never solitaire,
        // whatever mode holds.
        return !isOnline() && mode != ONLINE && mode != AUTOPLAY;
    }

    public static boolean isAutoPlay() {
        return !isOnline() && mode == AUTOPLAY;
    }

    /** Tablet only: the table alone with the cards of set 2, or back with set 1. */
    public static void setFullScreen(boolean full) {
        fullScreen = full;
        // Set 2 is the larger card set for full screen, set 1 the normal one.
        int set = full ? CardView.SET_2 : CardView.SET_1;
        CardView.resize(set);
        ColorIndicator.resize(set);
        ColorSelector.resize(set);
        // The card sizes change first, then only the table of the current game resizes its view,
        // if it has been created.
        switch (gt) {
            case 0: if (RikkenTable.tableView != null) RikkenTable.tableView.resize(); break;
            case 1: if (ToepenTable.tableView != null) ToepenTable.tableView.resize(); break;
            default: if (TroevenTable.tableView != null) TroevenTable.tableView.resize(); break;
        }
        // Only the chat icon has a full-screen variant; the maximize icon (iconStat 2) keeps its
        // image.
        if (iconStat == 1)
            chatAlert.setImageResource(full ? R.drawable.chat_fs : R.drawable.chat);
        // tableView stays null until setupTable has added the table view.
        if (vwMan.tableView != null)
            vwMan.tableView.requestLayout();
    }

    /** Called from the session, emulator and timer threads: the work is done on the main looper. */
    public static void handle(final int what, final Object obj) {
        // obj is passed on unchanged; because the handler is on the main looper, doHandle never
        // runs at the same time as UI code.
        handler.post(new Runnable() {
            public void run() {
                act.doHandle(what, obj);
            }
        });
    }

    private static Game game() {
        // Same mapping as gt: 0 Rikken, 1 Toepen, anything else Troeven.
        return gt == 0 ? RikkenTable.game : gt == 1 ? ToepenTable.game : TroevenTable.game;
    }

    private static TextView tableStatus() {
        return gt == 0 ? RikkenTable.status : gt == 1 ? ToepenTable.status : TroevenTable.status;
    }

    private void doHandle(int what, Object obj) {
        // Each code reads either a (an ArgList) or s (a String); the other one is null, so the
        // sender must pass the type its code expects.
        ArgList a = obj instanceof ArgList ? (ArgList) obj : null;
        String s = obj instanceof String ? (String) obj : null;
        switch (what) {
            // Code 1 follows a successful connection: the session either creates the group or logs
            // on with the device type, "T" on a TV and "A" otherwise.
            case 1:
                if (makeCug)
                    session.makeCug(etCug.getText(), etCugPassword.getText());
                else {
                    // cug is saved before the logon so that later screens know the group.
                    cug = etCug.getText().toString();
                    session.logon(TV ? "T" : "A", etUser.getText(), etPassword.getText(), cug, etCug.getText(), etCugPassword.getText());
                }
                break;
            case 2: status.setText(s); break;
            // Code 3 shows a message and re-enables both logon buttons, so the user can try again
            // on the same session.
            case 3: status.setText(s); pbStart.setEnabled(true); pbNewCug.setEnabled(true); break;
            case 4:
                // A second end of the same session (CLOSED, then the closed socket) says nothing.
                if (session != null && !session.reset && vwMan.getCurrentView() == ViewManager.LOGON)
                    break;
                // Code 4 ends the session: stopTable, then back to logon with the reason and
                // active buttons.
                stopTable();
                showLogon();
                status.setText(s);
                pbStart.setEnabled(true);
                pbNewCug.setEnabled(true);
                // Clearing reset makes a second end report for the same session, while logon is
                // shown, return early at the check above.
                if (session != null)
                    session.reset = false;
                // A message of the form "9 text" also opens dialog 1 with the text after the first
                // two characters, e.g. "9 abc" gives "abc".
                if (s != null && s.startsWith("9 ")) {
                    errorMsg = s.substring(2);
                    showDlg(1);
                }
                break;
            // 10 opens the options, 11 and 13 the table, and 12 sets the current game's table
            // status.
            case 10: showOptions(); break;
            case 11:
            case 13: showTable(); break;
            case 12: if (tableStatus() != null) tableStatus().setText(s); break;
            // Codes 20 to 29 pass the message to the current table; 29 exists only on a Toepen
            // table and is cast to it.
            case 20: table.doLeft(); break;
            case 21: table.doBid(s); break;
            case 22: table.doColors(s); break;
            case 23: table.doDraw(s); break;
            case 24: table.doHand(s); break;
            case 25: table.doKnock(s); break;
            case 26: table.doPlay(s); break;
            case 27: table.doPlayer(s); break;
            case 28: table.doReplace(s); break;
            case 29: ((ToepenTable) table).doWash(s); break;
            // Timer ticks go to the current game: 30 to performTick and 31 to performTick2.
            case 30:
                if (gt == 0) RikkenTable.game.performTick();
                else if (gt == 1) ToepenTable.game.performTick();
                else TroevenTable.game.performTick();
                break;
            case 31:
                if (gt == 0) RikkenTable.game.performTick2();
                else if (gt == 1) ToepenTable.game.performTick2();
                else TroevenTable.game.performTick2();
                break;
            // Code 32 is the Rikken bidder's own tick.
            case 32: RikkenGame.bidder.performTick(); break;
            // Codes 40 to 45 carry an ArgList, whose fields each target method takes in its own
            // order.
            case 40: game().doDraw(a.p1, a.p2, a.p3); break;
            case 41: ToepenTable.game.doKnock(a.p1, a.p2, a.p3); break;
            case 42: TroevenTable.game.doTrump(a.p1, a.p3); break;
            case 43: RikkenGame.bidder.doBid(a.p1, a.p2, a.p3); break;
            case 44: RikkenGame.bidder.doColors(a.p1, a.p2, a.p3); break;
            case 45: ToepenTable.game.doWash(a.p1, a.p2, a.p5, a.p3); break;
            // Code 50 sets the select status and enables its buttons only when p3 is true.
            case 50:
                select.status.setText(a.p4);
                if (a.p3)
                    select.enableButtons(true);
                break;
            case 51: select.addEntry((SelectEntry) obj); break;
            case 52: select.removeEntry((Integer) obj); break;
            case 60: chatList.doChat(a.p4, a.p3); break;
            // The progress value arrives as decimal text and is applied only while a progress
            // dialog exists.
            case 70: if (Table.pd != null) Table.pd.setProgress(Integer.parseInt(s)); break;
            case 80: game().showAd(); break;
        }
    }

    @Override
    public void onClick(View v) {
        // The close dialog's buttons have no fields, so they are matched by id.
        int id = v.getId();
        if (v == pbStart || v == pbNewCug) {
            start(v == pbNewCug);
        } else if (v == opt_pbOK) {
            // The first OK builds the table; later ones just return to it.
            if (vwMan.tableView == null)
                setupTable();
            else
                showTable();
            // On tablets the options are closed after returning to the table.
            if (TABLET)
                vwMan.closeView(ViewManager.OPTIONS);
        } else if (v == score_pbOK) {
            if (TABLET)
                vwMan.closeView(ViewManager.OPTIONS);
            else
                showTable();
        } else if (v instanceof CardView) {
            // chooseBack sets CardView.cBack, and that value is then stored for the next start.
            chooseBack(((CardView) v).pBack);
            pref.edit().putInt("CardBack", CardView.cBack).apply();
        } else if (v == chatAlert) {
            // State 1 opens the chat; state 2 toggles full screen and shows the table.
            if (iconStat == 1)
                vwMan.setView(ViewManager.CHAT);
            else if (iconStat == 2) {
                setFullScreen(!fullScreen);
                vwMan.setView(ViewManager.TABLE);
            }
        } else if (v == id_pbGulden) {
            if (launchGulden != null)
                startActivity(launchGulden);
        } else if (id == R.id.close_yes) {
            // Yes on the logon view finishes the activity; online it sends CLOSE and waits for the
            // session's end; offline it stops the game and returns to logon.
            dismissDlg5();
            if (vwMan.getCurrentView() == ViewManager.LOGON)
                finish();
            else if (isOnline())
                session.doCommand2("CLOSE");
            else {
                stopTable();
                showLogon();
                status.setText("");
            }
        } else if (id == R.id.close_no) {
            dismissDlg5();
        }
    }

    /** The back of every face-down card; its preview in Opties stands out, the table redraws. */
    private void chooseBack(int back) {
        // The chosen preview is fully opaque and the others 40%; the table's cards are invalidated
        // so they redraw with the new back.
        CardView.cBack = back;
        for (int i = 0; i < backs.getChildCount(); i++)
            backs.getChildAt(i).setAlpha(i == back ? 1f : 0.4f);
        if (Table.deck != null)
            for (CardView card : Table.deck)
                if (card != null)
                    card.invalidate();
    }

    /** The rules of the game at the table, or of the game chosen on the logon view. */
    private void showRules() {
        // Once a table exists, it shows the rules of the game being played, not what the logon
        // view now has checked.
        setRules(vwMan.tableView != null ? gt : checked(rgGame, 0));
        vwMan.setView(ViewManager.RULES);
    }

    /** The rules of game g in the rules view (on tablets the right pane shows it beside the table). */
    private void setRules(int g) {
        // Same mapping as gt, with any value other than 0 or 1 giving Troeven.
        rulesText.setText(g == 0 ? R.string.rules_rikken : g == 1 ? R.string.rules_toepen : R.string.rules_troeven);
    }

    /** The logon view under the app's name. */
    private void showLogon() {
        // The title is set after the view change, with the app name.
        vwMan.setView(ViewManager.LOGON);
        vwMan.setTitle(ViewManager.LOGON, getString(R.string.app_name));
    }

    /** The index of the group's checked button, or the default when none is. */
    private int checked(RadioGroup group, int def) {
        // With nothing checked, the id is -1 and findViewById returns null, so indexOfChild gives
        // -1 and the default is used; the index counts every child of the group.
        int i = group.indexOfChild(logonView.findViewById(group.getCheckedRadioButtonId()));
        return i < 0 ? def : i;
    }

    private static void showTable() {
        // Table.title is read each time, so it follows the current game.
        vwMan.setView(ViewManager.TABLE);
        vwMan.setTitle(ViewManager.TABLE, Table.title);
    }

    private void dismissDlg5() {
        // Nulled after dismissing, so a second call does nothing.
        if (dlgFrag5 != null) {
            dlgFrag5.dismiss();
            dlgFrag5 = null;
        }
    }

    /** Start on the logon view: a name without ',' (records are comma-separated), then go. */
    private void start(boolean newCug) {
        // The name is trimmed, so a name of only spaces counts as empty.
        String name = etUser.getText().toString().trim();
        if (name.length() == 0) {
            status.setText("Vul eerst je naam in..");
            return;
        }
        if (name.indexOf(',') >= 0) {
            status.setText("Een naam mag geen komma bevatten..");
            return;
        }
        // The game defaults to 0 (Rikken) and the mode to 1 (Solitaire) when nothing is checked;
        // the rules follow the chosen game right away.
        gt = checked(rgGame, 0);
        gts = GAMES[gt];
        setRules(gt);
        mode = checked(rgMode, 1);
        sts = MODES[mode];
        // A new start clears the flags left over from a previous session.
        leaving = false;
        newIntent = false;
        makeCug = newCug;
        // Offline play has no session or group; it goes to the options, and their OK builds the
        // table.
        if (mode != ONLINE) {
            if (newCug) {
                status.setText("Een groep maken kan alleen online..");
                return;
            }
            session = null;
            cug = "";
            showOptions();
            return;
        }
        // Still connected after a refused logon or a new group: the same session logs on again.
        if (isOnline()) {
            // Both buttons stay disabled until a session message (code 3 or 4) enables them again.
            pbStart.setEnabled(false);
            pbNewCug.setEnabled(false);
            handle(1, null);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            showDlg(6); // Back on it leaves Start enabled; connect() greys the buttons
        else
            connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // connect() runs for this request code whether the permission was granted or refused.
        if (requestCode == MY_READ_PHONE_STATE)
            connect();
    }

    private void connect() {
        // The buttons are disabled before connecting, so a second tap cannot start another
        // connection.
        pbStart.setEnabled(false);
        pbNewCug.setEnabled(false);
        status.setText("Verbinding maken met de server..");
        // ANDROID_ID can be null, and then "?" is sent in its place.
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new SessionCreate().execute(getString(R.string.server_host), BuildConfig.VERSION_NAME, device == null ? "?" : device);
    }

    private void showOptions() {
        // The wash option and the three-or-four player choice are shown only for Toepen.
        boolean toepen = gt == 1;
        opt_cbWash.setVisibility(toepen ? View.VISIBLE : View.GONE);
        ((View) opt_rb3.getParent()).setVisibility(toepen ? View.VISIBLE : View.GONE);
        // Enabled again on every visit to the options.
        opt_cbWash.setEnabled(true);
        opt_rb3.setEnabled(true);
        opt_rb4.setEnabled(true);
        vwMan.addView(ViewManager.OPTIONS, optionsView);
        vwMan.setView(ViewManager.OPTIONS);
    }

    /** The table of the chosen game, in the order that its classes need. */
    private void setupTable() {
        // Offline, setupTable creates a session without a host; if that throws IOException,
        // session keeps its previous value.
        if (!isOnline()) {
            try {
                session = new Session(null);
            } catch (java.io.IOException e) {
                // no host, no socket
            }
            // Set for offline play only; stopTable sets it to -1 to end the game.
            Session.game = 1;
        }
        int layout;
        switch (gt) {
            case 0: table = new RikkenTable(); layout = R.layout.rikken_table; break;
            case 1: table = new ToepenTable(); layout = R.layout.toepen_table; break;
            default: table = new TroevenTable(); layout = R.layout.troeven_table; break;
        }
        // Reset on every table setup, before the game's table starts.
        Game.wDraw = 800;
        Game.wStrike = 1600;
        // Rikken's bid view is created before the layout is inflated and added to the table view
        // after showTable.
        if (gt == 0)
            RikkenTableView.bidView = RikkenBidder.createBidView();
        View root = View.inflate(this, layout, null);
        TableView tableView = (TableView) root.findViewById(R.id.table_view);
        TextView tStatus = (TextView) root.findViewById(R.id.table_status);
        switch (gt) {
            // The table classes keep their view and status in static fields, which tableStatus and
            // setFullScreen read.
            case 0: RikkenTable.tableView = (RikkenTableView) tableView; RikkenTable.status = tStatus; break;
            case 1: ToepenTable.tableView = (ToepenTableView) tableView; ToepenTable.status = tStatus; break;
            default: TroevenTable.tableView = (TroevenTableView) tableView; TroevenTable.status = tStatus; break;
        }
        // The table's own chat icon replaces the placeholder made in createViews, and it gets this
        // activity as its listener.
        chatAlert = (ImageView) root.findViewById(R.id.table_chat_alert);
        chatAlert.setOnClickListener(this);
        iconStat = 0;
        if (TABLET) {
            iconStat = 2;
            chatAlert.setImageResource(R.drawable.maximize);
            chatAlert.setVisibility(View.VISIBLE);
        }
        // The score reset button goes to the current game.
        Game.score_pbReset.setOnClickListener(game());
        // Clears all 50 score cells (2 tables, 5 rows, 5 columns) left from an earlier table.
        for (int i = 0; i < 2; i++)
            for (int pos = 0; pos < 5; pos++)
                for (int j = 0; j < 5; j++)
                    tv[i][pos][j].setText("");
        // Only online play has a select view, with the adapter handling its buttons and list
        // clicks.
        if (isOnline()) {
            selectView = View.inflate(this, R.layout.select, null);
            listView = (ListView) selectView.findViewById(R.id.select_list);
            select = new SelectAdapter(this, R.layout.select_entry4);
            select.status = (TextView) selectView.findViewById(R.id.select_status);
            select.pbNew = (Button) selectView.findViewById(R.id.select_new);
            select.pbSel = (Button) selectView.findViewById(R.id.select_join);
            select.pbNew.setOnClickListener(select);
            select.pbSel.setOnClickListener(select);
            listView.setAdapter(select);
            listView.setOnItemClickListener(select);
            SelectAdapter.title = gts + " spelkeuze";
            vwMan.addView(ViewManager.SELECT, selectView);
        }
        // TABLE is added last, then shown with its title.
        vwMan.addView(ViewManager.SCORE, scoreView);
        vwMan.addView(ViewManager.CHAT, chatView);
        vwMan.addView(ViewManager.TABLE, root);
        showTable();
        if (gt == 0)
            RikkenTable.tableView.addBidView();
        // Each table's init runs after its view, status and chat icon are in place.
        switch (gt) {
            case 0: ((RikkenTable) table).init(); break;
            case 1: ((ToepenTable) table).init(); break;
            default: ((TroevenTable) table).init(); break;
        }
        // Offline, table.doPlay gets "0" directly, as doHandle's code 26 would pass on a play
        // message.
        if (!isOnline())
            table.doPlay("0");
    }

    /**
     * Ends the offline game or the table of an ended session: its threads stop at their next check.
     * The table stays, since their late handle calls still reach it and find the game ended.
     */
    private void stopTable() {
        // Nulls dialogs 2 and 4 after dismissing them; dismissAllowingStateLoss also works after
        // the state has been saved.
        Session.game = -1;
        pendingPayDialog = false;
        if (dlgFrag4 != null) {
            dlgFrag4.dismissAllowingStateLoss();
            dlgFrag4 = null;
        }
        if (dlgFrag2 != null) {
            dlgFrag2.dismissAllowingStateLoss();
            dlgFrag2 = null;
        }
        // The progress dialog is dismissed but the field is left as it is; code 70 still checks it
        // for null.
        if (Table.pd != null)
            Table.pd.dismiss();
        enableStartChat = false;
    }

    public void showDlg(int id) {
        // Dialog 4 cannot be shown after the state is saved, so it is flagged and onResume shows
        // it.
        if (id == 4 && getSupportFragmentManager().isStateSaved()) {
            pendingPayDialog = true;
            return;
        }
        AlertDialogFragment frag = AlertDialogFragment.newInstance(id);
        switch (id) {
            case 2: dlgFrag2 = frag; break;
            case 3: dlgFrag3 = frag; break;
            case 4: dlgFrag4 = frag; break;
            case 5: dlgFrag5 = frag; break;
        }
        // Each dialog is tagged "dlg" plus its id.
        frag.show(getSupportFragmentManager(), "dlg" + id);
    }

    /** Shows dialog 1, which closes the activity, from any thread. */
    public static void closeOnUnidentifiedException() {
        // errorMsg is set before the post, so dialog 1 has its text when it is built on the main
        // thread.
        errorMsg = "Er is een onverwachte fout opgetreden, de app wordt gesloten..";
        handler.post(new Runnable() {
            public void run() {
                act.showDlg(1);
            }
        });
    }

    public void requestNewInterstitial() {
        // The loaded ad is kept only on success; no callback handles a failed load.
        InterstitialAd.load(this, "cgame-interstitial", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
            }
        });
    }

    /** TV: back to the table view with the focus on it. */
    public void restoreTableFocus() {
        showTable();
        // The focus goes to the table_view child, not to the root.
        vwMan.tableView.findViewById(R.id.table_view).requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before showDlg(4), so the dialog is shown once.
        if (pendingPayDialog) {
            pendingPayDialog = false;
            showDlg(4);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Online, a new intent sets reset and shuts down the socket's input; the reader then ends,
        // and code 4 is not skipped while reset is set.
        if (isOnline()) {
            newIntent = true;
            session.reset = true;
            try {
                session.socket.shutdownInput();
            } catch (java.io.IOException e) {
                // the reader ends either way
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logon leaves the app; before a table exists it sends CLOSE online or shows logon
        // offline; at the table it asks through dialog 5; on any other view it returns to the
        // table.
        int view = vwMan.getCurrentView();
        if (view == ViewManager.LOGON)
            super.onBackPressed();
        else if (vwMan.tableView == null && isOnline())
            session.doCommand2("CLOSE"); // logged on: CLOSED brings back the logon view
        else if (vwMan.tableView == null)
            showLogon();
        else if (view == ViewManager.TABLE)
            showDlg(5);
        else
            showTable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // miStartChat is kept so onPrepareOptionsMenu can retitle it.
        miStartChat = menu.add(0, MI_START, 0, startChat);
        menu.add(0, MI_SELECT, 0, "Spelkeuze");
        menu.add(0, MI_SCORES, 0, "Scores");
        menu.add(0, MI_RULES, 0, "Spelregels");
        menu.add(0, MI_OPTIONS, 0, "Opties");
        menu.add(0, MI_INFO, 0, "Info");
        menu.add(0, MI_CLOSE, 0, "Afsluiten");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Select, Scores and Options need a table; Select also needs online play with blockSelect
        // off; Rules, Info and Close are always enabled.
        boolean atTable = vwMan.tableView != null;
        miStartChat.setTitle(startChat);
        miStartChat.setEnabled(atTable && enableStartChat);
        menu.findItem(MI_SELECT).setEnabled(atTable && isOnline() && !blockSelect);
        menu.findItem(MI_SCORES).setEnabled(atTable);
        menu.findItem(MI_OPTIONS).setEnabled(atTable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MI_START:
                // "Start" sends a play request only online; any other title opens the chat.
                if (startChat.equals("Start")) {
                    if (isOnline())
                        session.sendPlay();
                } else
                    vwMan.setView(ViewManager.CHAT);
                return true;
            case MI_SELECT:
                // The title set at setupTable, with the game's name.
                vwMan.setView(ViewManager.SELECT);
                vwMan.setTitle(ViewManager.SELECT, SelectAdapter.title);
                return true;
            case MI_SCORES: vwMan.setView(ViewManager.SCORE); return true;
            case MI_RULES: showRules(); return true;
            case MI_OPTIONS: vwMan.setView(ViewManager.OPTIONS); return true;
            case MI_INFO: showDlg(3); return true;
            case MI_CLOSE: showDlg(5); return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
