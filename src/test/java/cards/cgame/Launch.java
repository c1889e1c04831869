package cards.cgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app the way its host does (Main, or MainTV with -Dtv=true) under Robolectric, lets
 * its main looper run, writes target/screen.png and prints the texts on screen. -Dsteps takes
 * what a user does, separated by ';': "type:logon_user:Piet" (a view's id name, then the text),
 * "click:Start" (the first shown button or radio button with that text), "wait:3000" (ms),
 * "menu:Scores" (a menu item), "allow" (the user allows the permission that the app asked for).
 * -Dqualifiers sets the device, for example a tablet: -Dqualifiers=sw800dp-w1280dp-h800dp-land.
 * Not part of the test run: mvn -q test -Dtest=Launch [-Dtv=true] [-Dqualifiers=...] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        boolean tv = Boolean.getBoolean("tv");
        if (tv)
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
        if (System.getProperty("qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        Class<? extends Main> start = tv ? MainTV.class : Main.class;
        Activity act = Robolectric.buildActivity(start).setup().get();
        run(500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            String[] s = step.trim().split(":", 3);
            if (s[0].equals("type")) {
                int id = act.getResources().getIdentifier(s[1], "id", act.getPackageName());
                ((EditText) act.findViewById(id)).setText(s[2]);
            } else if (s[0].equals("click")) {
                View v = null;
                for (View root : roots(act))
                    if (v == null)
                        v = find(root, s[1]);
                if (v == null)
                    throw new IllegalStateException("niet op het scherm: " + s[1]);
                v.performClick();
            } else if (s[0].equals("menu")) {
                RoboMenu menu = new RoboMenu(act);
                act.onCreateOptionsMenu(menu);
                act.onPrepareOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++)
                    if (menu.getItem(i).getTitle().toString().equals(s[1]) && menu.getItem(i).isEnabled())
                        act.onOptionsItemSelected(menu.getItem(i));
            } else if (s[0].equals("allow")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
                shadowOf(act.getApplication()).grantPermissions(asked.requestedPermissions);
                act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            } else if (s[0].equals("wait")) {
                run(Integer.parseInt(s[1]));
            }
            run(300);
        }
        View decor = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + act.getTitle() + " ==");
        for (View root : roots(act))
            print(root);
        System.out.println("== screenshot: target/screen.png ==");
    }

    /** Lets the main looper and the app's own threads run for ms milliseconds. */
    private static void run(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The activity's window, then the windows of its dialogs. */
    private static java.util.List<View> roots(Activity act) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        roots.add(act.getWindow().getDecorView());
        for (Fragment f : ((FragmentActivity) act).getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                roots.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
        return roots;
    }

    private static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && !(v instanceof EditText) && v.isClickable() && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void print(View v) {
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (text.length() > 0)
                System.out.println(text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
