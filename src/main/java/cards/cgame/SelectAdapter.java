/*
 * Backs a list of open games, keeping its own entryList sorted by id in step with the
 * ArrayAdapter's storage, and tracks the selected row in listPos (-1 for none). The pbNew button
 * starts a new game through Main.session.join, and pbSel joins the selected game. setSelect
 * enables pbSel only when the selected entry shows a free seat, and labels it with that game's id.
 * getView draws a four- or five-seat row layout from entryList.
 */
package cards.cgame;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

public class SelectAdapter extends ArrayAdapter<SelectEntry> implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{

  /**
   * Button label prefix, followed by "?" when nothing is selected or by the game id.
   */
  public final String SBTXT= "Meedoen met #";

  public Button pbNew, pbSel;
  public static String title;

  public TextView status;
  public Vector<SelectEntry> entryList;
  public int listPos;

  public SelectAdapter(Context context, int textViewResourceId)
  {
    super(context, textViewResourceId);
    entryList= new Vector<SelectEntry>();
    listPos= -1;
    inflater = LayoutInflater.from(context);
  }

  public void onClick(View v)
  {
    if(v == pbNew){
      if(Main.leaving) return;
      Table.bounce= -1;
      // For game type 1 the player count comes from the radio buttons: 3, 4, or 5 if neither is
      // checked.
      if(Main.gt == 1){
        if(Main.opt_rb3.isChecked()) Game.maxPlayers= 3;
        else if(Main.opt_rb4.isChecked()) Game.maxPlayers= 4;
        else Game.maxPlayers= 5;
      }
      for(int i=0; i<Game.maxPlayers; Table.emulator.suffixX[i++]= 0);
      // The join request is the player count, ",$;", the emulator string and a "1"/"0" flag taken
      // from the wash checkbox for game type 1.
      Main.session.join(Game.maxPlayers+",$;"+Table.emulator.toString()+(Main.gt == 1 && Main.opt_cbWash.isChecked()?"1":"0"));
      pbSel.setText(SBTXT+"?");
      enableButtons(false);
      // The selection is cleared and the list redrawn, so the red highlight disappears.
      listPos= -1;
      notifyDataSetChanged();
    }else if(v == pbSel){
      if(Main.leaving) return;
      Table.bounce= 9;
      // listPos is valid here, because pbSel is only enabled by setSelect after it has found a
      // free seat at listPos.
      Main.session.join(Game.maxPlayers+","+entryList.elementAt(listPos).id);
      enableButtons(false);
    }
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    if(parent == Main.listView){
      // Selection is ignored while pbNew is disabled, that is, while a join is pending.
      if(!pbNew.isEnabled()) return;
      // ArrayAdapter uses the position as the item id, so id is the row index into entryList.
      listPos= (int)id;
      setSelect();
    }
  }

  public void onItemSelected(AdapterView adapterView, View v, int position, long id){}

  public void onNothingSelected(AdapterView adapterView){}

  public void enableButtons(boolean f)
  {
    pbNew.setEnabled(f);
    if(f){
      // Enabling does not turn pbSel on blindly; setSelect re-checks the current selection first.
      setSelect();
      return;
    }else{
      pbSel.setEnabled(f);
    }
  }

  public void setSelect()
  {
    pbSel.setEnabled(false);
    pbSel.setText(SBTXT+"?");
    if(listPos < 0) return; 
    if(pbNew.isEnabled()){
      SelectEntry e= entryList.elementAt(listPos);
      // a free seat is blank or starts with '!' without a trailing '*'
      for(int j=0, k=Main.gt == 1?5:4; j<k; j++){
        if(e.players[j] != null && (e.players[j].equals(" ") || (e.players[j].charAt(0) == '!' && e.players[j].charAt(e.players[j].length()-1) != '*'))){
          pbSel.setText(SBTXT+e.id);
          if(pbNew.isEnabled()){
            pbSel.setEnabled(true);
            pbSel.requestFocus(); 
            notifyDataSetChanged();
            Main.listView.requestLayout();
          }
          return;
        }
      }
    }
    // Reached when no free seat was found or pbNew is disabled, so the selection is dropped.
    listPos= -1;
  }

  public void addEntry(SelectEntry entry)
  {
    // The scan keeps entryList sorted by id. A matching id is replaced in place, and an entry with
    // a higher id marks the insertion point.
    int k = 0;
    for(; k<entryList.size(); k++){
      SelectEntry e= entryList.elementAt(k);
      if(e.id == entry.id){
        entryList.setElementAt(entry, k);
        notifyDataSetChanged();
        return;
      }
      if(e.id > entry.id){
        entryList.insertElementAt(entry, k);
        insert(entry, k);
        // The entry for the player's own game becomes the selection. Otherwise a selection at or
        // after the insertion point moves down one; for example, listPos 3 with an insert at 2
        // becomes 4.
        if(entry.id == Session.game) listPos= k;
        else if(listPos >= k) ++listPos;
        return;
      }
    }
    entryList.addElement(entry);
    if(entry.id == Session.game) listPos= entryList.size()-1;
    add(entry);
  }

  public void removeEntry(int game)
  {
    int k = 0;
    for(; k<entryList.size(); k++){
      SelectEntry e= entryList.elementAt(k);
      
      if(e.id == game){
        // The entry is removed from both lists. A selection after the removed row shifts up one,
        // and removing the selected row clears it and disables pbSel through setSelect. An unknown
        // id changes nothing.
        remove(getItem(k));
        entryList.removeElementAt(k);
        if(k > listPos){
          return;
        }
        if(k < listPos){
          --listPos;
          return;
        }
        listPos= -1;
        setSelect();
        return;
      }
    }
  }

  public static class ViewHolder { public View selEntry; }
  private LayoutInflater inflater;

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    SelectEntry entry= entryList.elementAt(position);
    if (convertView == null) {
      holder = new ViewHolder();
      // The layout is chosen by seat count. getItemViewType uses the same flag, so a recycled
      // convertView always matches the entry's layout.
      if(entry.five){
        holder.selEntry = inflater.inflate(R.layout.select_entry5, null);
      }else{
        holder.selEntry = inflater.inflate(R.layout.select_entry4, null);
      }
      holder.selEntry.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    final View selEntry = holder.selEntry;
    TextView game = (TextView)selEntry.findViewById(R.id.game);
    TextView player1 = (TextView)selEntry.findViewById(R.id.player1);
    TextView player2 = (TextView)selEntry.findViewById(R.id.player2);
    TextView player3 = (TextView)selEntry.findViewById(R.id.player3);
    TextView player4 = (TextView)selEntry.findViewById(R.id.player4);
    TextView player5 = null;
    if(entry.five) player5 = (TextView)selEntry.findViewById(R.id.player5);
    TextView played = (TextView)selEntry.findViewById(R.id.played);

    game.setText(String.valueOf(entry.id));
    // The selected game's number is drawn in red.
    if(position >= 0 && position == listPos) game.setTextColor(Color.RED); else game.setTextColor(Color.LTGRAY);
    player1.setText(entry.players[0]);
    player2.setText(entry.players[1]);
    player3.setText(entry.players[2]);
    player4.setText(entry.players[3]);
    if(entry.five) player5.setText(entry.players[4]);
    played.setText(String.valueOf(entry.played));

    return selEntry;
  }

  @Override
  public int getItemViewType(int position)
  {
    return entryList.elementAt(position).five?1:0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 2;
  }
}
