package app.printer;

/**
 * A printer connection that can't be opened, written or closed.
 */
public class PrinterException extends Exception {

    public PrinterException(String message) {
        super(message);
    }
}
