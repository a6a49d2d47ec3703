/*
 * Copies a URL's content into a file with a blocking stream copy, so for network URLs it has to
 * run off the Android main thread.
 */
package de.lannedor.picdumps.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {

    /**
     * Copies what the URL points at into the target file, replacing its content. Returns false
     * when the URL can't be read or the file can't be written.
     */
    public static boolean downloadFile(String url, File target) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream and ends the copy there; each pass moves at
            // most 8192 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
