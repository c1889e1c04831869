/*
 * Base for computer players. The constructor builds the table of alternative seat names from a
 * string-array resource, loadImpl loads a player implementation class by name and refuses one with
 * non-final static fields, and toString joins each seat's chosen row into text. Subclasses run as
 * a Runnable and supply the drawing and scoring steps, and doWait paces them against
 * Game.drawTime.
 */
package cards.cgame;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public abstract class Emulator implements Runnable {

public static final int HAND = 1;
public static final int DRAW = 2;

public Thread thread;
public int id;
public int function;
public int player;
public String[] suffix;
public int[] suffixX;
/**
 * Rows of 7: columns 0 to 4 are seat names, column 5 a two-letter code and column 6 a label; row 0
 * holds the built-in defaults.
 */
public String[][] alt;

public Emulator() {
    function = 0;
    thread = null;
    id = 0;
    player = -1;
    suffix = new String[5];
    suffixX = new int[5];
    alt = new String[1][7];
    alt[0][0] = "Kris";
    alt[0][1] = "Maud";
    alt[0][2] = "Stan";
    alt[0][3] = "Lily";
    alt[0][4] = "Kees";
    alt[0][5] = "XX";
    alt[0][6] = "(default)";
    try {
        String[][] newAlt = new String[5][7];
        String[] predef = Main.act.getResources().getStringArray(R.array.emulator_txt);
        int i = 0;
        int j = 0;
        for (; i < predef.length; i++) {
            String current = predef[i];
            // Only entries starting with Main.gts count. Each must be longer than 28 characters,
            // with ':' at index 10 and ';' at index 21; the code sits at 8 to 9, the label at 11
            // to 20 and the names after 22.
            if (!current.startsWith(Main.gts))
                continue;
            if (current.length() <= 28 || current.charAt(10) != ':' || current.charAt(21) != ';')
                throw new IOException("format error");
            newAlt[j][5] = current.substring(8, 10).toUpperCase(Locale.getDefault());
            newAlt[j][6] = current.substring(11, 21);
            StringTokenizer st = new StringTokenizer(current.substring(22), ",");
            // Names needed per entry: 5 when Main.gt is 1, otherwise 4, each at most 8 characters.
            int players = (Main.gt == 1)? 5 : 4;
            int k = 0;
            while (k < players)
                try {
                    String newName = st.nextToken();
                    if (newName.length() > 8)
                        throw new IOException("spelersnaam > 8");
                    newAlt[j][k] = newName;
                    k++;
                } catch (NoSuchElementException ex) {
                    throw new IOException("te weinig spelersnamen");
                }
            j++;
        }
        if (i == 0)
            throw new IOException("leeg bestand");
        if (j == 0)
            return;
        // alt is replaced only after every entry has parsed, so any error, including more than
        // five matching entries, is swallowed below and leaves the defaults.
        alt = new String[j][7];
        for (i = 0; i < j; i++)
            for (int k = 0; k < 7; k++)
                alt[i][k] = newAlt[i][k];
    } catch (Exception ex) {
    }
    return;
}
public Class loadImpl(final String name) {
    Class impl;
     try {
        impl = Class.forName(name);
    } catch (ClassNotFoundException ex) {
        throw new EmulatorException(ex.toString());
    }
    // check on static fields
    try {
        Field[] fields = impl.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            int modifiers = fields[i].getModifiers();
            // A static field that is not final makes the load fail, except one named $change; the
            // message starts with the last two characters of the class name.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
                if (!fields[i].getName().equals("$change"))
                    throw new EmulatorException("[" + name.substring(name.length()-2) + "]" +
                        "-> static field '" + fields[i].getName() + "' niet toegestaan");
        }
    } catch (SecurityException ex) { }
    return impl;
}
@Override
public String toString() {
    StringBuilder text = new StringBuilder();
    int players = (Main.gt == 1)? 5 : 4;
    for (int i = 0; i < players; i++) {
        // suffixX[i] picks the row for seat i, which supplies that row's code and its name for
        // that seat.
        text.append(alt[suffixX[i]][5]);
        text.append(",!");
        text.append(alt[suffixX[i]][i]);
        text.append(";");
    }
    return text.toString();
}
public static void doWait(int millis) {
    // Sleeps only what is left of millis since the last draw: 1000 with 300 elapsed sleeps 700,
    // and an interrupt ends the wait early.
    long delta = millis - (System.currentTimeMillis() - Game.drawTime);
    if (delta > 0L)
        try {
            Thread.sleep(delta);
        } catch (InterruptedException ex) { }
    return;
}
public abstract boolean doFunction(int function, int id);
public abstract void run();
public abstract void setDraw(int id, int card);
public abstract void setScore();
}
