package cards.cgame;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Chat list, a simple scrolling text view.
 * Older text is removed block by block once a block exceeds 2000 characters.
 */
public class ChatList extends AppCompatTextView implements View.OnClickListener {
	/**
	 * Counts characters appended since the last roll-over. Once it passes 2000, the text of block
	 * A is deleted and B becomes A. The view then holds the info header plus about two blocks at
	 * most.
	 */
	private int blockB;  // 1st block
	private int blockA;  // 2nd block
	/**
	 * Length of the info header. Deletions start here, so the header is never removed.
	 */
	private int start;
	public ScrollView scroll;
	public EditText  text;
	public Button    pbSend;

    public ChatList(Context c, AttributeSet a) {
        super(c,a);                 // .xml references!
        String info = "\nAndroid "+Build.VERSION.RELEASE+"\n";
        append(info);
        start += info.length();
        blockB = 0;
        blockA = 0;
    }
	
	@Override
	public void onClick(View v) {
		if (v == pbSend) {
			String t = text.getText().toString();
            if (Main.leaving) {
                return;  // do NOT send chat
            }
            // An empty line sends nothing and only moves focus: Main.handle off TV,
            // restoreTableFocus on TV.
            if (t.length() == 0) {
                if (!Main.TV) {
                    Main.handle(11, null);
                }
                else {
                    Main.act.restoreTableFocus();
                }
            }
			else if (Game.numPlayers < 2 || Game.numEmulated == Game.maxPlayers - 1) {
				// do NOT send chat line
			}
			else {  // send chat line
				t = Game.id + ",9," + t;  // 9 = to ALL
				// The field stays disabled while its text is cleared and sent.
				text.setEnabled(false);
				text.setText("");
				Main.session.sendChat(t);
				doChat(t,true);            // show our own chat too
				text.setEnabled(true);
                if (Main.TV) {
                    text.requestFocus();
                }
			}
		}
	}
	
	/**
	 * Display a chat line.
	 * @param t chat line, "from,to,text" when fromOther is set
	 * @param fromOther true if t still carries sender and addressee ids
	 */
	public void doChat(String t, boolean fromOther) {
        int idFrom;
        int idTo;
		String s;
        if (fromOther) {
            // Ids are single digits at positions 0 and 2, and the text starts at position 4. E.g.
            // "2,9,hi" comes from player 2 to all and shows as that player's name, then "> hi". Id
            // 9 is never used as a player index.
            idFrom = Integer.parseInt(t.substring(0, 1));
            idTo = Integer.parseInt(t.substring(2, 3));
            switch (Main.gt) {  // id 9 = server (from) or ALL (to)
                case 0:
                    s = (idFrom == 9) ? "GAMESERVER" : RikkenGame.players[idFrom].name;
                    s += (idTo == 9) ? "" : (" AAN " + RikkenGame.players[idTo].name);
                    s += ("> " + t.substring(4) + "\n");
                    break;
                case 1:
                    s = (idFrom == 9) ? "GAMESERVER" : ToepenGame.players[idFrom].name;
                    s += (idTo == 9) ? "" : (" AAN " + ToepenGame.players[idTo].name);
                    s += ("> " + t.substring(4) + "\n");
                    break;
                case 2:
                    s = (idFrom == 9) ? "GAMESERVER" : TroevenGame.players[idFrom].name;
                    s += (idTo == 9) ? "" : (" AAN " + TroevenGame.players[idTo].name);
                    s += ("> " + t.substring(4) + "\n");
                    break;
                default:
                    s = t;
                    break;
            }
            // The alert icon is raised only for lines from others, and only while the chat view is
            // not showing.
            if (Main.vwMan.getCurrentView() != ViewManager.CHAT && idFrom != Game.id) {
                Main.iconStat = 1;
                Main.chatAlert.setImageResource((Main.TABLET && Main.fullScreen) ? R.drawable.chat_fs : R.drawable.chat);
                Main.chatAlert.setVisibility(View.VISIBLE);
            }
        }
        else {
            s = t;
        }
		// The new line is counted before it is appended, so it belongs to the block being rolled
		// over. E.g. B at 1950 plus a 100-character line gives 2050; the old A text is removed, A
		// becomes 2050 and B becomes 0.
		blockB += s.length();
		if (blockB > 2000) {
			if (blockA > 0) {
				Editable str = getEditableText();
				str.replace(start,start + blockA,"");  // delete block A
				setText(str);
			}
			blockA = blockB;
			blockB = 0;
		}
		append(s);
		// Keeps the newest line in view.
		scroll.smoothScrollTo(0,getHeight());
	}
}
