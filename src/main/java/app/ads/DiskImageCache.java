/*
 * Keeps downloaded images as files under AdPlacements.cacheDir, one file per URL, named by
 * UrlUtils.toFileName. saveImage writes through a temporary file and then renames it, loadImage
 * decodes the stored file into a Bitmap, and hasImage only tests that the file exists. Paths are
 * built by plain string concatenation, so any separator must already end cacheDir.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DiskImageCache implements ImageCache {

    @Override
    public void saveImage(String url, byte[] data) {
        String fileName = AdPlacements.cacheDir + UrlUtils.toFileName(url);
        Logger.log("put image url=" + fileName);

        // Bytes go to a sibling file with _temp appended, and only a finished temp file is renamed
        // into place, so hasImage does not see a half-written image under the final name.
        String tempFileName = fileName + "_temp";
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(tempFileName);
            stream.write(data);
            stream.flush();
        } catch (Exception e) {
            Logger.log("put image error", e);
            // Deleting the temp file on failure makes the existence check below skip the rename.
            new File(tempFileName).delete();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        File tempFile = new File(tempFileName);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.renameTo(new File(fileName));
        }
    }

    @Override
    public Bitmap loadImage(String url) {
        Bitmap bitmap = null;
        if (hasImage(url)) {
            try (FileInputStream stream = new FileInputStream(AdPlacements.cacheDir
                        + UrlUtils.toFileName(url))) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmapOptions.inPurgeable = true;
                bitmapOptions.inInputShareable = true;
                // decodeStream returns null for undecodable data.
                bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
            } catch (Exception e) {
                Logger.log("get image error", e);
            }
        }
        return bitmap;
    }

    @Override
    public boolean hasImage(String url) {
        File file = new File(AdPlacements.cacheDir + UrlUtils.toFileName(url));
        return file.exists();
    }
}
