/*
 * Switches the activity between its screens (logon, options, selection, table, chat, scores,
 * rules, ad), keyed by the int constants. On a phone each screen becomes the whole content view
 * with its own orientation and title. When Main.TABLET is set, every registered view is also added
 * to one TabletView that becomes the content view, and panes are filled through it. addView
 * registers a view, setView shows one and records currentView, and getView returns the view for
 * currentView. Returning to LOGON drops the options, table, score, select and chat views, so they
 * must be added again before setView can show them.
 */
package cards.cgame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

/**
 * A ViewManager - manages (multiple) Views (hence the name)
 */
public class ViewManager {

	public static final int LOGON = 1;
	public static final int OPTIONS = 2;
	public static final int SELECT = 3;
	public static final int TABLE = 4;
	public static final int CHAT = 5;
	public static final int SCORE = 6;
	public static final int RULES = 7;
	public static final int AD = 8;

	private final Activity act;

	/**
	 * Id of the screen last shown by setView; it starts at 0, which matches no constant.
	 */
	public int currentView;
	public View logonView;
	public View optionsView;
	public View selectView;
	public View tableView;
	public View chatView;
	public View scoreView;
	public View rulesView;
	public View adView;

	public int SCREEN_HEIGHT;
	
	/**
	 * Created only when Main.TABLET is set; null means phone mode throughout.
	 */
	private TabletView tablet;
	
	public ViewManager(Activity act) {
		this.act = act;
		if (Main.TABLET) {
			tablet = new TabletView(act, this);
		}
	}

	public void addView(int view, View aView) {
		switch (view) {
		case LOGON:
			logonView = aView;
			break;
		case OPTIONS:
			optionsView = aView;
			break;
		case SELECT:
			selectView = aView;
			break;
		case TABLE:
			tableView = aView;
			break;
		case CHAT:
			chatView = aView;
			break;
		case SCORE:
			scoreView = aView;
			break;
		case RULES:
			rulesView = aView;
			break;
		case AD:
			adView = aView;
			break;
		}
		// Each call also makes the tablet, or the new view itself, the content view and registers
		// it for context menus, so on a phone the last view added is shown; an unknown id stores
		// nothing but still shows the view.
		if (tablet != null) {
			tablet.addView(aView);
		}
		act.registerForContextMenu(Main.TABLET ? tablet : aView);
		act.setContentView(Main.TABLET ? tablet : aView);
	}

	public boolean setView(int view) {
		// On a phone, reselecting the current screen does nothing and returns false; the tablet
		// path always re-applies.
		if (tablet == null && currentView == view) {
			return false;
		}
		switch(view) {
		case LOGON:
			if (tablet == null) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				act.setContentView(logonView);
			} else {
				// Clears the per-session views out of the tablet before logon and rules are shown
				// in landscape.
				if (optionsView != null) {
					tablet.removeView(optionsView);
				}
				if (tableView != null) {
					tablet.removeView(tableView);
				}
				if (scoreView != null) {
					tablet.removeView(scoreView);
				}
				if (selectView != null) {
					tablet.removeView(selectView);
				}
				if (chatView != null) {
					tablet.removeView(chatView);
				}
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Display d = Main.act.getWindowManager().getDefaultDisplay();
				Point p = new Point();
				d.getSize(p);
				SCREEN_HEIGHT = p.x;
				if (Main.fullScreen) {
					CardView.resize(CardView.SET_1);
				}
				tablet.setView(view, logonView);
				tablet.setView(RULES, rulesView);
				act.setContentView(tablet);
			}
			// In both modes these views are forgotten, so the cases below return false for them
			// until addView is called again.
			optionsView = tableView = scoreView = selectView = chatView = null;
			if (Main.etUser.length() != 0) {
				Main.pbStart.requestFocus();
			}
			break;
		case SELECT:
			// Screens that need a registered view return false while it is missing and leave
			// currentView unchanged; RULES and AD have no such check.
			if (selectView == null) {
				return false;
			}
			if (tablet == null) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				act.setContentView(selectView);
			} else {
				tablet.setView(view, selectView);
			}
			break;
		case OPTIONS:
			if (optionsView == null) {
				return false;
			}
			if (tablet == null) {
				act.setTitle("Opties");
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				act.setContentView(optionsView);
			} else {
				tablet.setView(view, optionsView);
			}
			break;
		case TABLE:
			if (tableView == null) {
				return false;
			}
			if (tablet == null) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				act.setContentView(tableView);
			} else {
				tablet.setView(view, tableView);
			}
			break;
		case CHAT:
			if (chatView == null) {
				return false;
			}
			if (tablet == null) {
				act.setTitle("Praatje");
				Main.chatAlert.setVisibility(View.INVISIBLE);
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				act.setContentView(chatView);
			} else {
				tablet.setView(view, chatView);
			}
			break;
		case SCORE:
			if (scoreView == null) {
				return false;
			}
			if (tablet == null) {
				act.setTitle("Scores");
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				act.setContentView(scoreView);
			} else {
				tablet.setView(view, scoreView);
			}
			break;
		case RULES:
			if (tablet == null) {
				act.setTitle("Spelregels");
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				act.setContentView(rulesView);
			} else {
				tablet.setView(view, rulesView);
			}
			break;
		case AD:
			if (tablet == null) {
				act.setTitle("Advertentie");
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				act.setContentView(adView);
			} else {
				tablet.setView(view, adView);
			}
			break;
		}
		// An id matching no case still becomes currentView and returns true.
		currentView = view;
		return true;
	}
	
	public void closeView(int view) {
		// Valid only in tablet mode, since tablet stays null otherwise; layoutTable has the same
		// requirement.
		tablet.closeView(view);
	}

	public void setTitle(int which, String title) {
		if (tablet == null) {
			// On a phone the logon title is always applied, table and select titles only while
			// that screen is current, and others never; on a tablet logon and table share pane
			// VIEW1 and select uses VIEW2.
			if (which == LOGON || ((which == TABLE || which == SELECT) && which == currentView)) {
				act.setTitle(title);
			}
		} else {
			if (which == LOGON) {
				tablet.setTitle(TabletView.VIEW1, title);
			} else if (which == SELECT) {
				tablet.setTitle(TabletView.VIEW2, title);
			} else if (which == TABLE) {
				tablet.setTitle(TabletView.VIEW1, title);
			}
		}
	}
	
	public int getCurrentView() {
		return currentView;
	}

	public View getView() {
		// Any other value, including the initial 0, falls through to rulesView.
		return currentView == LOGON ? logonView : currentView == SELECT ? selectView
				: currentView == TABLE ? tableView
				: currentView == CHAT ? chatView : currentView == OPTIONS ? optionsView
				: currentView == SCORE ? scoreView : currentView == AD ? adView : rulesView;
	}

	public void layoutTable() {
		tablet.removeView(tableView);
		tablet.addView(tableView);
	}
}
