/*
 * Sends a text report to a paired Bluetooth printer and reports the outcome by broadcast,
 * optionally sending an asset file's bytes first. printReport stores the text and asset path in
 * fields, then starts a worker thread. The worker finds the bonded device whose address matches
 * the configured device id and opens a BluetoothChatService wired to ChatHandler. Once connected,
 * it writes the asset bytes inside a command frame and then the text. Every path through the
 * worker ends by broadcasting the status field set along the way, and closeConnection shuts down
 * the service's sockets under its lock.
 */
package app.printer;

import app.logging.AppLogger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ui2.BluetoothChatService;
import app.util.AppPreferences;
import core.AppSettings2;
import app.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

public final class BluetoothPrinter {
    public final Context context;
    /**
     * Result code for the last job, read by the final broadcast: 4 no adapter, 5 no bonded
     * devices, 6 no matching device, 7 while the asset is being sent, 2 success, 0 socket or
     * unknown-host error, 1 other I/O error, 3 any other failure including a connect timeout. It
     * is not reset when a job starts.
     */
    public int status;
    public BluetoothChatService connection;
    public String deviceName;
    public final Handler handler;

    public final Activity activity;
    public String pendingText;
    public String assetPath = "";
    public boolean connected = false;

    /**
     * ctx must be an Activity or the cast throws ClassCastException. The no-argument Handler binds
     * to the Looper of the constructing thread, so ChatHandler's messages run there and that
     * thread needs a Looper, such as the main thread.
     */
    public BluetoothPrinter(Context ctx) {
        this.pendingText = "";
        this.connection = null;
        this.handler = new ChatHandler();
        this.context = ctx;
        this.activity = (Activity) ctx;
    }

