/*
 * Draws one playing card as an Android view, using face and back bitmaps from static tables that
 * every instance shares. loadImages decodes sprite strips for the chosen size: one strip of six
 * backs and four strips of thirteen faces, one per suit. It cuts each strip into portrait tiles
 * plus copies rotated 270 degrees for landscape, sets WIDTH/HEIGHT and stores the result as set 1
 * or set 2. resize later makes a stored set active again without decoding. onMeasure and onDraw
 * read only the active tables, so loadImages must have filled a set and made it active before any
 * card is measured or drawn.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

//** Card presentation class
public class CardView extends View {
	/**
	 * Suit codes are the row index into the 52-entry face tables (idImg = suit*13 + rank position)
	 * and into resID, so getColor can recover the suit by dividing by 13.
	 */
	public static final int CLUBS    = 0;
	public static final int DIAMONDS = 1;
	public static final int SPADES   = 2;  // do NOT alter these values
	public static final int HEARTS   = 3;
	/**
	 * Size codes must stay in ascending order: the SIZE < LARGE tests assume SMALL and MEDIUM are
	 * the only values below LARGE, and only those two sizes get a shadow margin and outline.
	 */
	public static final int SMALL    = 1;
	public static final int MEDIUM   = 2;
	public static final int LARGE    = 3;
	public static final int XL       = 4;
    public static final int XXL      = 5;
    public static final int XXXL     = 6;
    /**
     * The x2 sizes decode the same resources as XL, XXL and XXXL. loadImages then doubles
     * WIDTH/HEIGHT, and onDraw scales the bitmaps into rctFP/rctFL.
     */
    public static final int XL2      = 7;  // XL blown up x2
    public static final int XXL2     = 8;  // XXL blown up x2
    public static final int XXXL2    = 9;  // XXXL blown up x2
    public static final int SET_1    = 1;
    public static final int SET_2    = 2;
    /**
     * SIZE is the active size, written by loadImages and resize and read by isBlownUp and onDraw;
     * SIZE1/SIZE2 must be set before loadImages is called for their set.
     */
    public static int SIZE;    // SMALL, MEDIUM, LARGE, XL, XXL, XXXL, XL2, XXL2, XXXL2
    public static int SIZE1;   // SIZE for set 1
    public static int SIZE2;   // SIZE for set 2
	/**
	 * WIDTH/HEIGHT give the portrait view size. For SMALL/MEDIUM this includes a shadow margin,
	 * and for x2 sizes the doubling; a landscape view uses them swapped.
	 */
	public static int WIDTH;   // in pixels
	public static int HEIGHT;  // in pixels
    public static int WIDTH1;  // width for set 1
    public static int WIDTH2;  // width for set 2
    public static int HEIGHT1; // height for set 1
    public static int HEIGHT2; // height for set 2
    /**
     * Back index used for face-down cards that are not in preview; loadImages always creates
     * exactly six backs, so the valid range is 0..5.
     */
    public static int cBack;   // index of the card back image
    
	/**
	 * Active tables that onDraw reads; the p/l pairs hold portrait and rotated landscape images of
	 * the same tiles.
	 */
	private static Bitmap[] deckp;
	private static Bitmap[] deckl;
	private static Bitmap[] backp;
	private static Bitmap[] backl;
    /**
     * Per-set copies kept by loadImages so that resize can switch sets by swapping references.
     */
    private static Bitmap[] deckp1;
    private static Bitmap[] deckl1;
    private static Bitmap[] backp1;
    private static Bitmap[] backl1;
    private static Bitmap[] deckp2;
    private static Bitmap[] deckl2;
    private static Bitmap[] backp2;
    private static Bitmap[] backl2;

	private static final int CLR_WHITE = Color.rgb(245,254,244);
	
	/**
	 * Outlines are built only for SMALL and MEDIUM. A load of a larger size leaves the previous
	 * path in place, and onDraw does not use it then.
	 */
	private static Path OUTLINE_P;
	private static Path OUTLINE_L;
    private static Path OUTLINE_P1;
    private static Path OUTLINE_L1;
    private static Path OUTLINE_P2;
    private static Path OUTLINE_L2;
	
	/**
	 * Destination rectangles for x2 drawing; they are rebuilt only when the active size is blown
	 * up.
	 */
	private static RectF rctFP = null;  // "blow-up" rectangle
	private static RectF rctFL = null;  // alternate "blow-up" rectangle
	
	public int id;      // do NOT alter
	public int idImg;   // do NOT alter
	public boolean portrait;
	/**
	 * A face-down card shows a back: pBack while preview is set, otherwise the shared cBack.
	 */
	public boolean facedown;
    public boolean preview;
    public int pBack;   // preview back
	
    public Paint p;
    
    /**
     * Card presentation class.
     */
    public CardView(Context c, AttributeSet a) {
        // The layout-inflated card starts face down in preview mode, so it draws back pBack until
        // changed.
        super(c,a);                // .xml references!
        id = 0;
        idImg = 0;
        portrait = true;
        facedown = true;
        preview = true;
        pBack = 0;
        p = new Paint();
    }
    
    /**
     * Card presentation class.
     */
    public CardView(Context c, int id, int idImg) {
		// Cards built in code start face up, disabled and unselected. They take focus in touch
		// mode only when not running on TV.
		super(c);
        
		this.id = id;
		this.idImg = idImg;
		portrait = true;
		facedown = false;
        preview = false;
        pBack = 0;
		
		// init Paint object
		p = new Paint();
		
		setEnabled(false);
        if (!Main.TV) {
		    setFocusableInTouchMode(true);
        }
		setSelected(false);
	}

    /**
     * Card images are "blown-up x2".
     */
    public static boolean isBlownUp() {
        return (SIZE == XL2 || SIZE == XXL2 || SIZE == XXXL2);
    }
	
	/**
	 * Load images in given set, and create Path object(s) for outline if needed.
	 * Also a new "blow-up" setup is created if needed.
	 * @param set SET_1 or SET_2
	 */
	public static void loadImages(int set) {
        // SIZE is assigned first because the slicing below and isBlownUp both read the static
        // SIZE, not the local copy.
        int size = (set == SET_1) ? SIZE1 : SIZE2;
        SIZE = size;  // load cards in current set
        int i;
        backp = new Bitmap[6];
        backl = new Bitmap[6];
        Bitmap source;
        InputStream in;

        // --- load (6) back images ---
        switch (size) {
            // Each x2 size shares the unscaled resource of its base size; an unknown size falls
            // back to the SMALL images.
            case SMALL:   source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs)); break;
            case MEDIUM:  source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs_m)); break;
            case LARGE:   source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs_l)); break;
            case XL:
            case XL2:     source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs_xl)); break;
            case XXL:
            case XXL2:    source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs_xxl)); break;
            case XXXL:
            case XXXL2:   source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs_xxxl)); break;
            default:      source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.backs)); break;
        }
        try { in.close(); } catch (IOException e) {}
        // top is the vertical shadow margin added to SMALL/MEDIUM heights. It is passed to
        // getCards but ignored for LARGE and up.
        int top = (SIZE == SMALL) ? 6 : 8;
        if (SIZE < LARGE) {
            // The strip holds six equal tiles, and 2 px of horizontal shadow room is added.
            // Example: a 240x60 SMALL strip gives WIDTH 42 and HEIGHT 66.
            WIDTH = source.getWidth() / 6 + 2;  // extra room for shadow
            HEIGHT = source.getHeight() + top;
        }
        else {
            WIDTH = source.getWidth() / 6;      // no shadow
            HEIGHT = source.getHeight();        // "
        }
        Matrix m = new Matrix();
		// A 270-degree rotation turns each tile into its landscape copy, whose width and height
		// are swapped relative to the portrait tile.
		m.setRotate(270);
		for (i = 0; i < 6; i++) {
            if (SIZE < LARGE) {  // SMALL, MEDIUM
                // The tile width is WIDTH-2, because WIDTH includes the shadow margin. With 40 px
                // tiles, tile 2 starts at x=80 and is 40 wide and HEIGHT-top high.
                backp[i] = Bitmap.createBitmap(source, (WIDTH-2) * i, 0, (WIDTH-2), HEIGHT - top);
                backl[i] = Bitmap.createBitmap(source, (WIDTH-2) * i, 0, (WIDTH-2), HEIGHT - top, m, false);
            }
            else {  // LARGE, XL, XXL, XXXL, XL2, XXL2, XXXL2
                backp[i] = Bitmap.createBitmap(source, WIDTH * i, 0, WIDTH, HEIGHT);
                backl[i] = Bitmap.createBitmap(source, WIDTH * i, 0, WIDTH, HEIGHT, m, false);
            }
		}

        // --- load (52) card images ---
        deckp = new Bitmap[52];
        deckl = new Bitmap[52];
        // Resources are indexed by suit code so that getCards fills rows suit*13 to suit*13+12.
        int resID[] = new int[4];
        switch (size) {
            case SMALL:
                resID[CLUBS]    = R.drawable.cc;
                resID[DIAMONDS] = R.drawable.cd;
                resID[SPADES]   = R.drawable.cs;
                resID[HEARTS]   = R.drawable.ch;
                break;
            case MEDIUM:
                resID[CLUBS]    = R.drawable.cc_m;
                resID[DIAMONDS] = R.drawable.cd_m;
                resID[SPADES]   = R.drawable.cs_m;
                resID[HEARTS]   = R.drawable.ch_m;
                break;
            case LARGE:
                resID[CLUBS]    = R.drawable.cc_l;
                resID[DIAMONDS] = R.drawable.cd_l;
                resID[SPADES]   = R.drawable.cs_l;
                resID[HEARTS]   = R.drawable.ch_l;
                break;
            case XL:
            case XL2:
                resID[CLUBS]    = R.drawable.cc_xl;
                resID[DIAMONDS] = R.drawable.cd_xl;
                resID[SPADES]   = R.drawable.cs_xl;
                resID[HEARTS]   = R.drawable.ch_xl;
                break;
            case XXL:
            case XXL2:
                resID[CLUBS]    = R.drawable.cc_xxl;
                resID[DIAMONDS] = R.drawable.cd_xxl;
                resID[SPADES]   = R.drawable.cs_xxl;
                resID[HEARTS]   = R.drawable.ch_xxl;
                break;
            case XXXL:
            case XXXL2:
                resID[CLUBS]    = R.drawable.cc_xxxl;
                resID[DIAMONDS] = R.drawable.cd_xxxl;
                resID[SPADES]   = R.drawable.cs_xxxl;
                resID[HEARTS]   = R.drawable.ch_xxxl;
                break;
            default:
                resID[CLUBS]    = R.drawable.cc;
                resID[DIAMONDS] = R.drawable.cd;
                resID[SPADES]   = R.drawable.cs;
                resID[HEARTS]   = R.drawable.ch;
                break;
        }
        for (i = 0; i < 4; i++) {
            // This must run after WIDTH/HEIGHT are computed and deckp/deckl are allocated, since
            // getCards slices with and writes into those statics.
            getCards(resID[i], i, m, SIZE, top);
        }

        // create Path to represent/draw outline
        if (SIZE < LARGE) {  // no outline for LARGE, XL, XXL, XXXL, XL2, XXL2, XXXL2
            // mP/mA are the x/y coordinates of nine points tracing a rectangle with cut corners;
            // mL/nL do the same with width and height swapped for landscape. For SMALL portrait
            // the trace goes (4,0), (WIDTH-4,0), (WIDTH-1,3) and around back to (4,0).
            int mP[] = new int[9];      // portrait
            int mA[] = new int[9];      // "
            int mL[] = new int[9];      // landscape
            int nL[] = new int[9];      // "
            if (SIZE == SMALL) {
                // portrait
                mP[0] = 4;
                mP[1] = WIDTH - 4;
                mP[2] = WIDTH - 1;
                mP[3] = WIDTH - 1;
                mP[4] = WIDTH - 3;
                mP[5] = 3;
                mP[6] = 0;
                mP[7] = 0;
                mP[8] = 4;
                mA[0] = 0;
                mA[1] = 0;
                mA[2] = 3;
                mA[3] = HEIGHT - 3;
                mA[4] = HEIGHT - 1;
                mA[5] = HEIGHT - 1;
                mA[6] = HEIGHT - 4;
                mA[7] = 4;
                mA[8] = 0;
                // landscape
                mL[0] = 4;
                mL[1] = HEIGHT - 4;
                mL[2] = HEIGHT - 1;
                mL[3] = HEIGHT - 1;
                mL[4] = HEIGHT - 3;
                mL[5] = 3;
                mL[6] = 0;
                mL[7] = 0;
                mL[8] = 4;
                nL[0] = 0;
                nL[1] = 0;
                nL[2] = 3;
                nL[3] = WIDTH - 3;
                nL[4] = WIDTH - 1;
                nL[5] = WIDTH - 1;
                nL[6] = WIDTH - 4;
                nL[7] = 4;
                nL[8] = 0;
            }
            else {  // MEDIUM
                // portrait
                mP[0] = 5;
                mP[1] = WIDTH-5;
                mP[2] = WIDTH-1;
                mP[3] = WIDTH-1;
                mP[4] = WIDTH-4;
                mP[5] = 4;
                mP[6] = 0;
                mP[7] = 0;
                mP[8] = 5;
                mA[0] = 0;
                mA[1] = 0;
                mA[2] = 4;
                mA[3] = HEIGHT-4;
                mA[4] = HEIGHT-1;
                mA[5] = HEIGHT-1;
                mA[6] = HEIGHT-5;
                mA[7] = 5;
                mA[8] = 0;
                // landscape
                mL[0] = 5;
                mL[1] = HEIGHT-5;
                mL[2] = HEIGHT-1;
                mL[3] = HEIGHT-1;
                mL[4] = HEIGHT-4;
                mL[5] = 4;
                mL[6] = 0;
                mL[7] = 0;
                mL[8] = 5;
                nL[0] = 0;
                nL[1] = 0;
                nL[2] = 4;
                nL[3] = WIDTH - 4;
                nL[4] = WIDTH - 1;
                nL[5] = WIDTH - 1;
                nL[6] = WIDTH - 5;
                nL[7] = 5;
                nL[8] = 0;
            }

            // The first point is a moveTo and the remaining eight are lineTo, so the path closes
            // on its start point.
            OUTLINE_P = new Path();
            OUTLINE_L = new Path();
            OUTLINE_P.moveTo(mP[0], mA[0]);
            OUTLINE_L.moveTo(mL[0], nL[0]);
            for (i = 1; i < 9; i++) {  // draw path
                OUTLINE_P.lineTo(mP[i], mA[i]);
                OUTLINE_L.lineTo(mL[i], nL[i]);
            }
        }

        // --- finalize ---
        if (CardView.isBlownUp()) {
            // Doubling comes after slicing so that tiles are cut at the strip's native size; the
            // bitmaps stay native and are scaled only when drawn.
            WIDTH *= 2;
            HEIGHT *= 2;
        }

        // Any set value other than SET_1 is stored as set 2.
        if (set == SET_1) {
            WIDTH1 = WIDTH;
            HEIGHT1 = HEIGHT;
            OUTLINE_P1 = OUTLINE_P;
            OUTLINE_L1 = OUTLINE_L;
            backp1 = backp;
            backl1 = backl;
            deckp1 = deckp;
            deckl1 = deckl;
        }
        else {
            WIDTH2 = WIDTH;
            HEIGHT2 = HEIGHT;
            OUTLINE_P2 = OUTLINE_P;
            OUTLINE_L2 = OUTLINE_L;
            backp2 = backp;
            backl2 = backl;
            deckp2 = deckp;
            deckl2 = deckl;
        }

        // The landscape rectangle swaps the sides so a rotated bitmap fills the swapped view.
        if (isBlownUp()) {  // prepare for "blow-up"
            rctFP = new RectF(0,0,WIDTH,HEIGHT);  // portrait
            rctFL = new RectF(0,0,HEIGHT,WIDTH);  // landscape
        }
    }

    /**
     * Slices one suit strip of 13 faces into deckp/deckl at index color*13+i; for example, HEARTS
     * (3) with i=0 lands at 39. It reads the static WIDTH/HEIGHT and arrays, so it is only valid
     * inside loadImages, after those are set.
     */
    public static void getCards(int rID, int color, Matrix m, int size, int top) {
        InputStream in = Main.act.getResources().openRawResource(rID);
        Bitmap source = BitmapFactory.decodeStream(in);
        try { in.close(); } catch (IOException e) {}
        for (int i = 0; i < 13; i++) {
            int j = color * 13 + i;
            if (size < LARGE) {  // SMALL, MEDIUM
                deckp[j] = Bitmap.createBitmap(source, (WIDTH - 2) * i, 0, (WIDTH - 2), HEIGHT - top);
                deckl[j] = Bitmap.createBitmap(source, (WIDTH - 2) * i, 0, (WIDTH - 2), HEIGHT - top, m, false);
            }
            else {  // LARGE, XL, XXL, XXXL, XL2, XXL2, XXXL2
                deckp[j] = Bitmap.createBitmap(source, i * WIDTH, 0, WIDTH, HEIGHT);
                deckl[j] = Bitmap.createBitmap(source, i * WIDTH, 0, WIDTH, HEIGHT, m, false);
            }
        }
    }

    /**
     * Resize to given set by activating needed params
     * @param set SET_1 or SET_2
     */
    public static void resize(int set) {
        // Only references and numbers are swapped; no image is decoded. The set must have been
        // loaded earlier, or the active tables become null.
        if (set == SET_1) {
            SIZE = SIZE1;
            WIDTH = WIDTH1;
            HEIGHT = HEIGHT1;
            OUTLINE_P = OUTLINE_P1;
            OUTLINE_L = OUTLINE_L1;
            backp = backp1;
            backl = backl1;
            deckp = deckp1;
            deckl = deckl1;
        }
        else {
            SIZE = SIZE2;
            WIDTH = WIDTH2;
            HEIGHT = HEIGHT2;
            OUTLINE_P = OUTLINE_P2;
            OUTLINE_L = OUTLINE_L2;
            backp = backp2;
            backl = backl2;
            deckp = deckp2;
            deckl = deckl2;
        }

        if (isBlownUp()) {  // prepare for "blow-up"
            rctFP = new RectF(0,0,WIDTH,HEIGHT);  // portrait
            rctFL = new RectF(0,0,HEIGHT,WIDTH);  // landscape
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // A landscape card reports height as width, matching the rotated bitmaps.
        setMeasuredDimension(portrait ? WIDTH : HEIGHT, portrait ? HEIGHT : WIDTH);
	}

	@Override
	public void onLayout(boolean changed,int left,int top,int right,int bottom) {
		super.onLayout(changed,left,top,right,bottom);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	/**
	 * Returns the coded color of the card: 0=clubs, 1=diamonds, 2=spades or 3=hearts.
	 */
	public int getColor() {
		// Example: idImg 27 gives 27/13 = 2, spades.
		return (idImg / 13);  //  0=clubs, 1=diamonds, 2=spades, 3=hearts
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	/**
	 * Set card orientation to portrait.
	 * @param value true for portrait, false for landscape
	 */
	public void setPortrait(boolean value) {
		// Neither relayout nor redraw is requested here; the caller must trigger them for the new
		// orientation to show.
		portrait = value;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
        // NB "back" offsets have impact on (shadow & depth of) perspective
        p.setStyle(Paint.Style.STROKE);
		// The paint starts each draw as a white stroke, because the outline step at the end leaves
		// it dark gray.
		p.setColor(CLR_WHITE);
		switch(SIZE) {
            case SMALL:
                if (portrait) {
                    // SMALL portrait: two white lines shorten toward the top edge, the bitmap sits
                    // at (1,3) and is HEIGHT-6 high, ending at HEIGHT-3, then two mirrored lines
                    // close the bottom. This gives the card depth inside the margin that
                    // loadImages reserved.
                    canvas.drawLine(3,1,WIDTH-3,1,p);
                    canvas.drawLine(2,2,WIDTH-2,2,p);
                    // The picture is chosen as follows: face down uses the preview back or the
                    // shared back, and face up uses the face at idImg.
                    canvas.drawBitmap(facedown ? (preview ? backp[pBack] : backp[cBack]) : deckp[idImg],1,3,p);
                    canvas.drawLine(2,HEIGHT-3,WIDTH-2,HEIGHT-3,p);
                    canvas.drawLine(3,HEIGHT-2,WIDTH-3,HEIGHT-2,p);
                }
                else {
                    // Landscape mirrors the portrait drawing with x and y swapped; the rotated
                    // bitmap is placed at (3,1).
                    canvas.drawLine(1,3,1,WIDTH-3,p);
                    canvas.drawLine(2,2,2,WIDTH-2,p);
                    canvas.drawBitmap(facedown ? (preview ? backl[pBack] : backl[cBack]) : deckl[idImg],3,1,p);
                    canvas.drawLine(HEIGHT-3,2,HEIGHT-3,WIDTH-2,p);
                    canvas.drawLine(HEIGHT-2,3,HEIGHT-2,WIDTH-3,p);
                }
                break;
            case MEDIUM:
                if (portrait) {
                    // MEDIUM uses three lines per side and places the bitmap at y=4, filling the 8
                    // px margin in the same way.
                    canvas.drawLine(4,1,WIDTH-4,1,p);
                    canvas.drawLine(3,2,WIDTH-3,2,p);
                    canvas.drawLine(2,3,WIDTH-2,3,p);
                    canvas.drawBitmap(facedown ? (preview ? backp[pBack] : backp[cBack]) : deckp[idImg],1,4,p);
                    canvas.drawLine(2,HEIGHT-4,WIDTH-2,HEIGHT-4,p);
                    canvas.drawLine(3,HEIGHT-3,WIDTH-3,HEIGHT-3,p);
                    canvas.drawLine(4,HEIGHT-2,WIDTH-4,HEIGHT-2,p);
                }
                else {
                    canvas.drawLine(1,4,1,WIDTH-4,p);
                    canvas.drawLine(2,3,2,WIDTH-3,p);
                    canvas.drawLine(3,2,3,WIDTH-2,p);
                    canvas.drawBitmap(facedown ? (preview ? backl[pBack] : backl[cBack]) : deckl[idImg],4,1,p);
                    canvas.drawLine(HEIGHT-4,2,HEIGHT-4,WIDTH-2,p);
                    canvas.drawLine(HEIGHT-3,3,HEIGHT-3,WIDTH-3,p);
                    canvas.drawLine(HEIGHT-2,4,HEIGHT-2,WIDTH-4,p);
                }
                break;
            case XL2:
            case XXL2:
			case XXXL2:
				if (portrait) {
					// With a null source rectangle the whole native bitmap is stretched into the
					// doubled destination rectangle.
					canvas.drawBitmap(facedown ? (preview ? backp[pBack] : backp[cBack]) : deckp[idImg],null,rctFP,p);
				}
				else {
					canvas.drawBitmap(facedown ? (preview ? backl[pBack] : backl[cBack]) : deckl[idImg],null,rctFL,p);
				}
				break;
			default:
				if (portrait) {
					// LARGE and unscaled larger sizes have no margin, so the bitmap fills the view
					// from the origin.
					canvas.drawBitmap(facedown ? (preview ? backp[pBack] : backp[cBack]) : deckp[idImg],0,0,p);
				}
				else {
					canvas.drawBitmap(facedown ? (preview ? backl[pBack] : backl[cBack]) : deckl[idImg],0,0,p);
				}
				break;
		}
		if (SIZE < LARGE) {  // draw thin border around card
			// The outline is drawn last so it lies over the bitmap edges.
			p.setColor(Color.DKGRAY);
			canvas.drawPath(portrait ? OUTLINE_P : OUTLINE_L, p);
		}
	}
}
