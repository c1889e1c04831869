/*
 * Unchecked exception thrown when an emulator class cannot be used.
 */
package cards.cgame;

public class EmulatorException extends RuntimeException {

    public EmulatorException(String message) {
        super(message);
        return;
    }
}
