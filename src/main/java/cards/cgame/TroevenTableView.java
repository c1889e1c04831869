/*
 * Lays out the Troeven card table: four player boxes at the screen edges (south, west, north, east
 * in slots 0 to 3), each seat's hand of cards beside its box, a central strike area, the OK
 * button, trump colour selector, colour indicator and score text. The constructor builds the child
 * views and calls resize(). onSizeChanged runs init(), which turns the current sizes into the seat
 * areas pa and the strike point. onLayout then places the children from those values, with the
 * hands placed through setCards(). The controls are static fields, so each new instance replaces
 * them for all callers.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Enumeration;

public class TroevenTableView extends TableView {
	public static TextView tvScore;

	public static Button pbOK;
	public static ColorSelector cs;
	public static ColorIndicator ci;

	/**
	 * Horizontal inset that centres a span of CardView.HEIGHT inside PlayerBox.WIDTH; it is added
	 * to the x of west and east hand cards.
	 */
	public int cOff;
	
	/**
	 * Step in pixels between neighbouring cards, one entry per screen seat, for four-card hands;
	 * space8 holds the step for eight-card hands (TroevenGame.eight).
	 */
	public int[] space = new int[4];
	public int[] space8 = new int[4];

	public int pbH;
	public int pbW;
	public int tHeight;
	
	/**
	 * Lengths of the west, north, east and south seat areas along the edge each lies on, set by
	 * init().
	 */
	public int vhW;
	public int hwN;
	public int vhE;
	public int hwS;

	public TroevenTableView(Context context, AttributeSet as) {
		super(context, as);

		pbOK = new Button(context);
		pbOK.setGravity(Gravity.CENTER);
		pbOK.setText("OK?");
		pbOK.setOnClickListener(TroevenTable.game);
		if (Main.TV) {
			pbOK.setBackgroundColor(Color.DKGRAY);
			pbOK.setOnFocusChangeListener(TroevenTable.game);
			pbOK.setOnKeyListener(TroevenTable.game);
		}
		pbOK.setVisibility(View.INVISIBLE);
		if (Main.isAutoPlay()) {
			pbOK.setEnabled(false);
		}
		addView(pbOK);

			// the gamescore-text view
		tvScore = new TextView(context);
		tvScore.setGravity(Gravity.CENTER);
		tvScore.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvScore.setTextColor(Color.WHITE);
		tvScore.setBackgroundColor(Table.COLOR);
		tvScore.setVisibility(View.INVISIBLE);
		addView(tvScore);

		cs = new ColorSelector(context, "Troef");
		cs.setOnClickListener(cs);
		cs.setEnabled(true);
		cs.setVisibility(INVISIBLE);
		addView(cs);

		ci = new ColorIndicator(context);
		ci.setVisibility(INVISIBLE);
		addView(ci);

		// Boxes are two pixels taller than a card, and cOff follows PlayerBox.WIDTH, so resize()
		// recomputes it after the boxes resize.
		PlayerBox.HEIGHT = CardView.HEIGHT + 2;
		cOff = (PlayerBox.WIDTH - CardView.HEIGHT) / 2;
		
		pb = new PlayerBox[4];
		pb[3] = new PlayerBox(context, PlayerBox.EAST);
		pb[2] = new PlayerBox(context, PlayerBox.NORTH);
		pb[1] = new PlayerBox(context, PlayerBox.WEST);
		pb[0] = new PlayerBox(context, PlayerBox.SOUTH);
		// Children are added east first and south last, so south draws on top where views overlap.
		for (int i = 3; i >= 0; i--) {
			addView(pb[i]);
		}
		resize();
		
		// A ViewGroup skips onDraw unless this flag is cleared, and onDraw paints the table
		// colour.
		setWillNotDraw(false);
		if (Main.TV) {
			setFocusable(true);
			setOnKeyListener(TroevenTable.game);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int wo, int ho) {
		// init() reads WIDTH, HEIGHT and the measured score height to rebuild the seat areas
		// before the base class is told of the new size.
		init();
		super.onSizeChanged(w, h, wo, ho);
	}
	
	public void resize() {
		pbOK.setTextSize(Main.getDDV3(18));
		pbOK.setWidth(Main.getDDV(Main.TV ? 100 : 80));
		pbOK.setHeight(Main.getDDV(48));

		tvScore.setTextSize(Main.getDDV3(30));
		// Measuring with unspecified specs gives the text's natural height, which init() and
		// onLayout use as tHeight.
		tvScore.measure(0, 0);
		tHeight = tvScore.getMeasuredHeight();
		
		for (int i = 0; i < 4; i++) {
			pb[i].resize();
		}
		
		// Recomputed after the boxes have resized, so it matches the current PlayerBox.WIDTH.
		cOff = (PlayerBox.WIDTH - CardView.HEIGHT) / 2;
		strikeView.resize();
		if (Main.TABLET) {
			if (TroevenTable.status != null) {
				TroevenTable.status.setTextSize(Main.fullScreen ? Main.getDDV3(14) : 14);
			}
		}
	}

	@Override
	public void init() {
		tvScore.measure(0, 0);
		tHeight = tvScore.getMeasuredHeight();

		strike.x = 0; strike.y = 0;
		
		pbH = PlayerBox.HEIGHT;
		pbW = PlayerBox.WIDTH;
		int s = Main.getDDV(20), os = Main.getDDV(30), os2 = Main.getDDV(2);
		space[0] = s;
		space[1] = s;
		space[2] = s;
		space[3] = s;
		space8[0] = s;
		space8[2] = s;
		// In eight-card mode the west step is one seventh of the height left after three box
		// heights, two os2 gaps and a 24-unit margin, capped at s; east takes the same value.
		space8[1] = (HEIGHT - pbH * 3 - os2 * 2 - Main.getDDV(24)) / 7;
		if (space8[1] > s) {
			space8[1] = space8[3] = space8[1] = s;
		} else {
			space8[3] = space8[1];
		}
		// Area length is the box plus the card spread: seven steps plus a margin for eight cards,
		// or os plus three steps for four, since n cards need n-1 steps.
		vhW = pbH + (TroevenGame.eight ? 7 * space8[1] + Main.getDDV(24) : os + 3 * space[1]);
		// size before layout
		//          L  T  R  B
		pa[1].set(0, 0, pbW, vhW);
		// Centres the west area vertically in the band between the north and south boxes, inset by
		// os2 on each side.
		pa[1].offset(0, pbH + os2 + (HEIGHT - pbH * 2 - vhW - os2 * 2) / 2);

		hwN = pbW + (TroevenGame.eight ? 7 * space8[2] : os + 3 * space[2]);
		// size before layout
		//          L  T  R  B
		pa[2].set(0, 0, hwN, pbH);
		pa[2].offset((WIDTH - hwN) / 2, 0 + 1);

		vhE = pbH + (TroevenGame.eight ? 7 * space8[3] + Main.getDDV(24) : os + 3 * space[3]);
		// size before layout
		//          L  T  R  B
		pa[3].set(0, 0, pbW, vhE);
		pa[3].offset(WIDTH - pbW, pbH + os2 + (HEIGHT - pbH * 2 - vhE - os2 * 2) / 2);

		// Centres the strike view horizontally between the west and east areas.
		strike.x = pa[1].right + (pa[3].left - pa[1].right - StrikeView.WIDTH) / 2;

		hwS = pbW + (TroevenGame.eight ? 7 * space8[0] : os + 3 * space[0]);
		// size before layout
		//          L  T  R  B
		pa[0].set(0, 0, hwS, pbH);
		pa[0].offset((WIDTH - hwS) / 2, HEIGHT - pbH);

		// Puts a third of the vertical slack (height between top and bottom boxes minus score and
		// strike heights) above the strike view.
		strike.y = pbH + (HEIGHT - pbH * 2 - tHeight - StrikeView.HEIGHT) / 3;

		// loc holds the per-seat points that setCards uses for each seat's draw card.
		loc = strikeView.getLocation(strike.x, strike.y);
		strikeView.loc = strikeView.getLocation(0, 0);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Each box sits at the far end of its area: bottom of west, left of north, top of east,
		// right of south; the hand fills the rest.
		layout(pb[1], pa[1].left, pa[1].bottom - pbH, pa[1].right, pa[1].bottom);
		layout(pb[2], pa[2].left, pa[2].top, pa[2].left + pbW, pa[2].bottom);
		layout(pb[3], pa[3].left, pa[3].top, pa[3].right, pa[3].top + pbH);
		layout(pb[0], pa[0].right - pbW, pa[0].top, pa[0].right, pa[0].bottom);

		setCards();

		if (strikeView.showing) {
			layout(strikeView, strike.x, strike.y, strike.x + StrikeView.WIDTH, strike.y + StrikeView.HEIGHT);
		} else {
			// A zero rectangle hides the strike view while it is not showing.
			strikeView.layout(0, 0, 0, 0);
		}
		

		pbOK.measure(0, 0);
		// The OK button is centred horizontally with its bottom level with the strike view's
		// bottom; the colour selector sits above it with a 6-unit gap.
		int width = pbOK.getMeasuredWidth(), height = pbOK.getMeasuredHeight(), x1 = (WIDTH - width) / 2, y1 = strike.y
				+ StrikeView.HEIGHT - height;
		layout(pbOK, x1, y1, x1 + width, y1 + height);
		
		int x = (WIDTH - ColorSelector.WIDTH) / 2, y = y1 - ColorSelector.HEIGHT - Main.getDDV(6);
		layout(cs, x, y, x + ColorSelector.WIDTH, y + ColorSelector.HEIGHT);

		tvScore.measure(0, 0);
		width = tvScore.getMeasuredWidth();
		// Reserves the indicator width plus a 4-unit gap right of the west box, then centres the
		// score text in the width left between the two side boxes.
		x = pbW + (ColorIndicator.SIZE + Main.getDDV(4)) + (WIDTH - width - 2 * pbW - (ColorIndicator.SIZE + Main.getDDV(4))) / 2;
		if (!Main.TV) {
			// Centres the score text vertically in the gap between the strike view's bottom and
			// the south area's top; on TV it is raised a further 8 units.
			y = pa[0].top - (pa[0].top - strike.y - StrikeView.HEIGHT - tHeight) / 2 - tHeight;
		} else {
			y = pa[0].top - (pa[0].top - strike.y - StrikeView.HEIGHT - tHeight) / 2 - tHeight - Main.getDDV(8);
		}
		layout(tvScore, x, y, x + width, y + tHeight);
		// The indicator's top is placed 16 units above the score text's vertical middle, next to
		// the west box.
		y += tHeight / 2 - Main.getDDV(16);
		layout(ci, pbW + Main.getDDV(4), y, pbW + Main.getDDV(4) + ColorIndicator.SIZE, y + ColorIndicator.SIZE);
	}

		@Override
		public void setCards() {
			// Nothing to lay out until the game exists.
			if (TroevenTable.game == null) {
				return;
			}
			for (int p = 0; p < Game.maxPlayers; p++) {
				if (TroevenGame.players[p] != null) {
					int size;
					// to prevent laying out an empty vector
					if ((size = TroevenGame.players[p].cards.size()) != 0) {
						// m is the screen seat, which picks the area, the step and the direction
						// the hand grows.
						int m = Game.getPos(p);
						int k = 0;
						Enumeration<CardView> cvs = TroevenGame.players[p].cards.elements();
						while (cvs.hasMoreElements()) {
							int sp;
							CardView cv = cvs.nextElement();
							if (TroevenGame.eight) {
								// Fewer cards shift the start by the missing slots, so the last
								// card keeps its place next to the box: with four slots and two
								// cards, sp is 2 steps and the cards take slots 2 and 3.
								sp = (8 - size) * space8[m];
							} else {
								sp = (4 - size) * space[m];
							}
							int off = sp + k * (TroevenGame.eight ? space8[m] : space[m]);
							if (m == 1) {
								// The seat's draw card goes to its loc point instead of the row; k
								// still counts it, so the other cards keep their slots.
								if (cv == draw[1]) {
									cardLayout(cv, loc[1]);
								} else {
									cardLayout(cv, pa[1].left + cOff, pa[1].top + off);
								}
							} else if (m == 2) {
								if (cv == draw[2]) {
									cardLayout(cv, loc[2]);
								} else {
									// North and east hands run from the far end back towards their
									// boxes, so off is subtracted.
									cardLayout(cv, pa[2].right - CardView.WIDTH - off, pa[2].top + 1);
								}
							} else if (m == 3) {
								if (cv == draw[3]) {
									cardLayout(cv, loc[3]);
								} else {
									cardLayout(cv, pa[3].left + cOff, pa[3].bottom - CardView.WIDTH - off);
								}
							} else {
								if (cv == draw[0]) {
									cardLayout(cv, loc[0]);
								} else {
									cardLayout(cv, pa[0].left + off, pa[0].top + 1);
								}
							}
							k++;
						}
					}
				}
			}
		}
		private void cardLayout(CardView cv, int x, int y) {
			int wd = 0;
			// A selected card is raised by 50 units.
			if (cv.isSelected()) {
				wd = Main.getDDV(50);
			}
			layout(cv, x, y - wd, x + (cv.portrait ? CardView.WIDTH : CardView.HEIGHT), y + (cv.portrait ? CardView.HEIGHT - wd : CardView.WIDTH));
		}
		private void cardLayout(CardView cv, Point p) {
			cardLayout(cv, p.x, p.y);
		}

	public void setGameScore(int own, int op, boolean contract) {
		// For own 5, op 3 and a contract this shows !5 - 3!.
		tvScore.setText((contract ? "!" : "") + own + " - " + op + (contract ? "!" : ""));
	}

	public void setText(int player, String s) {
		// Game.getPos maps the player index to a screen position 0-3.
		int p = Game.getPos(player);
		pb[p].setInfo(s);
	}

	public void setScore(int player, int s, boolean contract) {
		int p = Game.getPos(player);
		// A negative score clears the box's score.
		if (s < 0) {
			pb[p].setScore((String) null);
		} else {
			pb[p].setScore(s);
			pb[p].setScore(contract ? Color.BLACK : Color.WHITE);
		}
	}

	public void setScore(int player, int s1, int s2) {
		int p = Game.getPos(player);

		if (s1 < 0) {
			pb[p].setScore((String) null);
		} else {
			pb[p].setScore(String.valueOf(s1), String.valueOf(s2));
			// The pair is also shown on the partner seat across the table, so seat 1 (west) also
			// fills seat 3 (east); a negative s1 clears only the player's own seat.
			pb[(p + 2) % 4].setScore(String.valueOf(s1), String.valueOf(s2));
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Table.COLOR);
	}
}