    /**
     * Returns at once; the caller learns the result only from the broadcast sent with reportTitle.
     * The worker reads text and assetPath from shared fields, so a second call before it reads
     * them replaces the first job's data.
     */
    public final void printReport(String assetPath, String text, String reportTitle) {
        AppLogger.info("printReport", "CustomerHomeFragment");
        this.pendingText = text;
        this.assetPath = assetPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = context;
                deviceName = "";
                // Gives this worker thread its own Looper; each call runs on a new thread, so
                // Looper.prepare, which throws if repeated on one thread, runs once per thread.
                Looper.prepare();
                InputStream assetStream = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Early returns still pass through finally, so the broadcast goes out with the
                    // code set here.
                    if (adapter == null) {
                        status = 4;
                        return;
                    }
                    Set<BluetoothDevice> paired = adapter.getBondedDevices();
                    if (paired.size() == 0) {
                        status = 5;
                        return;
                    }
                    BluetoothDevice target = null;
                    Iterator<BluetoothDevice> it = paired.iterator();
                    while (true) {
                        if (!it.hasNext()) break;
                        BluetoothDevice dev = it.next();
                        String mac = dev.getAddress();
                        // Colons are stripped from the address and the rest must equal deviceId
                        // exactly, case included; the first bonded device that matches is used.
                        if (mac.replace(":", "").compareTo(AppSettings2.getInstance().deviceId) == 0) {
                            target = dev;
                            break;
                        }
                    }
                    if (target == null) {
                        status = 6;
                        return;
                    }
                    BluetoothChatService chat = new BluetoothChatService(handler);
                    connection = chat;
                    chat.start();

                    ToastRunnable toast = new ToastRunnable(BluetoothPrinter.this,
                            "connecting to " + target.getName() + "(" + target.getAddress() + ")...");
                    activity.runOnUiThread(toast);

                    connection.connect(target);
                    // Polls getState once a second until it returns 3; after 8 failed checks,
                    // about 8 seconds, a Throwable is thrown and ends up as status 3.
                    int retries = 8;
                    while (connection.getState() != 3) {
                        Thread.sleep(1000L);
                        retries--;
                        if (retries == 0) {
                            throw new Throwable("Unable To connect to " + target.getName() + "!");
                        }
                    }

                    if (!BluetoothPrinter.this.assetPath.equals("")) {
                        assetStream = ctx.getAssets().open(BluetoothPrinter.this.assetPath);
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        while (true) {
                            int b = assetStream.read();
                            if (b == -1) break;
                            buf.write(b);
                        }
                        // Each byte becomes a two-character hex string that is parsed back at the
                        // write below, so the printer receives the asset's original byte values.
                        String[] hexParts = toHexStrings(buf.toByteArray());
                        status = 7;
                        // Send the asset's bytes to the printer, preceded by a command and their length (low, high)
                        connection.writeByte(lowByte(27));
                        connection.writeByte(lowByte(126));
                        connection.writeByte(lowByte(98));
                        connection.writeByte(lowByte(255));
                        // The count goes out as low then high byte: for 600 bytes, nLo is 88 and
                        // nHi is 2, since 2 × 256 + 88 = 600. nHi also passes through lowByte, so
                        // only counts up to 65535 keep their high part.
                        int nLo = hexParts.length % 256;
                        connection.writeByte(lowByte(nLo));
                        int nHi = hexParts.length / 256;
                        connection.writeByte(lowByte(nHi));
                        for (int i = 0; i < hexParts.length; i++) {
                            int value = Integer.parseInt(hexParts[i], 16);
                            connection.writeByte((byte) value);
                        }
                        connection.writeByte(lowByte(0));
                        connection.writeByte(lowByte(0));
                        AppPreferences.writeIntPreference("REGISTERLOGOINPD24PRINTER", 0);
                    }

                    byte[] newline = "\r\n".getBytes();
                    connection.writeBytes(newline);
                    connection.writeBytes(newline);
                    connection.writeBytes(newline);

                    if (!BluetoothPrinter.this.assetPath.equals("")) {
                        // A second command frame follows the blank lines, and the 10-second sleep
                        // delays the text after it.
                        connection.writeByte(lowByte(9));
                        connection.writeByte(lowByte(9));
                        connection.writeByte(lowByte(27));
                        connection.writeByte(lowByte(126));
                        connection.writeByte(lowByte(98));
                        connection.writeByte(lowByte(0));
                        Thread.sleep(10000L);
                    }

                    // Set once the connection and any asset writes have succeeded, before the text
                    // itself is written.
                    connected = true;

                    byte[] payload = pendingText.getBytes();
                    connection.writeBytes(payload);
                    status = 2;
                } catch (SocketException e) {
                    e.getMessage();
                    status = 0;
                } catch (UnknownHostException e) {
                    e.getMessage();
                    status = 0;
                } catch (IOException e) {
                    e.getMessage();
                    status = 1;
                } catch (Throwable t) {
                    t.getMessage();
                    status = 3;
                } finally {
                    if (assetStream != null) {
                        try {
                            assetStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Runs on every path, including the early returns, so each job ends with one
                    // broadcast of its status.
                    CommonUtils.sendPrintResultBroadcast(status, ctx, reportTitle);
                }
            }
        }).start();
    }

    // Lowest byte of the big-endian representation of the value
    public static byte lowByte(int val) {
        // Same as a cast to byte: 255 gives -1, 256 gives 0 and 27 stays 27.
        ByteBuffer buf = ByteBuffer.allocate(4).putInt(val);
        return buf.array()[3];
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Turns each byte into its own two-digit uppercase string: byte -1 becomes 255 after masking,
     * giving "FF", and 10 gives "0A". An empty array gives an empty result; out only serves as
     * scratch space for building each pair.
     */
    public static String[] toHexStrings(byte[] bytes) {
        int count = bytes.length;
        char[] out = new char[count * 2];
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            int b = bytes[i] & 255;
            int pos = i * 2;
            out[pos] = HEX_DIGITS[b >>> 4];
            int pos2 = pos + 1;
            out[pos2] = HEX_DIGITS[b & 15];
            result[i] = String.valueOf(out[pos]) + out[pos2];
        }
        return result;
    }

    /**
     * Runs on the Looper of the thread that built the printer. Message 4 stores device_name and
     * shows a toast; message 1 with arg1 2 stores it silently; other messages only reach the base
     * handler.
     */
    private final class ChatHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1) {
                if (what == 4) {
                    Bundle data = msg.getData();
                    deviceName = data.getString("device_name");
                    String message = "Connected to " + deviceName;
                    ToastRunnable toast = new ToastRunnable(BluetoothPrinter.this, message);
                    activity.runOnUiThread(toast);
                }
            } else if (msg.arg1 == 2) {
                Bundle data = msg.getData();
                deviceName = data.getString("device_name");
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Does nothing when printReport has never created a service. Closes the connect, connected and
     * accept threads' sockets in that order, ignoring close errors, nulls each reference and sets
     * state 0; the connection field itself keeps pointing at the service.
     */
    public final void closeConnection() {
        BluetoothChatService chat = connection;
        if (chat != null) {
            synchronized (chat) {
                if (chat.connectThread != null) {
                    try {
                        chat.connectThread.socket.close();
                    } catch (IOException ignored) {
                    }
                    chat.connectThread = null;
                }
                if (chat.connectedThread != null) {
                    try {
                        chat.connectedThread.socket.close();
                    } catch (IOException ignored) {
                    }
                    chat.connectedThread = null;
                }
                if (chat.acceptThread != null) {
                    chat.acceptThread.toString();
                    try {
                        chat.acceptThread.serverSocket.close();
                    } catch (IOException ignored) {
                    }
                    chat.acceptThread = null;
                }
                chat.setState(0);
            }
        }
    }
}
