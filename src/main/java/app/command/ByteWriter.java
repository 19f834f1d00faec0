package app.command;

import app.printer.PrinterException;

/**
 * Sends printer commands, as text, down a printer connection.
 */
public interface ByteWriter {
    void writeString(String command) throws PrinterException;
}
