/*
 * Lays out a view group with a title bar and a pane on each side of a split point, or a single
 * title bar over one pane in full-screen mode. onMeasure takes the offered size, and onLayout
 * picks the two-pane or the full-screen arrangement from Main.fullScreen. setView decides which
 * view fills each pane: LOGON and TABLE set the shared static left pane, and any other id swaps
 * the right pane. It also remembers the last regular right view and its title, which closeView
 * restores when options, scores or rules are closed.
 */
package cards.cgame;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabletView extends ViewGroup {
/**
 * WIDTH and HEIGHT are the sizes from the last onMeasure. divider is the x where the left pane
 * ends and the right one starts. tbarHeight is recomputed on every layout pass.
 */
private int WIDTH, HEIGHT, divider, tbarHeight;
private ViewManager VM;
private TextView title1, title2;
/**
 * view2 is the visible right pane and view3 the view it replaced. view4 is the last regular right
 * view, which closeView returns to, and rulesView is the last rules view shown.
 */
private View view2, view3, view4, rulesView;
/**
 * Holds the right title of the regular view while options or scores cover it.
 */
private CharSequence title3;
/**
 * Static, so the left or full-screen pane is shared by every TabletView and outlives each one.
 */
public static View view1;
public static final int VIEW1 = 1, VIEW2 = 2;

/**
 * Creates no title bars and sets no VM; the layout methods dereference both, so only the
 * two-argument constructor gives a view that can be laid out.
 */
public TabletView(Context context)
{
super(context);
}

public TabletView(Context context, ViewManager manager)
{
super(context);
VM = manager;
title1 = new TextView(context);
title1.setGravity(Gravity.CENTER);
title1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
title1.setTextColor(Color.WHITE);
title1.setBackgroundResource(android.R.drawable.title_bar);
addView(title1);
title2 = new TextView(context);
title2.setGravity(Gravity.CENTER);
title2.setTextSize(14);
title2.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
title2.setTextColor(Color.WHITE);
title2.setBackgroundResource(android.R.drawable.title_bar);
addView(title2);
}

/**
 * Takes the full offered size in both directions whatever the spec mode; the children are measured
 * only in onLayout.
 */
protected void onMeasure(int wMeasureSpec, int hMeasureSpec)
{
WIDTH = MeasureSpec.getSize(wMeasureSpec);
HEIGHT = MeasureSpec.getSize(hMeasureSpec);
setMeasuredDimension(WIDTH, HEIGHT);
}

/**
 * Because the choice is made on each pass, a change to Main.fullScreen takes effect at the next
 * layout.
 */
public void onLayout(boolean changed, int l, int t, int r, int b)
{
if (Main.fullScreen)
  onLayout2(changed, l, t, r, b);
else
  onLayout1(changed, l, t, r, b);
}

public void onLayout1(boolean changed, int l, int t, int r, int b)
{
int wSpec, hSpec, left, top, width, height, dialogWidth;
tbarHeight = Main.getDDV2(24);
title1.setTextSize(14);
// divider is only set by setView(ViewManager.LOGON), so until then the left title bar and pane
// are laid out zero wide.
wSpec = MeasureSpec.makeMeasureSpec(divider, MeasureSpec.EXACTLY);
hSpec = MeasureSpec.makeMeasureSpec(tbarHeight, MeasureSpec.EXACTLY);
title1.measure(wSpec, hSpec);
title1.layout(0, 0, divider, tbarHeight);
title2.layout(divider, 0, VM.SCREEN_HEIGHT, tbarHeight);
dialogWidth = Main.getDDV2(360);
if (view1 != null)
  if (view1 == VM.logonView) {
    // The logon dialog gets a fixed width and a height spec of 0, which is UNSPECIFIED, so it
    // picks its own height. It is then centred in the left pane below the title bar.
    wSpec = MeasureSpec.makeMeasureSpec(dialogWidth, MeasureSpec.EXACTLY);
    view1.measure(wSpec, 0);
    width = view1.getMeasuredWidth();
    height = view1.getMeasuredHeight();
    // With divider 800, width 600, HEIGHT 1200, tbarHeight 50 and height 400, left is 100 and top
    // is 50 + 750/2 = 425.
    left = (divider - width) / 2;
    top = tbarHeight + (HEIGHT - tbarHeight - height) / 2;
    view1.layout(left, top, left + width, top + height);
    }
  else {
    // Any other left view fills the whole left pane under the title bar.
    width = divider;
    height = HEIGHT - tbarHeight;
    wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    view1.measure(wSpec, hSpec);
    left = 0;
    top = tbarHeight;
    view1.layout(left, top, left + width, top + height);
    }
// Options and scores are sized like the logon dialog: their own height and a fixed width, centred
// in the right pane.
if (view2 != null && (view2 == VM.optionsView || view2 == VM.scoreView)) {
  wSpec = MeasureSpec.makeMeasureSpec(dialogWidth, MeasureSpec.EXACTLY);
  view2.measure(wSpec, 0);
  width = view2.getMeasuredWidth();
  height = view2.getMeasuredHeight();
  left = divider + (WIDTH - divider - width) / 2;
  top = tbarHeight + (HEIGHT - tbarHeight - height) / 2;
  view2.layout(left, top, left + width, top + height);
  }
else if (view2 != null) {
  // The select view keeps a fixed width centred in the right pane; every other right view fills
  // it.
  if (view2 != null && view2 == VM.selectView) {
    width = Main.getDDV2(480);
    left = divider + (WIDTH - divider - width) / 2;
    }
  else {
    width = WIDTH - divider;
    left = divider;
    }
  height = HEIGHT - tbarHeight;
  wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
  hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
  view2.measure(wSpec, hSpec);
  top = tbarHeight;
  view2.layout(left, top, left + width, top + height);
  }
}

public void onLayout2(boolean changed, int l, int t, int r, int b)
{
int wSpec, hSpec, width, height;
switch (Main.density) {
  case 1:
    tbarHeight = (CardView.SIZE == CardView.MEDIUM) ? 36 : 48;
    break;
  case 2:
    tbarHeight = (CardView.SIZE == CardView.LARGE) ? 48 : 64;
    break;
  case 3:
    tbarHeight = 96;
    break;
  case 5:
    tbarHeight = 36;
    break;
  case 6:
    tbarHeight = 48;
    break;
  default:
    tbarHeight = 128;
    break;
  }
title1.setTextSize(Main.getDDV3(14));
wSpec = MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY);
hSpec = MeasureSpec.makeMeasureSpec(tbarHeight, MeasureSpec.EXACTLY);
title1.measure(wSpec, hSpec);
// Only title1 and view1 are laid out here; title2 and view2 keep their last bounds, and setView
// for TABLE hides them.
title1.layout(0, 0, WIDTH, tbarHeight);
if (view1 != null) {
  width = WIDTH;
  height = HEIGHT - tbarHeight;
  wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
  hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
  view1.measure(wSpec, hSpec);
  view1.layout(0, tbarHeight, width, tbarHeight + height);
  }
}

