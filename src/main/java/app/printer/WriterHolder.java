package app.printer;

/**
 * Where printer bytes go: the open connection to a printer.
 */
public interface WriterHolder {

    void write(byte[] data) throws PrinterException;
}
