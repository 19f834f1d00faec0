package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth connection to a printer at a device address, over the serial port profile. open
 * connects, write sends bytes as they are, close ends the connection.
 */
public final class OutputChannel implements WriterHolder {
    /** The serial port profile service that the printers offer. */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final String address;
    public BluetoothSocket socket;
    public OutputStream output;

    public OutputChannel(String address) {
        this.address = address;
    }

    public void open() throws PrinterException {
        if (socket != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new PrinterException("No Bluetooth printer at " + address);
        }
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            output = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            close();
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void write(byte[] data) throws PrinterException {
        if (output == null) {
            throw new PrinterException("The printer connection is not open");
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // Closing a connection that already broke
        } finally {
            socket = null;
            output = null;
        }
    }
}
