/*
 * Compresses a Bitmap as JPEG in memory and returns the bytes as a single-line Base64 string.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /**
     * Encode a bitmap to base64 format.
     *
     * @param compressionQuality 0-100
     */
    public static String encodeToBase64(Bitmap image, int compressionQuality) {

        // A negative quality means best quality: -1 becomes 100.
        int quality = compressionQuality < 0 ? 100 : compressionQuality;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        byte[] imageBytes = outputStream.toByteArray();

        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }
}
