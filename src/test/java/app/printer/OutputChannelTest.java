/*
 * Opens an OutputChannel for a Bluetooth address and writes one printer command through it. It
 * then reads the same bytes back from the Robolectric shadow socket's output sink to prove they
 * arrive unchanged and in order.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutputChannelTest {

    /** A print job opens the printer's serial port and its commands reach the printer as sent. */
    @Test
    public void commandsReachThePrinterSocket() throws Exception {
        OutputChannel channel = new OutputChannel("00:11:22:33:44:55");
        channel.open();
        byte[] command = "! U1 setvar \"device.languages\" \"zpl\"\r\n".getBytes();

        channel.write(command);

        InputStream printer = shadowOf(channel.socket).getOutputStreamSink();
        byte[] received = new byte[command.length];
        int read = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until the
        // buffer is full.
        while (read < received.length) {
            read += printer.read(received, read, received.length - read);
        }
        assertArrayEquals(command, received);
        channel.close();
    }
}
