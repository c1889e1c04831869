package cards.cgame;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Layout of graphical table image and player info. */
public abstract class TableView extends ViewGroup implements View.OnTouchListener {
	public Point strike = new Point();
	public Point[] loc = new Point[5];
	public Rect[] pa = new Rect[5];
	protected int xOff, yOff, WIDTH, HEIGHT;
	public static PlayerBox[] pb;
	public static CardView[] draw;
	public static StrikeView strikeView;

	/** Constructor, needed for loading from XML. */
	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 5; i++) {
			loc[i] = new Point();
			pa[i] = new Rect();
		}
		setOnTouchListener(this);
		// strikeView is static and replaced by each new table view.
		strikeView = new StrikeView(context);
		strikeView.showing = false;
	}

	/** Additional initialization. */
	public void init() {
		;
	}

	/** Measure the space for this view. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		xOff = yOff = 0;
		WIDTH = w;
		HEIGHT = h;
		// The drawing area is capped and centred: width 1000 with a cap of 800 gives xOff 100. The
		// measured size stays the full size.
		int maxW = Main.getDDV(360);
		int maxH = Main.getDDV(540);
		if (w > maxW) {
			WIDTH = maxW;
			xOff = (w - maxW)/2;
		}
		if (h > maxH) {
			HEIGHT = maxH;
			yOff = (h - maxH)/2;
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public abstract void setCards();

	/** Lay out a child view, adding the offsets according to current dimensions. */
	public void layout(View view, int l, int t, int r, int b) {
		// Children must be laid out through this so the centring offsets apply.
		view.layout(l + xOff, t + yOff, r + xOff, b + yOff);
	}
	
	/** Toggle the last strike view when its area of the table is touched. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!Main.leaving && Session.game >= 1) {
			// Other touch events are consumed, so only a press toggles the view.
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				return true;
			}
			// Inclusive hit test on the strike area, shifted by the offsets.
			if (!(event.getX() < xOff + strike.x) && !(event.getX() > xOff + strike.x + StrikeView.WIDTH)
				&& !(event.getY() < yOff + strike.y) && !(event.getY() > yOff + strike.y + StrikeView.HEIGHT)) {
				// No toggling during autoplay, before the first strike, or while a card is
				// selected.
				if (!Main.isAutoPlay() && strikeView.lastStrike != null && Game.numStrikes > 0 && Player.selectedCard == null) {
					if (!strikeView.showing) {
						strikeView.showing = true;
						addView(strikeView);
					} else {
						removeStrikeView();
					}
				}
			}
		}
		return true;
	}

	/** Safe way of making sure that the strike view is removed from the screen. */
	public synchronized void removeStrikeView() {
		// The flag keeps the view from being added twice or removed when absent.
		if (strikeView.showing) {
			strikeView.showing = false;
			removeView(strikeView);
		}
	}

	/** Show a drawn card face up on the table. */
	public void drawCard(int cardNo, CardView c) {
		removeStrikeView();
		draw[cardNo] = c;
		// Removes c first in case it is already a child here, so addView does not fail.
		removeView(c);
		c.setPortrait(true);
		addView(c);
		c.facedown = false;
		c.requestLayout();
	}

	/** Set player name. */
	public void setName(int pNum, String name) {
		// Player numbers map through getPos to box positions.
		pb[Game.getPos(pNum)].setName(name);
	}
	
	/** Set player name from an int value. */
	public void setName(int pNum, int id) {
		pb[Game.getPos(pNum)].setName(id);
	}

	/** Set player score. */
	public void setScore(int pNum, int value) {
		pb[Game.getPos(pNum)].setScore(value);
	}

	/** Set the cards of the last strike in the strike view. */
	public void setLastStrike(CardView[] card, int starter) {
		removeStrikeView();
		strikeView.setStrike(card, starter);
	}

	/** Hide and effectively clear the last strike view. */
	public void resetLastStrike() {
		removeStrikeView();
		strikeView.reset();
	}
}
