/*
 * Downloads the wall-page zip and writes its entries to disk. unpack() starts the request only
 * when the config names a template URL, and the response callback reads the whole body from
 * memory, entry by entry, into the template folder, creating folders as it goes. A failed download
 * or unpack error is only logged.
 */
package app.ads;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the wall pages: downloads the zip at the config's page_template_url and unpacks it into
 * AdPlacements.templatePath, the folder the walls load their pages from.
 */
class TemplateUnpacker implements HttpCallback {

    static void unpack() {
        String url = AdConfig.getInstance().pageTemplateUrl;
        if (!TextUtils.isEmpty(url)) {
            NetUtil.get(url, new TemplateUnpacker());
        }
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        Logger.log("template download error", e);
    }

    @Override
    public void onResponse(HttpResponse response) {
        File dir = new File(AdPlacements.templatePath);
        try {
            // The folder's canonical path plus a separator is the prefix each entry's resolved
            // path must start with; the separator keeps a sibling such as templates2 from passing
            // as inside templates.
            String base = dir.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body));
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            // getNextEntry moves the stream to the next entry, so the inner read loop ends at -1
            // when this entry ends, not the whole zip.
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // an entry may only land inside the template folder
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so the parent folders are
                // created here as well.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int n;
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
            }
            zip.close();
            Logger.log("template unpacked to " + dir);
        } catch (IOException e) {
            Logger.log("template unpack error", e);
        }
    }
}
