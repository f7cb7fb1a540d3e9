/*
 * Packs a list of file paths into one zip archive for the upload code, through a lazily created
 * singleton. Missing paths are skipped, and each entry is stored flat under the file's base name.
 */
package il.co.calrivia.actograph.managers;

import il.co.calrivia.actograph.IFeelApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileManager extends IFeelBaseManager {
    private static ZipFileManager zipFileManager;

    private ZipFileManager(IFeelApplication baseApplication) {
        super(baseApplication);
    }

    public static ZipFileManager getInstance(IFeelApplication baseApplication) {
        if (zipFileManager == null) {
            zipFileManager = new ZipFileManager(baseApplication);
        }
        return zipFileManager;
    }


    /**
     * Returns false if any step throws. ZipOutputStream rejects duplicate entry names, so two
     * paths with the same base name also give false.
     */
    public boolean zip(String[] files, String zipFileName) {
        BufferedInputStream origin = null;
        try (FileOutputStream dest = new FileOutputStream(zipFileName)) {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(  dest));
            byte data[] = new byte[2048];

            for (int i = 0; i < files.length; i++) {
                File  file = new File(files[i]);
                if(!file.exists()){
                    continue;
                }
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);

                // The entry name is the text after the last "/", so directory structure is not
                // kept.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the last input stream if an exception left it open.
            try {
                if (origin != null) origin.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }
}
