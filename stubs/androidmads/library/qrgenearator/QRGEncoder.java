/*
 * Stand-in for QRGEncoder (androidmads QRGenerator, served only from JitPack): encodes text as a
 * QR code bitmap with zxing core, with the members the app calls.
 */
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGEncoder {

    private final String contents;
    private final int dimension;

    /** Only the text type ("TEXT_TYPE") is used by the app: the data is encoded as it is. */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        // The bundle and type are dropped, so any input is encoded as plain text. The library
        // builds a different payload for its email, phone, SMS, contact and location types.
        this.contents = data;
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
