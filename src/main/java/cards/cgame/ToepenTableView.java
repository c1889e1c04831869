/*
 * Draws the Toepen card table with a five-player layout, a three-player layout and a four-seat
 * layout for any other count. The constructor creates the action and arrow buttons and five player
 * boxes. resize sets sizes from the display scale. init runs on every size change and computes
 * each seat's rectangle in pa, the card gaps and the strike position. onLayout then places boxes,
 * hand cards, the strike view and the buttons from those values, so init must have run first.
 * Arrays are indexed by seat position from Game.getPos, with seat 0 along the bottom edge.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.util.Enumeration;

public class ToepenTableView extends TableView {
	
	/**
	 * Gap between overlapping cards per seat for a four-card hand; space8 holds the gap used when
	 * that seat's ToepenGame.eight flag is set.
	 */
	public int[] space = new int[5];
	public int[] space8 = new int[5];
	public int uWidth, dWidth, bHeight, bWidth;
	/**
	 * Static, so each new view replaces the buttons other classes reach through these fields.
	 */
	public static Button pbAction, pbDown, pbUp;
	/**
	 * cOff centres sideways cards across a side box; pbW and pbH copy the player box size in init.
	 */
	int cOff, pbW, pbH;
	/**
	 * Widths of the south and north hand areas (hwS, hwN) and heights of the west and east areas
	 * (vhW, vhE), computed in init.
	 */
	public int hwS, hwN, vhW, vhE;

	public ToepenTableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* create buttons */
		pbAction = new Button(context);
		pbAction.setGravity(Gravity.CENTER);
		pbAction.setText("Actie");
		// Click, focus and key events of every button go to ToepenTable.game.
		pbAction.setOnClickListener(ToepenTable.game);
		if (Main.TV) {
			pbAction.setBackgroundColor(Color.DKGRAY);
			pbAction.setOnFocusChangeListener(ToepenTable.game);
			pbAction.setOnKeyListener(ToepenTable.game);
		}
		pbAction.setVisibility(View.INVISIBLE);
		addView(pbAction);
		
		pbDown = new Button(context);
		pbDown.setGravity(Gravity.CENTER);
		pbDown.setText("<");
		pbDown.setOnClickListener(ToepenTable.game);
		if (Main.TV) {
			pbDown.setBackgroundColor(Color.DKGRAY);
			pbDown.setOnFocusChangeListener(ToepenTable.game);
			pbDown.setOnKeyListener(ToepenTable.game);
		}
		pbDown.setVisibility(View.INVISIBLE);
		addView(pbDown);
		
		pbUp = new Button(context);
		pbUp.setGravity(Gravity.CENTER);
		pbUp.setText(">");
		pbUp.setOnClickListener(ToepenTable.game);
		if (Main.TV) {
			pbUp.setBackgroundColor(Color.DKGRAY);
			pbUp.setOnFocusChangeListener(ToepenTable.game);
			pbUp.setOnKeyListener(ToepenTable.game);
		}
		pbUp.setVisibility(View.INVISIBLE);
		addView(pbUp);
		
		/* init player boxes */
		pb = new PlayerBox[5];
		// Each index is a seat position; init changes the orientation of boxes 2 and 3 to match
		// the player count.
		pb[4] = new PlayerBox(context, PlayerBox.EAST);
		pb[3] = new PlayerBox(context, PlayerBox.NORTH);
		pb[2] = new PlayerBox(context, PlayerBox.NORTH);
		pb[1] = new PlayerBox(context, PlayerBox.WEST);
		pb[0] = new PlayerBox(context, PlayerBox.SOUTH);

		/* map player boxes */
		for (int i = pb.length - 1; i >= 0; --i)
			addView(pb[i]);

		// bHeight and the player box sizes must be set before init first runs from onSizeChanged.
		resize();

		// Without this the framework skips onDraw, and the table colour would not be painted.
		setWillNotDraw(false);

		if (Main.TV) {
			setFocusable(true);
			setOnKeyListener(ToepenTable.game);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes the seat rectangles and strike position for the new size, so the next
		// onLayout uses current values.
		init();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void resize() {
        pbAction.setTextSize(Main.getDDV3(18));
		// bHeight is kept for init and onLayout, which fit the strike view and buttons around it.
		pbAction.setHeight(bHeight = Main.getDDV(48));
        pbDown.setTextSize(Main.getDDV3(18));
		pbDown.setWidth(Main.getDDV(50));
        pbDown.setHeight(bHeight);
		// Unspecified measure specs give the button's natural width, which is then capped at
		// getDDV(60).
		pbDown.measure(0, 0);
		dWidth = pbDown.getMeasuredWidth();
		if (dWidth > Main.getDDV(60)) 
			dWidth = Main.getDDV(60);
        pbUp.setTextSize(Main.getDDV3(18));
		pbUp.setWidth(Main.getDDV(50));
        pbUp.setHeight(bHeight);
		pbUp.measure(0, 0);
		uWidth = pbUp.getMeasuredWidth();
		if (uWidth > Main.getDDV(60)) 
			uWidth = Main.getDDV(60);
		PlayerBox.INFO_TS = Main.getDDV(16);
		for (int i = 0; i < pb.length; ++i) {
			pb[i].resize();
		}
		// centers the cards inside a side player box
		cOff = (PlayerBox.WIDTH - CardView.HEIGHT) / 2;
		strikeView.resize();
		if (Main.TABLET && ToepenTable.status != null) 
			ToepenTable.status.setTextSize(Main.fullScreen ? Main.getDDV3(14) : 14);
	}
	
	@Override
	public void init() {
		strike.x = 0;
		strike.y = 0;

		/* assign values depending on card size */
        pbH = PlayerBox.HEIGHT;
        pbW = PlayerBox.WIDTH;

		// sp is the normal card gap, sp8 extra length added to a hand area, and dist the margin
		// between the side areas and the top and bottom rows.
		int sp = Main.getDDV(20);
		int sp8 = Main.getDDV(30);
		int dist = Main.getDDV(2);
		// Four seats: west, north and east use positions 1, 2 and 3.
		if (ToepenGame.maxPlayers != 3 && ToepenGame.maxPlayers != 5) {
			space[3] = sp;
			space[2] = sp;
			space[1] = sp;
			space[0] = sp;
			space8[2] = sp;
			space8[0] = sp;
			// Seven gaps fit an eight-card hand in the height left after three box heights; for
			// example HEIGHT 600, pbH 100, dist 4 and getDDV(24) of 24 give (600-300-8-24)/7 = 38,
			// which the next check caps at sp.
			space8[1] = space8[3] = (HEIGHT - pbH * 3 - dist * 2 - Main.getDDV(24)) / 7;
            if (space8[1] > sp) {
                space8[1] = space8[3] = sp;
            }
			vhW = pbH + (ToepenGame.eight[Game.getId(1)] ? space8[1] * 7 + Main.getDDV(24) : space[1] * 3 + sp8);
			pa[1].set(0, 0, pbW, vhW);
			// Centres the west area vertically between the top and bottom rows, each pbH tall with
			// a dist margin.
			pa[1].offset(0, pbH + dist + (HEIGHT - pbH * 2 - vhW - dist * 2) / 2);
			hwN = pbW + (ToepenGame.eight[Game.getId(2)] ? space8[2] * 7 : space[2] * 3)
                    + sp8;
			pa[2].set(0, 0, hwN, pbH);
			// North area is centred horizontally, one pixel below the top edge.
			pa[2].offset((WIDTH - hwN) / 2, 1);
			pb[2].setOrientation(PlayerBox.NORTH);
			vhE = pbH + (ToepenGame.eight[Game.getId(3)] ? space8[3] * 7 + Main.getDDV(24) : space[3] * 3 + sp8);
			pa[3].set(0, 0, pbW, vhE);
			pa[3].offset(WIDTH - pbW,
					pbH + dist + (HEIGHT - pbH * 2 - vhE - dist * 2) / 2);
			pb[3].setOrientation(PlayerBox.EAST);
			// Strike view is centred horizontally between the west and east areas.
			strike.x = pa[1].right + (pa[3].left - pa[1].right - StrikeView.WIDTH) / 2;
		} else if (ToepenGame.maxPlayers == 5) {
			space[4] = sp;
			space[1] = sp;
			space[0] = sp;
			// Six gaps cover two three-gap hands along the top edge, capped at sp.
			space[2] = space[3] = (WIDTH - pbW * 2 - dist - Main.getDDV(50)) / 6;
            if (space[2] > sp) {
                space[3] = sp;
                space[2] = sp;
            }
			space8[0] = sp;
			space8[1] = space8[4] = (HEIGHT - pbH * 3 - dist * 2 - Main.getDDV(24)) / 7;
            if (space8[1] > sp) {
                space8[1] = space8[4] = sp;
            }
			// Fourteen gaps cover two eight-card hands along the top edge, also capped at sp.
			space8[2] = space8[3] = (WIDTH - pbW * 2 - dist - Main.getDDV(40)) / 14;
            if (space8[2] > sp) {
                space8[3] = sp;
                space8[2] = sp;
            }
			vhW = pbH + (ToepenGame.eight[Game.getId(1)] ? space8[1] * 7 + Main.getDDV(24) : space[1] * 3 + sp8);
			pa[1].set(0, 0, pbW, vhW);
			pa[1].offset(0, pbH + dist + (HEIGHT - pbH * 2 - vhW - dist * 2) / 2);
			hwN = pbW + (ToepenGame.eight[Game.getId(2)] ? space8[2] * 7 + Main.getDDV(20) : space[2] * 3 + Main.getDDV(24));
			pa[2].set(0, 0 + 1, hwN, pbH + 1);
			pb[2].setOrientation(PlayerBox.NORTH);
			hwN = pbW + (ToepenGame.eight[Game.getId(3)] ? space8[3] * 7 + Main.getDDV(20) : space[3] * 3 + Main.getDDV(24));
			// Seat 3 is right-aligned one pixel inside the right edge, while seat 2 starts at the
			// left edge.
			pa[3].set(WIDTH - hwN - 1, 1, WIDTH - 1, pbH + 1);
			pb[3].setOrientation(PlayerBox.NORTH);
			vhE = pbH + (ToepenGame.eight[Game.getId(4)] ? space8[4] * 7 + Main.getDDV(24) : space[4] * 3 + sp8);
			pa[4].set(0, 0, pbW, vhE);
			pa[4].offset(WIDTH - pbW, pbH + dist + (HEIGHT - pbH * 2 - vhE - dist * 2) / 2);
			pb[4].setOrientation(PlayerBox.EAST);
			strike.x = pa[1].right + (pa[4].left - pa[1].right - StrikeView.WIDTH) / 2;
		} else {
			space[2] = sp;
			space[1] = sp;
			space[0] = sp;
			space8[2] = sp;
			space8[1] = sp;
			space8[0] = sp;
			vhW = pbH + (ToepenGame.eight[Game.getId(1)] ? space8[1] * 7 : space[1] * 3) + sp8;
			pa[1].set(0, 0, pbW, vhW);
			// Side areas are centred in the height above the south row only, as no top row is
			// reserved here.
			pa[1].offset(0, (HEIGHT - pbH - vhW) / 2);
			vhE = pbH + (ToepenGame.eight[Game.getId(2)] ? space8[2] * 7 : space[2] * 3) + sp8;
			pa[2].set(0, 0, pbW, vhE);
			pa[2].offset(WIDTH - pbW, (HEIGHT - pbH - vhE) / 2);
			pb[2].setOrientation(PlayerBox.EAST);
			strike.x = pa[1].right + (pa[2].left - pa[1].right - StrikeView.WIDTH) / 2;
		}
		// South width uses the eight flag of Game.id, and the area is centred on the bottom edge.
		hwS = pbW + (ToepenGame.eight[Game.id] ? space8[0] * 7 : space[0] * 3) + sp8;
		pa[0].set(0, 0, hwS, pbH);
		pa[0].offset((WIDTH - hwS) / 2, HEIGHT - pbH);
		// The strike view sits a third of the way into the space between rows once button and
		// strike heights are removed; with HEIGHT 600, pbH 100, bHeight 48 and strike height 100,
		// y = 100 + 252/3 = 184. On TV a further getDDV(50) is reserved.
		if (!Main.TV)
			strike.y = pbH + (HEIGHT - pbH * 2 - bHeight - StrikeView.HEIGHT) / 3;
		else
			strike.y = pbH + (HEIGHT - pbH * 2 - Main.getDDV(50) - bHeight - StrikeView.HEIGHT) / 3;
		// loc gets the draw points for the strike position, and strikeView.loc the same points
		// from the origin.
		loc = strikeView.getLocation(strike.x, strike.y);
		strikeView.loc = strikeView.getLocation(0, 0);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Boxes sit at the bottom of a west area, the top of an east area and the left end of a
		// north area.
		switch (ToepenGame.maxPlayers) {
		case 5:
			pb[3].setVisibility(View.VISIBLE);
			pb[4].setVisibility(View.VISIBLE);
			layout(pb[1], pa[1].left, pa[1].bottom - pbH, pa[1].right, pa[1].bottom);
			layout(pb[2], pa[2].left, pa[2].top, pa[2].left + pbW, pa[2].bottom);
			layout(pb[3], pa[3].left, pa[3].top, pa[3].left + pbW, pa[3].bottom);
			layout(pb[4], pa[4].left, pa[4].top, pa[4].right, pa[4].top + pbH);
			break;
		case 3:
			pb[3].setVisibility(View.INVISIBLE);
			pb[4].setVisibility(View.INVISIBLE);
			layout(pb[1], pa[1].left, pa[1].bottom - pbH, pa[1].right, pa[1].bottom);
			layout(pb[2], pa[2].left, pa[2].top, pa[2].right, pa[2].top + pbH);
			break;
		default:
			pb[3].setVisibility(View.VISIBLE);
			pb[4].setVisibility(View.INVISIBLE);
			layout(pb[1], pa[1].left, pa[1].bottom - pbH, pa[1].right, pa[1].bottom);
			layout(pb[2], pa[2].left, pa[2].top, pa[2].left + pbW, pa[2].bottom);
			layout(pb[3], pa[3].left, pa[3].top, pa[3].right, pa[3].top + pbH);
			break;
		}
		// South box sits at the right end of its area, past the cards.
		layout(pb[0], pa[0].right - pbW, pa[0].top, pa[0].right, pa[0].bottom);

		setCards();

		// A hidden strike view gets an empty rectangle.
		if (strikeView.showing)
			layout(strikeView, strike.x, strike.y, strike.x + StrikeView.WIDTH,
					strike.y + StrikeView.HEIGHT);
		else
			strikeView.layout(0, 0, 0, 0);

		pbAction.measure(0, 0);
		int bWidth = pbAction.getMeasuredWidth();
		// The action button is at least as wide as both arrow buttons together and at least
		// getDDV(100).
		if (bWidth < dWidth + uWidth) 
			bWidth = dWidth + uWidth;
		if (bWidth < Main.getDDV(100)) 
			bWidth = Main.getDDV(100);
		pbAction.measure(MeasureSpec.makeMeasureSpec(bWidth, MeasureSpec.EXACTLY), 0);
		int left = (WIDTH - bWidth) / 2;
		int top;
		// The action button's bottom lies halfway between the south area top and the strike bottom
		// plus one button height; with pa[0].top 500, strike bottom 300 and bHeight 50 the gap is
		// 150, so top = 500 - 75 - 50 = 375.
		if (!Main.TV)
			top = pa[0].top - (pa[0].top - (strike.y + StrikeView.HEIGHT + bHeight)) / 2 - bHeight;
		else
			top = pa[0].top - (pa[0].top - (strike.y + StrikeView.HEIGHT + bHeight - Main.getDDV(50))) / 2
					- bHeight;
		layout(pbAction, left, top, left + bWidth, top + bHeight);
		pbDown.measure(MeasureSpec.makeMeasureSpec(dWidth, MeasureSpec.EXACTLY), 0);
		// Arrow buttons sit directly above the action button, flush with its left and right edges.
		layout(pbDown, left, top - bHeight, left + dWidth, top);
		pbUp.measure(MeasureSpec.makeMeasureSpec(uWidth, MeasureSpec.EXACTLY), 0);
		layout(pbUp, left + bWidth - uWidth, top - bHeight, left + bWidth, top);
	}

	@Override
	public void setCards() {
		if (ToepenTable.game == null)
			return;
		// Skips empty slots and empty hands; count numbers each card in hand order.
		for (int player = 0; player < Game.maxPlayers; ++player) {
			if (ToepenGame.players[player] != null) {
				int c = ToepenGame.players[player].cards.size();
				if (c == 0)
					continue;
				int pos = Game.getPos(player);
				int offset = 0, count = 0;
				for (Enumeration<CardView> e = ToepenGame.players[player].cards
						.elements(); e.hasMoreElements();) {
					CardView card = e.nextElement();
					// offset moves a shorter hand along so its last card keeps a full hand's last
					// place; with 2 of 4 cards and gap 20, offset is 40 and the cards land at 40
					// and 60, as a full hand's last card does at 3 × 20.
					offset = ToepenGame.eight[player] ? (8 - c) * space8[pos] : (4 - c) * space[pos];
					// A card equal to draw[pos] goes to loc[pos]; the others fan from an area
					// edge: south left to right, north right to left, west downward, east upward.
					switch (Game.maxPlayers) {
					default:
						switch (Game.getPos(player)) {
						default:
							if (card == draw[0])
								cardLayout(card, loc[0]);
							else
								cardLayout(card, pa[0].left + offset + space[0]
										* count, pa[0].top + 1);
							break;
						case 1:
							if (card == draw[1])
								cardLayout(card, loc[1]);
							else
								cardLayout(card, pa[1].left + cOff, pa[1].top
										+ offset + (ToepenGame.eight[player] ? space8[1] : space[1]) * count);
							break;
						case 2:
							if (card == draw[2])
								cardLayout(card, loc[2]);
							else
								cardLayout(card, pa[2].right - CardView.WIDTH
										- offset - space[2] * count, pa[2].top + 1);
							break;
						case 3:
							if (card == draw[3])
								cardLayout(card, loc[3]);
							else
								cardLayout(card, pa[3].left + cOff,
										pa[3].bottom - CardView.WIDTH
												- offset - (ToepenGame.eight[player] ? space8[3] : space[3]) * count);
							break;
						}
						break;
					case 5:
						switch (Game.getPos(player)) {
						default:
							if (card == draw[0])
								cardLayout(card, loc[0]);
							else
								cardLayout(card, pa[0].left + offset + space[0]
										* count, pa[0].top + 1);
							break;
						case 1:
							if (card == draw[1])
								cardLayout(card, loc[1]);
							else
								cardLayout(card, pa[1].left + cOff, pa[1].top
										+ offset + (ToepenGame.eight[player] ? space8[1] : space[1]) * count);
							break;
						case 2:
							if (card == draw[2])
								cardLayout(card, loc[2]);
							else
								cardLayout(card, pa[2].right - CardView.WIDTH
										- offset - (ToepenGame.eight[player] ? space8[2] : space[2]) * count, pa[2].top + 1);
							break;
						case 3:
							if (card == draw[3])
								cardLayout(card, loc[3]);
							else
								cardLayout(card,
										pa[3].right - CardView.WIDTH - offset
												- (ToepenGame.eight[player] ? space8[3] : space[3]) * count, pa[3].top + 1);
							break;
						case 4:
							if (card == draw[4])
								cardLayout(card, loc[4]);
							else
								cardLayout(card, pa[4].left + cOff,
										pa[4].bottom - CardView.WIDTH
												- offset - (ToepenGame.eight[player] ? space8[4] : space[4]) * count);
							break;
						}
						break;
					case 3:
						switch (Game.getPos(player)) {
						default:
							if (card == draw[0])
								cardLayout(card, loc[0]);
							else
								cardLayout(card, pa[0].left + offset + space[0]
										* count, pa[0].top + 1);
							break;
						case 1:
							if (card == draw[1])
								cardLayout(card, loc[1]);
							else
								cardLayout(card, pa[1].left + cOff, pa[1].top + 1
										+ offset + space[1] * count);
							break;
						case 2:
							if (card == draw[2])
								cardLayout(card, loc[2]);
							else
								cardLayout(card, pa[2].left + cOff,
										pa[2].bottom - CardView.WIDTH
												- offset - space[2] * count);
							break;
						}
						break;
					}
					++count;
				}
			}

		}
	}

	private void cardLayout(CardView card, int x, int y) {
		// selected cards are raised
		int dist = card.isSelected() ? Main.getDDV(50) : 0;
		layout(card, x, y - dist, x + (card.portrait ? CardView.WIDTH
				: CardView.HEIGHT), y + (card.portrait ? CardView.HEIGHT - dist : CardView.WIDTH));
	}

	private void cardLayout(CardView card, Point pos) {
		cardLayout(card, pos.x, pos.y);
	}

	public void setText(int player, String s) {
		// The player index is turned into a seat position to find the box.
		pb[Game.getPos(player)].setInfo(s);
	}

	public void setScore(int player, int score, int color) {
		int pos = Game.getPos(player);
		// A negative score clears the box; otherwise "#" marks a player whose whistle flag is set,
		// and a nonzero color is applied.
		if (score < 0)
			pb[pos].setScore((String)null);
		else {
			pb[pos].setScore(score + (ToepenGame.whistle[player] ? "#" : ""));
			if (color != 0)
				pb[pos].setScore(color);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Fills the table with Table.COLOR; the boxes, cards and buttons are child views drawn
		// over it.
		canvas.drawColor(Table.COLOR);
	}
}
