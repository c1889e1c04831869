/*
 * Shows one of four square color images, cut from a horizontal strip chosen by CardView's size for
 * the given set. loadImages decodes the strip, sets SIZE to one tile's side (doubled for x2 sizes)
 * and stores images and size as set 1 or 2; resize makes a stored set active again. Doubling and
 * scaling depend on CardView.isBlownUp, which reads CardView.SIZE, so CardView must already have
 * that set active when these methods run.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/** Color indicator presentation class */
public class ColorIndicator extends View {
    public static final int SET_1 = 1;
    public static final int SET_2 = 2;
    /**
     * Per-set sizes, private because only loadImages writes them and only resize reads them back.
     */
    private static int SIZE1;  // SIZE for set 1
    private static int SIZE2;  // SIZE for set 2
	public static int SIZE;    // !SQUARE!
		
	private static Bitmap[] colors;
    private static Bitmap[] colors1;
    private static Bitmap[] colors2;

	/**
	 * show indexes colors, which always holds four images, so it must stay within 0..3.
	 */
	private int show;
	
	private static RectF rctF = null;  // SIZE*2 === "blow-up x2"

    /**
     * Color indicator presentation class.
     */
    public ColorIndicator(Context c) {
		super(c);
		
		show = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(SIZE, SIZE);
	}

	@Override
	public void onLayout(boolean changed,int left,int top,int right,int bottom) {
		super.onLayout(changed,left,top,right,bottom);
	}

	/**
	 * Set the color to show and redraw.
	 * @param color index of the color image
	 */
	public void setColor(int color) {
		// The new index takes effect on the next draw, which invalidate schedules.
		show = color;
		invalidate();
	}
	
	/**
	 * Call when loading images.
	 * @param set SET_1 or SET_2
	 */
	public static void loadImages(int set) {
        // The size is taken from CardView's per-set value, while the x2 checks below read
        // CardView's active SIZE.
        int size = (set == SET_1) ? CardView.SIZE1 : CardView.SIZE2;
        Bitmap source;
        InputStream in;

        switch (size) {
            case CardView.SMALL:     source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors)); break;
            case CardView.MEDIUM:    source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors_m)); break;
            case CardView.LARGE:     source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors_l)); break;
            case CardView.XL:
            case CardView.XL2:       source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors_xl)); break;
            case CardView.XXL:
            case CardView.XXL2:      source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors_xxl)); break;
            case CardView.XXXL:
            case CardView.XXXL2:     source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors_xxxl)); break;
            default:                 source = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.colors)); break;
        }
        try { in.close(); } catch (IOException e) {}
		colors = new Bitmap[4];
		// The strip holds four square tiles; a 160 px wide strip gives SIZE 40, with tiles at x 0,
		// 40, 80 and 120.
		SIZE = source.getWidth() / 4;  // squares: W=H
		for (int i = 0; i < 4; i++) {
			colors[i] = Bitmap.createBitmap(source, SIZE * i, 0, SIZE, SIZE);
		}
		if (CardView.isBlownUp()) {  // prepare for "blow-up x2"
			// Doubling comes after slicing, so tiles are cut at native size and enlarged only when
			// drawn.
			SIZE *= 2;
		}

		if (set == SET_1) {
            SIZE1 = SIZE;
            colors1 = colors;
        }
        else {
            SIZE2 = SIZE;
            colors2 = colors;
        }
		// The destination square is rebuilt only for x2 sizes; otherwise onDraw draws at native
		// size and ignores it.
		if (CardView.isBlownUp()) {  // prepare for "blow-up x2"
			rctF = new RectF(0,0,SIZE,SIZE);
		}
	}

    /**
     * Resize to given set by activating needed params
     * @param set SET_1 or SET_2
     */
    public static void resize(int set) {
        if (set == SET_1) {
            SIZE = SIZE1;
            colors = colors1;
        }
        else {
            SIZE = SIZE2;
            colors = colors2;
        }

        if (CardView.isBlownUp()) {  // prepare for "blow-up x2"
            rctF = new RectF(0,0,SIZE,SIZE);
        }
    }

    @Override
	public void onDraw(Canvas canvas) {
		if (CardView.isBlownUp()) {
			// With a null source rectangle the native image is stretched to fill the doubled
			// square.
			canvas.drawBitmap(colors[show], null, rctF, null);
		}
		else {
			canvas.drawBitmap(colors[show], 0, 0, null);
		}
	}
}
