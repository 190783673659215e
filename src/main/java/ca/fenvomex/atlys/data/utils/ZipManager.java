package ca.fenvomex.atlys.data.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {
    public static final int BUFFER = 80000;

    private void dirChecker(String dir) {
        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    // Rejects entry names that climb out of the destination folder
    private static boolean isSafeEntryName(String name) {
        // Splits on both slash kinds, so backslash-separated names are checked too.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Entry names are appended to destinationPath as-is, so it must end with a separator. Entries
     * with a ".." segment are skipped, and any exception is printed and stops the remaining
     * entries.
     */
    public void unzip(String currentPath, String destinationPath) {
        dirChecker(destinationPath);
        try {
            FileInputStream fin = new FileInputStream(currentPath);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                if (!isSafeEntryName(ze.getName())) {
                    continue;
                }
                if (ze.isDirectory()) {
                    dirChecker(destinationPath + ze.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(destinationPath + ze.getName());

                    // Copies one byte at a time. read returns -1 at the end of the current entry.
                    int c = zin.read();
                    while (c != -1) {
                        fout.write(c);
                        c = zin.read();
                    }
                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Entry names keep only the text after the last "/". Two inputs with the same file name make
     * putNextEntry throw, and any failure stops the loop and is only printed.
     */
    public void zip(String[] files, File zipFile) {
        try {
            FileOutputStream file = new FileOutputStream(zipFile);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(file));
            byte data[] = new byte[80000];
            for (int i = 0; i < files.length; i++) {

                Log.v("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);

                BufferedInputStream origin = new BufferedInputStream(fi,
                        80000);

                ZipEntry zipEntry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                zipOutputStream.putNextEntry(zipEntry);

                int count;

                while ((count = origin.read(data, 0, 80000)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                origin.close();
            }
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
