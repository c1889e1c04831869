/*
 * A stand-in for the game server (the real one is not part of this project): a plain server,
 * all in memory, one thread per client, speaking the lines that the app's Session reads and
 * writes. It keeps names, groups, the lobby and the games of each game type, fills free seats with
 * computer players (the first person's app plays them) and relays the game's commands between
 * the people at a table. It plays no card itself.
 *
 *     java stubs/server/GameServer.java [port]      (port 4000 by default)
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    /** A person's totals, kept by name from the SCORES of the games it played. */
    static class Account {
        String password;
        int played, won, money;
    }

    static class Seat {
        Client person;          // null: a computer player or a free seat
        String name, alias;     // the seated computer player's name, its implementation suffix
        String computer;        // the computer player that the creator's app named for this seat
        int played, won, money; // the last SCORES of this game, for the totals
        int score = -1, misc;   // the seat's game score (-1: no game on) and misc from SCORES
    }

    static class Table {
        int id, gt, n, dealer;
        String cug, wash = "0";
        boolean started;
        int draws;
        Seat[] seats;
        List<Client> waiting = new ArrayList<>();
        List<Client> scored = new ArrayList<>(); // the people whose SCORES for this deal came in

        int free() {
            for (int i = 0; i < n; i++)
                if (seats[i].person == null && seats[i].name == null)
                    return i;
            return -1;
        }

        Client first() {
            for (Seat s : seats)
                if (s.person != null)
                    return s.person;
            return null;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> groups = new HashMap<>();
    private final List<Client> clients = new ArrayList<>();
    private final Map<Integer, Table> tables = new HashMap<>();
    private int nextId = 1;

    class Client extends Thread {
        final Socket socket;
        PrintWriter out;
        String name;
        int gt = -1;
        String cug = "$";
        boolean lobby;
        Table table;
        int seat = -1;

        Client(Socket socket) {
            this.socket = socket;
        }

        void send(String line) {
            out.print(line + "\n");
            out.flush();
        }

        @Override
        public void run() {
            try {
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (GameServer.this) {
                        if (!command(this, line))
                            break;
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            }
            synchronized (GameServer.this) {
                leave(this, false);
                clients.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** One line from a client; false ends the connection. */
    private boolean command(Client c, String line) {
        int sp = line.indexOf(' ');
        String cmd = sp < 0 ? line : line.substring(0, sp);
        String arg = sp < 0 ? "" : line.substring(sp + 1);
        switch (cmd) {
            case "LOGON": logon(c, arg); break;
            case "CUG": cug(c, arg); break;
            case "JOIN": join(c, arg); break;
            case "PLAY": if (c.table != null && !c.table.started) start(c.table); break;
            case "SCORES": scores(c, arg); break;
            case "DRAW":
                if (c.table != null && ++c.table.draws % c.table.n == 0)
                    for (Client w : c.table.waiting)
                        w.send("PROGRESS " + c.table.draws / c.table.n);
                relay(c, line);
                break;
            case "BID": case "COLORS": case "HAND": case "KNOCK": case "WASH": relay(c, line); break;
            case "CHAT": chat(c, line, arg); break;
            case "BOUNCE": bounce(c, arg); break;
            case "LEAVE": leave(c, true); break;
            case "CLOSE":
                leave(c, false);
                c.send("CLOSED");
                return false;
            default: break; // ANDROID, the "!" answer and anything unknown
        }
        return true;
    }

    /** LOGON gt,kind,name,password,cug[,cugName,cugPassword] */
    private void logon(Client c, String arg) {
        String[] f = arg.split(",", -1);
        if (f.length < 5) {
            c.send("LOGON 1 Onvolledige aanmelding..");
            return;
        }
        String name = f[2].trim();
        if (name.isEmpty()) {
            c.send("LOGON 1 Geen naam opgegeven..");
            return;
        }
        for (Client o : clients)
            if (o != c && name.equals(o.name)) {
                c.send("LOGON 1 " + name + " is al aktief..");
                return;
            }
        if (!f[4].equals("$") && (!groups.containsKey(f[4]) || f.length < 7 || !groups.get(f[4]).equals(f[6]))) {
            c.send("LOGON 1 Onbekende groep of verkeerd groepswachtwoord..");
            return;
        }
        Account a = accounts.get(name);
        if (a != null && !a.password.equals(f[3])) {
            c.send("LOGON 1 Verkeerd wachtwoord voor " + name + "..");
            return;
        }
        if (a == null) {
            a = new Account();
            a.password = f[3];
            accounts.put(name, a);
        }
        c.name = name;
        c.gt = Integer.parseInt(f[0]);
        c.cug = f[4];
        c.send("LOGON 0 ADSON");
    }

    /** CUG name,password */
    private void cug(Client c, String arg) {
        String[] f = arg.split(",", -1);
        if (f[0].isEmpty() || f[0].equals("$")) {
            c.send("CUG 1 Geen geldige groepsnaam..");
        } else if (groups.containsKey(f[0])) {
            c.send("CUG 1 Groep " + f[0] + " bestaat al..");
        } else {
            groups.put(f[0], f.length > 1 ? f[1] : "");
            c.send("CUG 0 Groep " + f[0] + " is gemaakt..");
        }
    }

    /** JOIN n,# or n,* (lobby), n,$ (new game) or n,id (join a game); the seat list follows ';'. */
    private void join(Client c, String arg) {
        if (c.name == null)
            return;
        int n = arg.charAt(0) - '0';
        String rest = arg.substring(2);
        char kind = rest.charAt(0);
        if (kind == '#' || kind == '*') {
            c.lobby = true;
            c.send("JOIN " + n + ",#");
            c.send("PLAYER #," + c.name);
            for (Table t : tables.values())
                if (t.gt == c.gt && t.cug.equals(c.cug))
                    c.send("LISTADD " + entry(t));
            return;
        }
        if (c.table != null) {
            c.send("JOIN " + n + ",!");
            return;
        }
        if (kind == '$') {
            Table t = new Table();
            t.id = nextId++;
            t.gt = c.gt;
            t.n = n;
            t.cug = c.cug;
            t.seats = new Seat[n];
            String[] list = rest.substring(2).split(";");
            for (int i = 0; i < n; i++) {
                t.seats[i] = new Seat();
                String[] s = i < list.length ? list[i].split(",") : new String[0];
                t.seats[i].alias = s.length > 0 && s[0].length() == 2 ? s[0] : "XX";
                t.seats[i].computer = s.length > 1 ? s[1].replace("!", "") : "Comp" + i;
            }
            if (c.gt == 1 && list.length > n && list[n].length() > 0)
                t.wash = list[n].substring(0, 1);
            tables.put(t.id, t);
            seat(c, t, 0);
            c.send("JOIN " + n + "," + t.id);
            c.send("PLAYER " + player(t, 0));
            lobby(t);
            return;
        }
        Table t = tables.get(Integer.parseInt(rest.trim()));
        if (t == null || t.gt != c.gt) {
            c.send("JOIN " + n + ",0");
            return;
        }
        c.lobby = false;
        if (t.started) {
            t.waiting.add(c);
            c.table = t;
            c.send("JOIN " + t.n + "," + t.id);
            c.send("PLAYER ?," + c.name);
            return;
        }
        int i = t.free();
        if (i < 0) {
            c.send("JOIN " + n + ",0");
            return;
        }
        seat(c, t, i);
        c.send("JOIN " + t.n + "," + t.id);
        c.send("PLAYER " + player(t, i));
        for (int j = 0; j < t.n; j++)
            if (j != i && (t.seats[j].person != null || t.seats[j].name != null))
                c.send("PLAYER " + player(t, j));
        others(t, c, "PLAYER " + player(t, i));
        lobby(t);
        if (t.free() < 0)
            start(t);
    }

    private void seat(Client c, Table t, int i) {
        c.lobby = false;
        c.table = t;
        c.seat = i;
        t.seats[i].person = c;
        t.seats[i].name = null;
        t.seats[i].played = t.seats[i].won = t.seats[i].money = 0;
    }

    /** A PLAYER line for seat i: a person as i, a computer player as i+n. */
    private String player(Table t, int i) {
        Seat s = t.seats[i];
        String wash = t.gt == 1 ? "," + (s.person != null ? t.wash : "0") : "";
        String game = "," + s.score + "," + s.misc + wash;
        if (s.person == null)
            return (i + t.n) + "," + s.name + "," + s.alias + ",0,0,0,0,0,0" + game;
        Account a = accounts.get(s.person.name);
        return i + "," + s.person.name + "," + s.alias + "," + s.played + "," + s.won + "," + s.money + ","
                + a.played + "," + a.won + "," + a.money + game;
    }

    /** Computer players on the free seats, then the first deal. */
    private void start(Table t) {
        for (int i = 0; i < t.n; i++)
            if (t.seats[i].person == null && t.seats[i].name == null) {
                t.seats[i].name = t.seats[i].computer;
                all(t, "PLAYER " + player(t, i));
            }
        t.started = true;
        t.dealer = 0;
        lobby(t);
        all(t, "PLAY 0");
    }

    /**
     * SCORES "played,won,money,score,misc;" per seat, then "dealer;", from each person at the
     * table when its deal ends: the seats' scores and the totals, then the next deal.
     */
    private void scores(Client c, String arg) {
        Table t = c.table;
        if (t == null || c.seat < 0)
            return;
        if (!t.scored.contains(c))
            t.scored.add(c);
        String[] f = arg.split(";");
        for (int i = 0; i < t.n && i < f.length; i++) {
            Seat s = t.seats[i];
            String[] v = f[i].split(",");
            if (v.length >= 5) {
                s.score = Integer.parseInt(v[3]);
                s.misc = Integer.parseInt(v[4]);
            }
            if (s.person == null || v.length < 3)
                continue;
            Account a = accounts.get(s.person.name);
            int played = Integer.parseInt(v[0]), won = Integer.parseInt(v[1]), money = Integer.parseInt(v[2]);
            a.played += played - s.played;
            a.won += won - s.won;
            a.money += money - s.money;
            s.played = played;
            s.won = won;
            s.money = money;
        }
        if (f.length > t.n)
            t.dealer = Integer.parseInt(f[t.n].trim());
        next(t);
    }

    /**
     * The next deal, once every person at the table has sent its SCORES for the deal that ended:
     * an app that is a trick behind gets no PLAY before its own deal has ended. Waiting joiners
     * are seated first.
     */
    private void next(Table t) {
        if (t.scored.isEmpty())
            return;
        for (Seat s : t.seats)
            if (s.person != null && !t.scored.contains(s.person))
                return;
        t.scored.clear();
        t.draws = 0;
        while (!t.waiting.isEmpty()) {
            int i = -1;
            for (int j = 0; j < t.n && i < 0; j++)
                if (t.seats[j].person == null)
                    i = j;
            if (i < 0)
                break;
            Client w = t.waiting.remove(0);
            seat(w, t, i);
            Account a = accounts.get(w.name);
            others(t, w, "REPLACE " + i + "," + w.name + "," + a.played + "," + a.won + "," + a.money + (t.gt == 1 ? "," + t.wash : ""));
            w.send("PLAYER " + player(t, i));
            for (int j = 0; j < t.n; j++)
                if (j != i)
                    w.send("PLAYER " + player(t, j));
        }
        lobby(t);
        all(t, "PLAY " + t.dealer);
    }

    private void chat(Client c, String line, String arg) {
        Table t = c.table;
        if (t == null)
            return;
        String[] f = arg.split(",", 3);
        if (f.length > 1 && !f[1].equals("9")) {
            int to = Integer.parseInt(f[1]);
            if (to < t.n && t.seats[to].person != null)
                t.seats[to].person.send(line);
        } else
            others(t, c, line);
    }

    private void bounce(Client c, String arg) {
        Table t = c.table;
        int s = Integer.parseInt(arg.trim());
        if (t != null && s < t.n && t.seats[s].person != null)
            t.seats[s].person.send("BOUNCE");
    }

    /** LEAVE, CLOSE or a lost connection: the seat goes to a computer player, or is freed before the start. */
    private void leave(Client c, boolean left) {
        Table t = c.table;
        c.table = null;
        if (t != null) {
            if (t.waiting.remove(c)) {
                // it had no seat yet
            } else if (!t.started) {
                t.seats[c.seat].person = null;
                others(t, c, "PLAYER -" + c.seat);
            } else {
                Seat s = t.seats[c.seat];
                s.person = null;
                s.name = s.computer;
                others(t, c, "REPLACE " + (c.seat + t.n) + "," + s.name + ",0,0,0,0");
            }
            c.seat = -1;
            t.scored.remove(c);
            if (t.first() == null) {
                tables.remove(t.id);
                for (Client w : t.waiting)
                    w.table = null;
                for (Client o : clients)
                    if (o.lobby && o.gt == t.gt && o.cug.equals(t.cug))
                        o.send("LISTDEL " + t.id);
            } else {
                lobby(t);
                next(t); // the deal that ended is not waiting for its SCORES
            }
        }
        if (left)
            c.send("LEFT");
    }

    /** "id,played,n,p1,…,pn": a person by name, a computer player as !name, a free seat blank. */
    private String entry(Table t) {
        StringBuilder sb = new StringBuilder(t.id + "," + t.draws / Math.max(t.n, 1) + "," + t.n);
        for (int i = 0; i < t.n; i++) {
            Seat s = t.seats[i];
            sb.append(",").append(s.person != null ? s.person.name : s.name != null ? "!" + s.name : " ");
        }
        return sb.toString();
    }

    private void lobby(Table t) {
        for (Client o : clients)
            if (o.lobby && o.gt == t.gt && o.cug.equals(t.cug))
                o.send("LISTADD " + entry(t));
    }

    private void relay(Client c, String line) {
        if (c.table != null)
            others(c.table, c, line);
    }

    private void others(Table t, Client c, String line) {
        for (Seat s : t.seats)
            if (s.person != null && s.person != c)
                s.person.send(line);
    }

    private void all(Table t, String line) {
        others(t, null, line);
    }

    /** Serves on the port until the process ends; the server socket is handed back for tests. */
    public ServerSocket serve(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Client c = new Client(server.accept());
                    synchronized (GameServer.this) {
                        clients.add(c);
                    }
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                // the server socket is closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
        new GameServer().serve(port);
        System.out.println("GameServer op poort " + port);
        Thread.currentThread().join();
    }
}
