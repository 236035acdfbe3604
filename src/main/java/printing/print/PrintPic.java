package printing.print;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Process-wide singleton that turns a receipt bitmap into an ESC/POS raster image
 * (GS v 0) for the thermal printer.
 */
public class PrintPic {

    private static PrintPic mInstance;

    /** Raster bytes of the last bitmap passed to init, header included. */
    private byte[] mRaster = new byte[0];

    private PrintPic() {
    }

    public static synchronized PrintPic getInstance() {
        if (mInstance == null) {
            mInstance = new PrintPic();
        }
        return mInstance;
    }

    /**
     * Builds the raster from bitmap right away, so the caller may recycle the bitmap as soon as
     * this returns. A null or recycled bitmap leaves an empty raster.
     */
    public synchronized void init(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            mRaster = new byte[0];
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to whole bytes.
        int widthBytes = (width + 7) / 8;

        byte[] raster = new byte[8 + widthBytes * height];
        // GS v 0, normal mode
        raster[0] = 0x1D;
        raster[1] = 0x76;
        raster[2] = 0x30;
        raster[3] = 0x00;
        // xL xH: width in bytes, yL yH: height in dots, both little-endian
        raster[4] = (byte) (widthBytes & 0xff);
        raster[5] = (byte) ((widthBytes >> 8) & 0xff);
        raster[6] = (byte) (height & 0xff);
        raster[7] = (byte) ((height >> 8) & 0xff);

        int[] row = new int[width];
        int index = 8;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (isDark(row[x])) {
                    // One bit a dot, leftmost dot in the most significant bit.
                    raster[index + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            index += widthBytes;
        }
        mRaster = raster;
    }

    /**
     * Returns the raster built by the last init call: GS v 0 (1D 76 30 00), xL xH, yL yH, then the
     * dot rows. Empty if init has not been given a bitmap.
     */
    public synchronized byte[] printDraw() {
        return mRaster;
    }

    /**
     * A dot prints when its luminance, after laying the pixel over white paper, is below 128.
     * Fully transparent pixels therefore count as white.
     */
    private static boolean isDark(int color) {
        int alpha = Color.alpha(color);
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        int onWhite = (luminance * alpha + 255 * (255 - alpha)) / 255;
        return onWhite < 128;
    }
}
