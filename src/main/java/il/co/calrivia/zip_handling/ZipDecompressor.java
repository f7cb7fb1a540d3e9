package il.co.calrivia.zip_handling;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of zipFile into path. Entry names are appended to path as given, so path
 * must end with a separator. unzip returns false when an error stopped it.
 */
public class ZipDecompressor {
    private String zipFile;
    private String path;

    public ZipDecompressor(String zipFile, String path) {
        this.zipFile = zipFile;
        this.path = path;
        // Creates the target folder at once, even if unzip is never called.
        dirChecker("");
    }

    public boolean unzip() {
        // Any exception stops extraction and gives false; entries already written stay on disk.
        try (FileInputStream fin = new FileInputStream(zipFile)) {
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // skip entries that would land outside the target folder
                File target = new File(path + ze.getName());
                // Comparing canonical forms catches names such as "../x"; the trailing separator
                // keeps a sibling such as "out2" from matching "out".
                if (!target.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                    continue;
                }

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    // Writes the current entry one byte at a time. Its parent folder is made first,
                    // as an archive need not hold an entry for it.
                    target.getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(target)) {
                        for (int c = zin.read(); c != -1; c = zin.read()) {
                            fout.write(c);
                        }
                    }

                    zin.closeEntry();
                }

            }
            zin.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void dirChecker(String dir) {
        File f = new File(path + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
