/*
 * A Rikken card table that lays out four player boxes, each player's hand, the trick area, an OK
 * button, trump and ace selectors and their indicators, and a bid panel, all as children of one
 * view. The constructor builds the controls and calls resize to scale them. On a size change, init
 * derives the player areas pa[], the lane lengths cdLen0/cdLen1 and the trick position, and
 * onLayout places every child from those values. Because the controls are static fields, other
 * classes reach them directly, and onDraw adds letters beside the indicators.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.util.Enumeration;

public class RikkenTableView extends TableView
{
  public static View bidView;
  public static Button pbOK;
  public static ColorIndicator ciT, ciA;
  public static ColorSelector csT, csA;

  public Paint ptHint;

  public int maxSpace, pbW, pbH;
  public int tHeight;
  public int maxSpace0, cdLen0;
  public int maxSpace1, cdLen1;
  public int cOff;
  public float ciTx, ciAx, ciY;

  public RikkenTableView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    pbOK = new Button(context); pbOK.setGravity(Gravity.CENTER);
    pbOK.setText("OK?");
    // Clicks go to the shared game object; on TV builds it also takes focus and key events, so the
    // button can be driven with a remote.
    pbOK.setOnClickListener(RikkenTable.game);
    if(Main.TV){
      pbOK.setBackgroundColor(Color.DKGRAY);
      pbOK.setOnFocusChangeListener(RikkenTable.game);
      pbOK.setOnKeyListener(RikkenTable.game);
    }
    pbOK.setVisibility(View.INVISIBLE);
    // During autoplay the button stays disabled, so a click cannot interfere.
    if(Main.isAutoPlay()) pbOK.setEnabled(false);
    addView(pbOK);
    csT = new ColorSelector(context, "Troef");
    csT.setOnClickListener(csT);
    csT.setEnabled(true);
    csT.setVisibility(View.INVISIBLE);
    addView(csT);
    ciT = new ColorIndicator(context);
    ciT.setVisibility(View.INVISIBLE);
    addView(ciT);
    csA = new ColorSelector(context, "Aas");
    csA.setOnClickListener(csA);
    csA.setEnabled(true);
    csA.setVisibility(View.INVISIBLE);
    addView(csA);
    ciA = new ColorIndicator(context);
    ciA.setVisibility(View.INVISIBLE);
    addView(ciA); 
    // The box index is the screen position: 0 is the bottom row, 1 the left column, 2 the top row
    // and 3 the right column, matching pa[] in init. The boxes are added from 3 down to 0, so
    // pb[0] is the last child and is drawn on top.
    pb = new PlayerBox[4];
    for(int i=3; i>=0; i--) pb[i] = new PlayerBox(context, i);
    for(int i=3; i>=0; i--) addView(pb[i]);
    ptHint = new Paint();
    ptHint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    ptHint.setAntiAlias(true);
    ptHint.setColor(Color.WHITE);
    // This has to run after the player boxes exist, because resize loops over pb.
    resize();
    // A ViewGroup skips onDraw by default; without this the background and the indicator letters
    // would never be painted.
    setWillNotDraw(false);
    if(Main.TV){
      setFocusable(true);
      setOnKeyListener(RikkenTable.game);
    }
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    init();
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public void resize()
  {
    pbOK.setTextSize(Main.getDDV3(18));
    pbOK.setWidth(Main.getDDV(Main.TV?100:80));
    pbOK.setHeight(Main.getDDV(48));
    ptHint.setTextSize(Main.getDDV(20));
    PlayerBox.INFO_TS = Main.getDDV(12);
    for(int i=0; i<4; i++){ pb[i].resize(); }
    // This centres a sideways card, which is HEIGHT wide, inside a column that is one player box
    // wide; for example, a box width of 100 and a card height of 80 give an inset of 10 on each
    // side.
    cOff = (PlayerBox.WIDTH-CardView.HEIGHT)/2;
    strikeView.resize();
    if(Main.TABLET && RikkenTable.status!=null) RikkenTable.status.setTextSize(Main.fullScreen?Main.getDDV3(14):14);
  }

  public void addBidView()
  {
    addView(bidView);
  }

  @Override
  public void init()
  {
    strike.x = 0;
    strike.y = 0;
    pbH = PlayerBox.HEIGHT;
    pbW = PlayerBox.WIDTH;
    // maxSpace caps the step between neighbouring cards in setCards. maxSpace0 and maxSpace1 only
    // shorten the row and column lanes.
    maxSpace = maxSpace1 = Main.getDDV(20);
    maxSpace0 = Main.getDDV(30);
    int dd = Main.getDDV(2);
    // The side columns fill the height between the top and bottom boxes, less a gap dd at each
    // end.
    int tHeightSide = HEIGHT-2*pbH-2*dd;
    pa[1].set(0, 0, pbW, tHeightSide);
    pa[1].offset(0, pbH+dd);
    // cdLen1 is the distance the side cards can spread over. With HEIGHT 800, a box height of 100
    // and dd of 4, the column is 592 high and cdLen1 is 592-100-20 = 472.
    cdLen1 = (pa[1].bottom-pa[1].top) - pbH - maxSpace1;
    pa[2].set(0, 0, WIDTH, pbH);
    cdLen0 = (pa[2].right-pa[2].left) - pbW - maxSpace0;
    pa[3].set(0, 0, pbW, tHeightSide);
    pa[3].offset(WIDTH-pbW, pbH+dd);
    pa[0].set(0, 0, WIDTH, pbH);
    pa[0].offset(0, HEIGHT-pbH);
    // The trick area is centred horizontally in the gap between the left and right columns, and
    // placed vertically a third of the way down the free space below the top box.
    strike.x = pa[1].right + (pa[3].left-pa[1].right - StrikeView.WIDTH)/2;
    strike.y = pbH + (HEIGHT -2*pbH -tHeight - StrikeView.HEIGHT)/3;
    // loc holds, for each position, the point where that player's played card is laid out (see
    // setCards).
    loc = strikeView.getLocation(strike.x, strike.y);
    strikeView.loc = strikeView.getLocation(0, 0);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Each box sits at the outer end of its area: the bottom of the left column, the left end of
    // the top row, the top of the right column and the right end of the bottom row. The cards use
    // the rest of the area.
    layout(pb[1], pa[1].left, pa[1].bottom-pbH, pa[1].right, pa[1].bottom);
    layout(pb[2], pa[2].left, pa[2].top, pa[2].left+pbW, pa[2].bottom);
    layout(pb[3], pa[3].left, pa[3].top, pa[3].right, pa[3].top+pbH);
    layout(pb[0], pa[0].right-pbW, pa[0].top, pa[0].right, pa[0].bottom);
    setCards();
    if(strikeView.showing){
      layout(strikeView, strike.x, strike.y, strike.x+StrikeView.WIDTH, strike.y+StrikeView.HEIGHT);
    }else{
      strikeView.layout(0, 0, 0, 0);
    }
    // Passing 0 for both specs means UNSPECIFIED, so the button reports its natural size from its
    // text and padding.
    pbOK.measure(0, 0);
    int pbOKW = pbOK.getMeasuredWidth();
    int pbOKH = pbOK.getMeasuredHeight();
    int offset = (WIDTH-pbOKW)/2;
    // The OK button is centred horizontally, with its bottom edge level with the bottom of the
    // trick area.
    int y0 = strike.y+StrikeView.HEIGHT - pbOKH;
    layout(pbOK, offset, y0, offset + pbOKW, y0 + pbOKH);
    // The two selectors sit side by side, centred, 6 dp above the OK button.
    offset = (WIDTH-2*ColorSelector.WIDTH)/2;
    y0 -= ColorSelector.HEIGHT + Main.getDDV(6);
    layout(csT, offset, y0 , offset +ColorSelector.WIDTH, y0 +ColorSelector.HEIGHT);
    offset += ColorSelector.WIDTH;
    layout(csA, offset, y0 , offset +ColorSelector.WIDTH, y0 +ColorSelector.HEIGHT);
    int x0 = pbW + Main.getDDV(4);
    y0 = HEIGHT-pbH - Main.getDDV(4)-ColorIndicator.SIZE;
    layout(ciT, x0 , y0 , x0 +ColorIndicator.SIZE,y0 +ColorIndicator.SIZE);
    // The right edge of ciT and the left edge of ciA are stored for onDraw, which writes a letter
    // just outside each indicator.
    ciTx = x0 + ColorIndicator.SIZE;
    x0 = WIDTH - pbW - Main.getDDV(4)-ColorIndicator.SIZE;
    layout(ciA, x0 , y0 , x0 +ColorIndicator.SIZE,y0 +ColorIndicator.SIZE);
    ciAx = x0;
    ciY = y0;
    // The bid panel gets an exact size covering everything above the bottom player row.
    bidView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(HEIGHT-pbH, View.MeasureSpec.EXACTLY));
    layout(bidView, 0 , 0 , WIDTH, HEIGHT-pbH);
  }

  @Override
  public void setCards()
  {
	// Cards cannot be placed until the game object exists.
	if(RikkenTable.game == null) return;
    for(int j=0;j<Game.maxPlayers;j++){
      if(RikkenGame.players[j] == null) continue;
      int nc = RikkenGame.players[j].cards.size();
      if(nc == 0) continue;
      int pos = Game.getPos(j);
      int myStepX= 0, myCardsX= 0, offsetX= 0; 
      // A lone card is put at the far end of the lane, next to the player box. Several cards
      // spread evenly over the lane, unless that would exceed maxSpace.
      if(nc <= 1){
        offsetX= (pos == 0 || pos == 2)?cdLen0:cdLen1;
      }else{
        if(pos == 0 || pos == 2){
           myStepX= cdLen0/(nc-1);
           if(myStepX > maxSpace){
             myCardsX= 0; myStepX= maxSpace;
           }else{
             myCardsX= cdLen0%(nc-1);
           }
         }else{
           myStepX= cdLen1/(nc-1);
           if(myStepX > maxSpace){
             myCardsX= 0; myStepX= maxSpace;
           }else{
             myCardsX= cdLen1%(nc-1);
           }
         }
      }
      // the first maxI cards get the plain step, the remaining ones one extra pixel
      int maxI= nc-myCardsX-1, i= 0;
      // When the step is capped, the fan is pushed to the box end of the lane. For cdLen0 of 470
      // and 13 cards, 470/12 = 39 is capped to 20, so the start is 470-240 = 230 and the last card
      // lands at 470.
      if(myStepX == maxSpace) offsetX= ((pos == 0 || pos == 2)?cdLen0:cdLen1)-(nc-1)*maxSpace;
      for (Enumeration<CardView> e = RikkenGame.players[j].cards.elements(); e.hasMoreElements(); i++){ 
        CardView card=  e.nextElement();
        // Rows 0 and 2 advance along x, and columns 1 and 3 advance along y. The top row and the
        // right column measure from the far edge, so their fans run in the opposite direction. The
        // card currently being played (draw[pos]) goes to its trick location instead.
        switch(pos){
          case 1:
            if(card == draw[1]){
              cardLayout(card, loc[1]);
            }else{
              cardLayout(card, pa[1].left + cOff, pa[1].top+offsetX); 
            }
            break;
          case 2: 
            if(card == draw[2]){
              cardLayout(card, loc[2]);
            }else{
              cardLayout(card, pa[2].right-CardView.WIDTH-offsetX, pa[2].top+1);
            }
            break;
          case 3:
            if(card == draw[3]){
              cardLayout(card, loc[3]);
            }else{
              cardLayout(card, pa[3].left + cOff, pa[3].bottom-CardView.WIDTH-offsetX);
            }
            break;
          case 0: 
          default:
            if(card == draw[0]){
              cardLayout(card, loc[0]);
            }else{
              cardLayout(card, pa[0].left+offsetX, pa[0].top+1); 
            }
      	  }
          offsetX+= myStepX;
          // Uncapped example: cdLen1 of 472 with 30 cards gives a step of 16 and a remainder of 8,
          // so maxI is 21. The gaps after cards 21 to 28 each get one extra pixel, which puts the
          // last card at 29*16+8 = 472.
          if(myStepX < maxSpace) offsetX+= i < maxI? 0:1;
  	}
    }
  }

  private void cardLayout(CardView card, int x, int y)
  {
    // A selected card is lifted 50 dp so it stands out from the hand. Its size follows
    // card.portrait.
    int dd= card.isSelected()?Main.getDDV(50):0;
    layout(card, x, y-dd, x + (card.portrait?CardView.WIDTH:CardView.HEIGHT), y + (card.portrait?CardView.HEIGHT-dd:CardView.WIDTH));
  }

  private void cardLayout(CardView card, Point p)
  {
    cardLayout(card, p.x, p.y);
  }
  
  public void setText(int j, String txt)
  {
    // The player index j is mapped to a screen position before choosing the box.
    pb[Game.getPos(j)].setInfo(txt);
  }

  @Override
  public void setScore(int j, int score)
  {
    int pos= Game.getPos(j);
    pb[pos].setScore(String.valueOf(score));
    pb[pos].setScore(Color.BLACK);
  }

  public void setScore(int j, int score, boolean fBid)
  {
    int pos= Game.getPos(j);
    // A negative score clears the box. Otherwise the score is black when fBid is set and white
    // when it is not.
    if(score < 0){ pb[pos].setScore(null); }else{ pb[pos].setScore(String.valueOf(score)); pb[pos].setScore(fBid?Color.BLACK:Color.WHITE);}
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    canvas.drawColor(Table.COLOR);
    // Baseline offset that roughly centres the hint text vertically on an indicator of size SIZE.
    float y0= (ColorIndicator.SIZE + ptHint.getTextSize())/2;
    if(ciT.isShown()) canvas.drawText("T", xOff+ciTx, yOff+ciY+y0, ptHint);
    if(ciA.isShown() && RikkenGame.ace != null){
      // id%13 gives the card's rank within its suit. "A" is shown for the rank RikkenGame.ACE and
      // "K" for anything else, right-aligned against ciA's left edge using measureText.
      String aces= RikkenGame.ace.id%13 == RikkenGame.ACE?"A":"K";
      float sw= ptHint.measureText(aces);
      canvas.drawText(aces, xOff+ciAx-sw, yOff+ciY+y0, ptHint);
    }    
    
  }

}