/**
 * Ids LOGON and TABLE set the left pane and return early. Every other id puts v into the right
 * pane, first leaving full-screen mode if needed, then sets the right title and, on TV, the focus.
 */
public void setView(int id, View v)
{
switch (id) {
  case ViewManager.LOGON:
    // Fixes the split point for two-pane layout; no other id changes it.
    divider = VM.SCREEN_HEIGHT - Main.getDDV2(480);
    view1 = v;
    view1.setVisibility(View.VISIBLE);
    return;
  case ViewManager.TABLE:
    // Once the table replaces the logon view, the logon view is hidden. A later TABLE call with a
    // view already in place keeps the existing view1 and ignores v.
    if (view1 == VM.logonView) {
      view1.setVisibility(View.INVISIBLE);
      view1 = null;
      }
    if (view1 == null) {
      view1 = v;
      view1.setVisibility(View.VISIBLE);
      }
    if (Main.fullScreen) {
      Main.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // view2 is dereferenced here and below, so a right-pane view must already be set before
      // TABLE is used.
      view2.setVisibility(View.INVISIBLE);
      title2.setVisibility(View.INVISIBLE);
      }
    else {
      // Reaching the table in two-pane mode with chat already on the right moves the chat icon
      // from state 1 to 2.
      if (Main.iconStat == 1 && view2 == VM.chatView) {
        Main.iconStat = 2;
        Main.chatAlert.setImageResource(R.drawable.maximize);
        }
      Main.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      view2.setVisibility(View.VISIBLE);
      title2.setVisibility(View.VISIBLE);
      }
    return;
  default:
    break;
  }
// Any right-pane view ends full-screen mode. Outside full screen and off TV, asking for the view
// already shown does nothing. On TV it still resets the title and focus below, then stops before
// the swap.
if (Main.fullScreen) {
  Main.setFullScreen(false);
  if (Main.iconStat != 1) {
    Main.iconStat = 2;
    Main.chatAlert.setImageResource(R.drawable.maximize);
    }
  Main.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }
else if (!Main.TV && v == view2)
  return;
switch (id) {
  case ViewManager.OPTIONS:
    // Keeps the regular view's right title so closeView can restore it when the options close.
    if (view2 == view4)
      title3 = title2.getText();
    title2.setText("Opties");
    if (Main.TV) {
      Main.chatAlert.clearAnimation();
      Main.opt_pbOK.requestFocus();
      }
    break;
  case ViewManager.SELECT:
    if (Main.TV) {
      Main.chatAlert.clearAnimation();
      if (Main.select.pbNew.isEnabled())
        Main.select.pbNew.requestFocus();
      else
        v.requestFocus();
      }
    break;
  case ViewManager.CHAT:
    title2.setText("Praatje");
    if (Main.TV) {
      Main.chatAlert.clearAnimation();
      Main.chatList.text.requestFocus();
      }
    // On a phone or on TV the chat alert icon is hidden once chat is open.
    if (!Main.TABLET || Main.TV)
      Main.chatAlert.setVisibility(View.INVISIBLE);
    break;
  case ViewManager.SCORE:
    // As after the options, closeView gives back the regular view's right title.
    if (view2 == view4)
      title3 = title2.getText();
    title2.setText("Scores");
    if (Main.TV) {
      Main.chatAlert.clearAnimation();
      if (Main.score_pbOK.isEnabled())
        Main.score_pbOK.requestFocus();
      else if (Game.score_pbReset.isEnabled())
        Game.score_pbReset.requestFocus();
      }
    break;
  default:
    // Options or scores opened over the rules still give back the regular view's title.
    if (view2 == view4)
      title3 = title2.getText();
    title2.setText("Spelregels");
    // Every id not matched above is treated as the rules view.
    rulesView = v;
    rulesView.requestFocus();
    break;
  }
// view4 is what closeView returns to, so the rules, options and score views are never stored in
// it.
if (v != rulesView && v != VM.optionsView && v != VM.scoreView)
  /* save last regular view for opties and spelregels */
  view4 = v;
if (v == view2)
  return;
// The replaced view is kept in view3 and hidden before v is shown, so only one right view is
// visible at a time.
view3 = view2;
if (view2 != null)
  view2.setVisibility(View.INVISIBLE);
view2 = v;
view2.setVisibility(View.VISIBLE);
title2.setVisibility(View.VISIBLE);
}

/**
 * Only VIEW2 can be closed. The right pane goes back to the last regular view with its saved
 * title, or to the rules view when no regular view has been stored; the table view is then
 * redrawn.
 */
public void closeView(int id)
{
if (id != VIEW2)
  return;
view2.setVisibility(View.INVISIBLE);
if (view4 == null) {
  view2 = rulesView;
  title2.setText("Spelregels");
  }
else {
  view2 = view4;
  view3 = null;
  title2.setText(title3);
  }
view2.setVisibility(View.VISIBLE);
if (VM.tableView != null)
  VM.tableView.invalidate();
}

/**
 * Any id other than VIEW1 sets the right title.
 */
public void setTitle(int id, String s)
{
if (id == VIEW1)
  title1.setText(s);
else
  title2.setText(s);
}

}
