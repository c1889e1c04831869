package cards.cgame;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Parses one comma-separated game record (id, games played, seat count, then one name per seat)
 * and formats it back as a fixed-width text row.
 */
public class SelectEntry
{
  public int id, played;
  public String[] players;
  public boolean five;

  public SelectEntry(String s)
  {  
    StringTokenizer st= new StringTokenizer(s, ",");
    try{
      id= Integer.parseInt(st.nextToken());
      played= Integer.parseInt(st.nextToken());
      players= new String[Integer.parseInt(st.nextToken())];

      for(int i= 0; i<players.length; i++){
        String str= st.nextToken();
        // A lone "*" seat is widened to ten asterisks.
        if(str.equals("*")) str= "**********";
        players[i]= str;
      }
    }catch(NoSuchElementException e){
    }
    // An entry counts as five-seat only if a fifth name exists and does not start with '*'.
    five= players.length == 5 && players[4] != null && !players[4].startsWith("*");
  }

  public String toString()
  {
    StringBuilder entry= new StringBuilder();
    // The row is a blank line of 63 columns for four seats (75 otherwise). The id goes near column
    // 4, the names at 12-column steps from column 8, and the played count near the end, before the
    // row is cut back to its width.
    for(int j=0, k= players.length==4?63:75; j<k; j++){ entry.append(" "); }
    int i= 8;
    String s= String.valueOf(id);
    entry.insert(id<10?4:3, s);
    for(int j=0, k= players.length; j<k; j++, i+= 12){ entry.insert(i, players[j]); }
    s= String.valueOf(played);
    entry.insert(players.length==4?59:71, s);
    entry.setLength(players.length==4?63:75);
    return entry.toString();
  }  
}
