/*
 * Shows a short toast with the given message in the printer's context; BluetoothPrinter posts it
 * through runOnUiThread so it runs on the UI thread.
 */
package app.printer;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final BluetoothPrinter printer;
    public final String message;

    public ToastRunnable(BluetoothPrinter printer, String message) {
        this.printer = printer;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(printer.context, message, Toast.LENGTH_SHORT).show();
    }
}
