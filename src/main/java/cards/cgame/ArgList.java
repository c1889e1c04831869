/*
 * Bundles up to five values into one object, with positional names p1 to p5. Each constructor sets
 * only a subset of them; fields it does not set keep Java defaults, so 0, false or null.
 */
package cards.cgame;

/* ------------------------------------------------------------------------------------------------

   TOPLEVEL CLASS: ArgList

------------------------------------------------------------------------------------------------ */

public class ArgList {

    public int p1;
    public int p2;
    public String p4;
    public boolean p3;
    public int p5;

    public ArgList(int p1, int p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public ArgList(int p1, int p2, boolean p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public ArgList(int p1, int p2, int p5, boolean p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p5 = p5;
    }

    public ArgList(int p1, String p4) {
        this.p1 = p1;
        this.p4 = p4;
    }

    public ArgList(int p1, boolean p3) {
        this.p1 = p1;
        this.p3 = p3;
    }

    /**
     * This is the only constructor that leaves p1 unset, so p1 stays 0.
     */
    public ArgList(String p4, boolean p3) {
        this.p3 = p3;
        this.p4 = p4;
    }
}
