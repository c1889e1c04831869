/*
 * Shows up to five card views of the last strike over a table-colored backdrop with a centered
 * label. resize must run before measuring, since the static WIDTH and HEIGHT and the label offset
 * tOff come from it. setStrike moves the cards into this group, and reset takes them out again.
 * onLayout places each card at loc[Game.getPos(i)], so loc must be filled, for example from
 * getLocation, before layout runs.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.ViewParent;

public class StrikeView extends ViewGroup {
	private final String stText = "Vorige slag";
	private Paint ptText;
	public CardView[] lastStrike;
	public boolean showing;
	public Point[] loc;
	private int sText, tOff;
	private float wText;
	public static int WIDTH, HEIGHT;

	public StrikeView(Context context) {
		super(context);
		ptText = new Paint();
		ptText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		ptText.setAntiAlias(true);
		ptText.setColor(Color.WHITE);
		lastStrike = new CardView[5];
		setWillNotDraw(false);
	}

	/** Recalculate sizes for devices with displays of different dimensions. */
	public void resize() {
		sText = Main.getDDV(12);
		ptText.setTextSize(sText);
		wText = ptText.measureText(stText);
		WIDTH = Main.getDDV(48) + CardView.WIDTH;
		// The label band above the cards is 1.5 times the text size; a text size of 12 gives 18.
		tOff = sText * 3/2;
		HEIGHT = Main.getDDV(54) + CardView.HEIGHT + tOff;
	}

	/** Measure the space for this view. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(WIDTH, HEIGHT);
	}

	/** Layout the cards. */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		CardView cv;
		// Case 5 falls through into case 4. Five players therefore lay out slots 4 and 3, four
		// players lay out slot 3 only, and any other count lays out neither.
		switch(Game.maxPlayers) {
		case 5: {
			if ((cv = lastStrike[4]) != null) {
				cardLayout(cv, loc[Game.getPos(4)]);
			}
		}
		case 4: {
			if ((cv = lastStrike[3]) != null) {
				cardLayout(cv, loc[Game.getPos(3)]);
			}
		}}
		if ((cv = lastStrike[2]) != null) {
			cardLayout(cv, loc[Game.getPos(2)]);
		}
		if ((cv = lastStrike[1]) != null) {
			cardLayout(cv, loc[Game.getPos(1)]);
		}
		if ((cv = lastStrike[0]) != null) {
			cardLayout(cv, loc[Game.getPos(0)]);
		}		
	}

	private void cardLayout(CardView cv, Point p) {
		cv.layout(p.x, p.y, p.x + CardView.WIDTH, p.y + CardView.HEIGHT);
	}

	/** Get locations for last strike, based on the number of players. */
	public Point[] getLocation(int x, int y) {
		Point[] point = new Point[5];
		for (int i = 0; i < 5; i++) {
			point[i] = new Point();
		}
		switch (Game.maxPlayers) {
		case 5: {
			point[0].set(Main.getDDV(34), Main.getDDV(54));
			point[1].set(0, Main.getDDV(46));
			point[2].set(Main.getDDV(14), Main.getDDV(22));
			point[3].set(Main.getDDV(28), 0);
			point[4].set(Main.getDDV(48), Main.getDDV(24));
			break;
		}
		case 3: {
			point[0].set(Main.getDDV(24), Main.getDDV(54));
			point[1].set(0, Main.getDDV(22));
			point[2].set(Main.getDDV(48), 0);
			break;
		}
		// Covers four players and any count other than 3 or 5; slot 4 keeps its origin here.
		default: {
			point[0].set(Main.getDDV(32), Main.getDDV(54));
			point[1].set(0, Main.getDDV(38));
			point[2].set(Main.getDDV(16), 0);
			point[3].set(Main.getDDV(48), Main.getDDV(16));
		}}
		for (int i = 0; i < 5; i++) {
			// Every point, used or not, is shifted by x, y and the label band, so the cards sit
			// below the text.
			point[i].offset(x, tOff + y);
		}
		return point;
	}

	/** Set the cards of the last strike, added in playing order from the starter. */
	public void setStrike(CardView[] card, int starter) {
		reset();
		// Only maxPlayers entries are copied, so card must hold at least that many.
		System.arraycopy(card, 0, lastStrike, 0, Game.maxPlayers);
		for (int i = 0; i < Game.maxPlayers; i++) {
			// Cards are added in playing order, so later cards draw on top; with starter 2 and
			// four players the order is 2, 3, 0, 1.
			int cardNum = (starter + i) % Game.maxPlayers;
			if (lastStrike[cardNum] != null) {
				// A view may have only one parent, so it is detached before addView.
				ViewParent parent = lastStrike[cardNum].getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(lastStrike[cardNum]);
				}
				addView(lastStrike[cardNum]);
			}
		}
	}

	/** Remove all cards from view, and clear the array of last strike. */
	public synchronized void reset() {
		for (int i = 0; i < 5; i++) {
			if (lastStrike[i] != null) {
				removeView(lastStrike[i]);
				lastStrike[i] = null;
			}
		}
	}

	/** Draw label over backdrop. */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Table.COLOR);
		// The baseline at sText keeps the label inside the top band, and the x value centers it
		// horizontally.
		canvas.drawText(stText, (WIDTH - wText)/2, sText, ptText);
	}
}
