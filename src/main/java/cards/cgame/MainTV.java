/*
 * Main subclass that adds no behavior of its own.
 */
package cards.cgame;

public class MainTV extends Main {

public MainTV() {
    super();
    return;
}
}
