/*
 * Checks BluetoothChatService against Robolectric's shadow Bluetooth socket: connecting to a
 * remote device, writing receipt bytes to the socket, and losing the link when a write fails. The
 * service reports to a Handler on the main looper. The tests collect its messages in order and
 * read them after idling that looper.
 */
package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatServiceTest {

    /**
     * Message.obtain(msg) copies each message, because the looper recycles the original once
     * handleMessage returns.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    private BluetoothChatService connectedService() throws InterruptedException {
        BluetoothChatService service = new BluetoothChatService(handler);
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        service.connect(printer);
        // connect() completes on another thread, so this polls getState() every 10 ms for up to
        // five seconds until it reads 3, then idles the main looper to deliver the messages posted
        // in the meantime.
        long end = System.currentTimeMillis() + 5000;
        while (service.getState() != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** A receipt sent to the connected printer reaches its socket, and the sender is told. */
    @Test
    public void bytesReachThePrinterOnceConnected() throws Exception {
        BluetoothChatService service = connectedService();
        assertEquals(3, service.getState());
        byte[] receipt = "^XA^FDTotal 12.50^FS^XZ".getBytes();

        service.writeBytes(receipt);

        // The shadow socket's sink yields what the service wrote; read may return fewer bytes than
        // asked for, hence the loop until the whole receipt is in.
        InputStream sink = shadowOf(service.connectedThread.socket).getOutputStreamSink();
        byte[] received = new byte[receipt.length];
        int read = 0;
        while (read < received.length) {
            read += sink.read(received, read, received.length - read);
        }
        assertArrayEquals(receipt, received);
        shadowOf(Looper.getMainLooper()).idle();
        // After the write, the last message has what 3 and carries the written bytes as obj.
        Message last = messages.get(messages.size() - 1);
        assertEquals(3, last.what);
        assertArrayEquals(receipt, (byte[]) last.obj);
    }

    /** The printer drops the link: the next receipt's write fails, and the handler hears the link is gone. */
    @Test
    public void aWriteAfterThePrinterDropsTheLinkReportsItLost() throws Exception {
        BluetoothChatService service = connectedService();
        // Closing the sink makes the service's next socket write fail.
        shadowOf(service.connectedThread.socket).getOutputStreamSink().close(); // the printer goes away

        service.writeBytes("^XA^FDTotal 12.50^FS^XZ".getBytes());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getState());
        Message last = messages.get(messages.size() - 1);
        assertEquals(1, last.what);
        assertEquals(1, last.arg1);
    }

    /** Before a connection, writes are dropped and only state changes reach the handler. */
    @Test
    public void writesBeforeConnectingAreDropped() {
        BluetoothChatService service = new BluetoothChatService(handler);

        service.writeBytes(new byte[] {1, 2, 3});
        service.writeByte((byte) 4);

        // Without connect() there is no state change, so the state stays 0 and the handler
        // receives nothing for either write.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getState());
        assertTrue(messages.isEmpty());
    }
}
