// Stand-in for the expansion-file zip reader of Google's APK Expansion Zip Library (its resource
// file class, under the shrunk name that MabDecompress calls). Reads the expansion file with
// java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class a_2 {
    private final ZipFile zip;

    /** Opens the expansion file at path as a zip archive. */
    public a_2(String path) throws IOException {
        zip = new ZipFile(path);
    }

    /** The contents of the named entry; like AssetManager.open, a missing entry throws. */
    public InputStream a(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new FileNotFoundException(name);
        }
        return zip.getInputStream(entry);
    }
}
