package app.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.command.ByteWriter;
import app.printer.OutputChannel;
import app.printer.PrinterException;

/**
 * A printer on an open connection: its command writer and its graphics. Images are sent as CPCL
 * expanded graphics (EG), one bit a dot, dark pixels printed.
 */
public final class PrinterSession {
    /** The printer language of a session made without one: ZPL. */
    public static final int LANGUAGE_ZPL = 1;
    /** CPCL, the line-print language that the logo commands use. */
    public static final int LANGUAGE_CPCL = 2;

    public final int language;
    public final OutputChannel channel;
    private final ByteWriter writer;
    private final Graphics graphics;

    public PrinterSession(int language, OutputChannel channel) {
        this.language = language;
        this.channel = channel;
        this.writer = command -> {
            if (command != null) {
                channel.write(command.getBytes());
            }
        };
        this.graphics = new Graphics();
    }

    public static PrinterSession getSession(OutputChannel channel) {
        return new PrinterSession(LANGUAGE_ZPL, channel);
    }

    public static PrinterSession createSession(int language, OutputChannel channel) {
        return new PrinterSession(language, channel);
    }

    public ByteWriter commands() {
        return writer;
    }

    public Graphics graphics() {
        return graphics;
    }

    public final class Graphics {
        /** Prints the image file at dot column x, scaled to width by height dots. */
        public void printImage(String path, int x, int width, int height) throws PrinterException {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new PrinterException("Cannot read image " + path);
            }
            printImage(bitmap, x, width, height);
        }

        public void printImage(Bitmap image, int x, int width, int height) throws PrinterException {
            Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
            int widthBytes = (width + 7) / 8;
            StringBuilder data = new StringBuilder(widthBytes * height * 2);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < widthBytes; column++) {
                    int bits = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int px = column * 8 + bit;
                        if (px < width && isDark(scaled.getPixel(px, row))) {
                            bits |= 0x80 >> bit;
                        }
                    }
                    data.append(String.format("%02X", bits));
                }
            }
            writer.writeString("! 0 200 200 " + height + " 1\r\nEG " + widthBytes + " " + height + " " + x
                    + " 0 " + data + "\r\nPRINT\r\n");
        }

        private boolean isDark(int pixel) {
            if (Color.alpha(pixel) < 128) {
                return false;
            }
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            return luminance < 128;
        }
    }
}
