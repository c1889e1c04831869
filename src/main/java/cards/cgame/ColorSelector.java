/*
 * Shows one of six square icons, cut from one image strip, under a centered title, and lets clicks
 * step through the first four. loadImages decodes and slices the strip for a card-size set and
 * caches it. resize switches the static WIDTH, HEIGHT, bitmaps and rect to a cached set, which
 * every instance then uses in onMeasure and onDraw, so a set must be loaded before views are
 * measured or drawn. On TV, keys move focus between the selectors and the tables' OK buttons.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ColorSelector extends View implements View.OnClickListener, View.OnKeyListener {

public static final int SET_1 = 1;
public static final int SET_2 = 2;
public static final int QMARK = 4;
public static final int CROSS = 5;

public static int WIDTH;
public static int HEIGHT;

private static Bitmap[] colors, colors1, colors2;

/**
 * Index into colors: clicks cycle 0 to 3, and QMARK and CROSS pick the other two icons.
 */
private int show;

private float wTitle;
private String stTitle;
private Paint pTitle;
private static int titleSize;
private static int titleOffset;

private static int WIDTH1;
private static int WIDTH2;
private static RectF rect;

public ColorSelector(Context context) {
    super(context);
    return;
}
public ColorSelector(Context context, String title) {
    super(context);
    stTitle = title;
    pTitle = new Paint();
    pTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    pTitle.setAntiAlias(true);
    pTitle.setColor(Color.WHITE);
    show = QMARK;
    setOnClickListener(this);
    if (Main.TV) {
        setOnKeyListener(this);
        setFocusable(true);
    }
    setWillNotDraw(false);
    return;
}
public static void loadImages(int set) {
    Bitmap allColors;
    InputStream in;
    // Sizes that share a resource reuse one strip, and any other size uses the plain one.
    int size = set == SET_1? CardView.SIZE1 : CardView.SIZE2;
    switch (size) {
        case CardView.MEDIUM:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors_m));
            break;
        case CardView.XL2:
        case CardView.XL:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors_xl));
            break;
        case CardView.XXL2:
        case CardView.XXL:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors_xxl));
            break;
        case CardView.XXXL2:
        case CardView.XXXL:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors_xxxl));
            break;
        case CardView.LARGE:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors_l));
            break;
        default:
            allColors = BitmapFactory.decodeStream(in = Main.act.getResources().openRawResource(R.raw.selectors));
    }
    try { in.close(); } catch (IOException e) {}
    colors = new Bitmap[6];
    // Six square icons sit side by side, so a 300-pixel strip gives WIDTH 50.
    WIDTH = allColors.getWidth() / colors.length;
    for (int i = 0; i < colors.length; i++)
        colors[i] = Bitmap.createBitmap(allColors, i*WIDTH, 0, WIDTH, WIDTH);
    // Blown-up cards double WIDTH but not the bitmaps, and onDraw scales them into rect.
    if (CardView.isBlownUp())
        WIDTH *= 2;
    if (set == SET_1) {
        WIDTH1 = WIDTH;
        colors1 = colors;
    } else {
        WIDTH2 = WIDTH;
        colors2 = colors;
    }
    titleOffset = Main.getDDV(16);
    titleSize = titleOffset;
    // The int compound assignment truncates, so 16 gives 24 and 15 gives 22; with WIDTH 50 and an
    // offset of 24, HEIGHT is 74.
    titleOffset *= 1.5f;
    ColorSelector.HEIGHT = WIDTH + titleOffset;
    if (CardView.isBlownUp())
        rect = new RectF(0, titleOffset, WIDTH, HEIGHT);
    return;
}
@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(WIDTH, HEIGHT);
    return;
}
@Override public void onLayout(boolean changed, int l, int t, int r, int b) {
super.onLayout(changed, l, t, r, b);
    return;
}
/**
 * Needs loadImages to have run for the set; it restores that set's cached WIDTH and bitmaps and
 * recomputes the title metrics.
 */
public static void resize(int set) {
    if (set == SET_1) {
        WIDTH = WIDTH1;
        colors = colors1;
    } else {
        WIDTH = WIDTH2;
        colors = colors2;
    }
    titleOffset = Main.getDDV(16);
    titleSize = titleOffset;
    titleOffset *= 1.5f;
    ColorSelector.HEIGHT = WIDTH + titleOffset;
    if (CardView.isBlownUp())
        rect = new RectF(0, titleOffset, WIDTH, HEIGHT);
    return;
}
public int getColor() {
    // Values 0 to 3 return themselves, QMARK gives -1 and CROSS gives QMARK.
    return show == CROSS? QMARK : show >= QMARK? -1 : show;
}
public void setColor(int color) {
    // Clicks cycle the icon only after setColor(QMARK); any other value locks it.
    setEnabled(color == QMARK);
    show = color;
    invalidate();
    return;
}
public void setTitle(String title) {
    stTitle = title;
    wTitle = pTitle.measureText(stTitle);
    invalidate();
    return;
}
    @Override
    public void onClick(View v) {
    if (isEnabled()) {
        // QMARK goes to 0, and any other value goes to the next index modulo 4: 0, 1, 2, 3, 0.
        show =  (show == QMARK? 0 : ++show) % QMARK;
        invalidate();
    }
    return;
}
@Override public boolean onKey(View view, int keyCode, KeyEvent event) {
    // These keys are not consumed, so their default handling still runs.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK)
        return false;
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
        // Only the press moves focus, though the release is consumed too.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (view == TroevenTableView.cs) {
                TroevenTableView.cs.clearAnimation();
                TroevenTableView.pbOK.requestFocus();
            } else {
                RikkenTableView.csT.clearAnimation();
                RikkenTableView.csA.clearAnimation();
                RikkenTableView.pbOK.requestFocus();
            }
        }
        return true;
    }
    // TroevenTableView.cs consumes every other key.
    if (view == TroevenTableView.cs)
        return true;
    if (view == RikkenTableView.csT) {
        // Right reaches csA only when csA does not show CROSS, the one state that getColor maps to
        // QMARK.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && RikkenTableView.csA.getColor() != QMARK)
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                RikkenTableView.csT.clearAnimation();
                RikkenTableView.csA.requestFocus();
                RikkenTableView.csA.startAnimation(Main.animation);
            }
    } else {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            if (event.getAction() == KeyEvent.ACTION_DOWN && RikkenGame.type != RikkenGame.BETERE_RIK) {
                RikkenTableView.csA.clearAnimation();
                RikkenTableView.csT.requestFocus();
                RikkenTableView.csT.startAnimation(Main.animation);
            }
    }
    return true;
}
@Override public void onDraw(Canvas canvas) {
    pTitle.setTextSize(titleSize);
    // Remeasured after the size is set, so the width stored by setTitle is replaced; drawing at
    // baseline titleSize keeps the title above the icon.
    wTitle = pTitle.measureText(stTitle);
    canvas.drawText(stTitle, (WIDTH-wTitle)/2f, titleSize, pTitle);
    if (CardView.isBlownUp())
        canvas.drawBitmap(colors[show], null, rect , null);
    else
        canvas.drawBitmap(colors[show], 0f, titleOffset, null);
    return;
}
}
