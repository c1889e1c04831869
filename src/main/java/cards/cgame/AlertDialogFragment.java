/*
 * Builds one of several alert dialogs, chosen by an integer id stored in the fragment's arguments.
 * newInstance packs the id into a Bundle, and onCreateDialog reads it back and builds the dialog
 * from static state held on Main, Game, ToepenTable and ToepenTableView. Views that are held
 * statically are detached from any earlier parent before they are reused. Any exception while
 * building suppresses the dialog and hands control to Main.closeOnUnidentifiedException.
 */
package cards.cgame;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/* ------------------------------------------------------------------------------------------------

   TOPLEVEL CLASS: AlertDialogFragment

   Het AlertDialog display.

------------------------------------------------------------------------------------------------ */

public class AlertDialogFragment extends DialogFragment {
    /**
     * The id goes into the arguments Bundle rather than a field because the framework recreates
     * fragments through the no-argument constructor and restores only their arguments; ids 1 to 5
     * pick a dialog, and any other id picks the permission dialog.
     */
    public static AlertDialogFragment newInstance(int id) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        frag.setArguments(args);
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This requires the fragment to have been built through newInstance, which is what sets
        // the arguments.
        int id = getArguments().getInt("id");
        AlertDialog alertDialog;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        try {
            switch (id) {
                case 1: // error message, closes the activity
                    // Main.errorMsg is read when the dialog is built, so it must be set before the
                    // fragment is shown; OK finishes the whole host activity, not just the dialog.
                    dialog.setMessage(Main.errorMsg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AlertDialogFragment.this.getActivity().finish();
                                }
                            });
                    alertDialog = dialog.create();
                    alertDialog.setTitle("Helaas..");
                    return alertDialog;
                case 2: // choice of game action
                    // The action is chosen by the label prefix of the tapped item, not by its
                    // position, so the order of Main.items does not matter; any label not starting
                    // with Klop, Pas or Was plays.
                    dialog.setItems(Main.items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dia, int id) {
                            // The action button is hidden before any of the four actions runs.
                            ToepenTableView.pbAction.setVisibility(View.INVISIBLE);
                            if (Main.items[id].toString().startsWith("Klop")) {
                                ToepenTable.game.knock();
                                AlertDialogFragment.this.dismiss();
                            } else if (Main.items[id].toString().startsWith("Pas")) {
                                ToepenTable.game.pass();
                                AlertDialogFragment.this.dismiss();
                            } else if (Main.items[id].toString().startsWith("Was")) {
                                ToepenTable.game.wash();
                                AlertDialogFragment.this.dismiss();
                            } else {
                                ToepenTable.game.play();
                                AlertDialogFragment.this.dismiss();
                            }
                        }
                    });
                    return dialog.create();
                case 3: // info
                    // A view can have only one parent, so a view kept from an earlier showing must
                    // be removed from it first; otherwise setView would fail when the new dialog
                    // attaches it.
                    ViewGroup vg1 = (ViewGroup) Main.infoView.getParent();
                    if (vg1 != null) vg1.removeView(Main.infoView);
                    // A non-null launch intent means the fixed package is installed; the result is
                    // kept on Main, and it decides whether the button is enabled and which label
                    // it shows.
                    Main.launchGulden =
                            Main.act.getPackageManager().getLaunchIntentForPackage("com.gulden.wallet");
                    if (Main.launchGulden != null) {
                        Main.id_pbGulden.setEnabled(true);
                        Main.id_pbGulden.setText(R.string.inf12);
                    } else {
                        Main.id_pbGulden.setEnabled(false);
                        Main.id_pbGulden.setText(R.string.inf13);
                    }
                    // Because the dialog is not cancelable, back or an outside tap leaves it open,
                    // so only OK closes it.
                    dialog.setView(Main.infoView)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AlertDialogFragment.this.dismiss();
                                }
                            });
                    alertDialog = dialog.create();
                    alertDialog.setTitle("Info");
                    return alertDialog;
                // Placing default before cases 4 and 5 does not change matching, so ids 4 and 5
                // still reach their own cases.
                default: // any other id: phone state permission request
                    dialog.setMessage(R.string.ADF_permissionmsg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dia, int id) {
                                    // The dialog is dismissed first, then the system permission
                                    // prompt is raised on Main.act with the request code
                                    // Main.MY_READ_PHONE_STATE.
                                    AlertDialogFragment.this.dismiss();
                                    ActivityCompat.requestPermissions(Main.act,
                                            new String[]{Manifest.permission.READ_PHONE_STATE}, Main.MY_READ_PHONE_STATE);
                                }
                            });
                    alertDialog = dialog.create();
                    alertDialog.setTitle("Telefoon machtiging..");
                    return alertDialog;
                case 4: // payment overview
                    ViewGroup vg2 = (ViewGroup) Game.payView.getParent();
                    if (vg2 != null) vg2.removeView(Game.payView);
                    // Not cancelable: back or an outside tap would drop the dialog, and only its
                    // OK deals again.
                    setCancelable(false);
                    dialog.setView(Game.payView);
                    alertDialog = dialog.create();
                    alertDialog.setTitle("Betaaloverzicht");
                    return alertDialog;
                // No buttons are added here, so closeView supplies the dialog's only controls, and
                // the dialog stays cancelable.
                case 5: // close
                    ViewGroup vg3 = (ViewGroup) Main.closeView.getParent();
                    if (vg3 != null) vg3.removeView(Main.closeView);
                    dialog.setView(Main.closeView);
                    alertDialog = dialog.create();
                    alertDialog.setTitle("Afsluiten");
                    return alertDialog;
            }
        } catch (Exception e) {
            // Turning off showsDialog keeps the fragment from trying to show the null dialog that
            // is returned.
            setShowsDialog(false);
            Main.closeOnUnidentifiedException();
            return null;
        }
    }
}
