/*
 * Draws one player's seat marker: a green box with chosen rounded corners, the name along the top
 * and, centred below it, either an info line or a score with an optional bracketed second score.
 * WIDTH and HEIGHT are static and shared by every box, and resize sets both from the card height,
 * so all boxes measure the same. Text widths are cached whenever a string is set and measured
 * again on resize, and onDraw uses them to centre each line.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

public class PlayerBox extends View {

  public static final int COLOR = Color.rgb(0, 180, 0);

  public static final int NORTH = 2, EAST = 3, SOUTH = 0, WEST = 1;

  /**
   * INFO_TS is read by resize as the info text size, so it has to be set before the first resize.
   */
  public static int INFO_TS, WIDTH, HEIGHT;

  private Paint ptName, ptInfo, ptScore, ptScore2, ptBox;
  private float wName, wInfo, wScore, wScore2;
  private String stName, stInfo, stScore, stScore2;

  private int orientation;
  private RoundRectShape rrs;

  public PlayerBox(Context context) {super(context);}

  public PlayerBox(Context context, int orientation) {

    super(context);

    ptName = new Paint();
    ptName.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    ptName.setAntiAlias(true); ptName.setColor(Color.BLACK);

    ptInfo = new Paint();
    ptInfo.setTypeface(Typeface.SANS_SERIF);
    ptInfo.setAntiAlias(true); ptInfo.setColor(Color.WHITE);

    ptScore = new Paint();
    ptScore.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    ptScore.setAntiAlias(true); ptScore.setColor(Color.BLACK);

    ptScore2 = new Paint();
    ptScore2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    ptScore2.setAntiAlias(true); ptScore2.setColor(Color.BLACK);

    ptBox = new Paint(); ptBox.setColor(COLOR);

    this.orientation = orientation; setOrientation(orientation);

  }

  /**
   * The width is the larger of card height plus 2 and the measured pmb text plus 4. It is then
   * raised by one where needed so that width minus card height is even. For card height 100 and
   * text 101 wide this gives 105, then 106. The difference is never below 2, so the parity check
   * never sees a negative remainder.
   */
  public static void setWidth() {

    Paint pt = new Paint();
    pt.setTypeface(Typeface.SANS_SERIF);
    pt.setTextSize(Main.getDDV(12));
    pt.setAntiAlias(true);

    int wn = (int)pt.measureText(Main.act.getString(R.string.pmb));

    if (CardView.HEIGHT > wn + 2) wn = CardView.HEIGHT+2;
    else wn += 4;

    if ((wn - CardView.HEIGHT)%2 == 1) wn++;
    WIDTH = wn;

  }

  protected void onMeasure(int wp, int hp) {setMeasuredDimension(WIDTH, HEIGHT);}

  /**
   * Reapplies text sizes and cached widths and sets the shared HEIGHT and WIDTH. The shape is
   * rebuilt from the orientation given to the constructor.
   */
  public void resize() {

    ptName.setTextSize(Main.getDDV(14));
    if (stName != null) wName = ptName.measureText(stName);

    ptInfo.setTextSize(INFO_TS);
    if (stInfo != null) wInfo = ptInfo.measureText(stInfo);

    ptScore.setTextSize(Main.getDDV(28));
    if (stScore != null) wScore = ptScore.measureText(stScore);

    ptScore2.setTextSize(Main.getDDV(20));
    if (stScore2 != null) wScore2 = ptScore2.measureText(stScore2);

    HEIGHT = CardView.HEIGHT+2; setWidth(); setOrientation(orientation);

  }

  /**
   * Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. So WEST rounds
   * the bottom corners, NORTH the left ones, EAST the top ones, and SOUTH or any other value the
   * right ones. The argument is not stored.
   */
  public void setOrientation(int or) {

    int corner = Main.getDDV(8);
    float[] c = new float[8];

    switch (or) {

      case WEST : c[4] = corner; c[5] = corner; c[6] = corner; c[7] = corner; break;

      case NORTH : c[0] = corner; c[1] = corner; c[6] = corner; c[7] = corner; break;

      case EAST : c[0] = corner; c[1] = corner; c[2] = corner; c[3] = corner; break;

      case SOUTH :
      default : c[2] = corner; c[3] = corner; c[4] = corner; c[5] = corner; break;

    }

    rrs = new RoundRectShape(c, null, null);

  }

  public void setName(String st) {stName = st; if (st != null) wName = ptName.measureText(st); invalidate();}

  public void setName(int color) {ptName.setColor(color); invalidate();}

  /**
   * Info and score share the centre line, so setting one clears the other, and a null score also
   * drops the second score.
   */
  public void setInfo(String st) {stScore = stScore2 = null; stInfo = st; if (st != null) wInfo = ptInfo.measureText(st); invalidate();}

  public void setInfo(int color) {ptInfo.setColor(color); invalidate();}

  public void setScore(String st) {

    stInfo = null; stScore = st;

    if (st != null) wScore = ptScore.measureText(st);
    else stScore2 = null;

    invalidate();

  }

  public void setScore(int color) {ptScore.setColor(color); ptScore2.setColor(color); invalidate();}

  /**
   * Both strings are measured at once and st2 is shown in brackets. st is measured directly, so it
   * must not be null.
   */
  public void setScore(String st, String st2) {

    stScore = st; wScore = ptScore.measureText(st);
    stScore2 = "[" + st2 + "]"; wScore2 = ptScore2.measureText(stScore2);

    invalidate();

  }

  public void reset() {

    stScore2 = stScore = stInfo = stName = null;
    ptName.setColor(Color.BLACK);
    ptScore.setColor(Color.BLACK);
    ptScore2.setColor(Color.BLACK);

    invalidate();

  }

  /**
   * The name baseline sits one text size below the top, and info and score baselines at (HEIGHT +
   * size)/2, so HEIGHT 102 and size 40 give 71. A score pair is centred as one run: with WIDTH 106
   * and widths 30 and 20, xs is 28 and the bracketed part starts at 58.
   */
  public void onDraw(Canvas canvas) {

    rrs.resize(WIDTH, HEIGHT);
    rrs.draw(canvas, ptBox);

    float fn = ptName.getTextSize(), fs = ptScore.getTextSize(), fi = ptInfo.getTextSize();

    if (stName != null) canvas.drawText(stName, (WIDTH-wName)/2, fn, ptName);

    if (stInfo != null) canvas.drawText(stInfo, (WIDTH-wInfo)/2, (HEIGHT+fi)/2, ptInfo);

    if (stScore2 != null) {

      float xs = (WIDTH-wScore-wScore2) / 2;

      canvas.drawText(stScore, xs, (HEIGHT+fs)/2, ptScore);
      canvas.drawText(stScore2, xs+wScore, (HEIGHT+fs)/2, ptScore2);

    }
    else if (stScore != null) canvas.drawText(stScore, (WIDTH-wScore)/2, (HEIGHT+fs)/2, ptScore);

  }

}
