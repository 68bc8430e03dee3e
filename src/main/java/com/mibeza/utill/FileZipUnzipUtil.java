package com.mibeza.utill;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Archive and purge of a patient's ECG text files: the files of /sdcard/ECG/{userId}/ go into
 * /sdcard/ECG/Archive/{userId}.zip and come back from it before they are viewed.
 */
public class FileZipUnzipUtil {

    private static final String TAG = "FileZipUnzipUtil";

    private static File ecgDir() {
        return new File(Environment.getExternalStorageDirectory(), "ECG");
    }

    private static File archiveFile(String userId) {
        return new File(new File(ecgDir(), "Archive"), userId + ".zip");
    }

    /**
     * Zips the patient's text files, with those an earlier archive holds, into the archive and removes them.
     * @return true when the files are in the archive.
     */
    public boolean zipAllTextFiles(String userId) {
        // An existing archive is first restored into the folder, so the new zip holds its files
        // and the new ones. If that restore fails, nothing is touched.
        if (archiveFile(userId).exists() && !unZip(userId))
            return false;
        File[] files = new File(ecgDir(), userId).listFiles();
        // null when the patient's folder is missing or can not be listed.
        if (files == null)
            return false;
        ArrayList<File> textFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".txt"))
                textFiles.add(file);
        }
        // With no text files, no archive is written and false is returned.
        if (textFiles.isEmpty())
            return false;
        File archive = archiveFile(userId);
        // The Archive folder may not exist yet.
        archive.getParentFile().mkdirs();
        if (!zip(textFiles, archive))
            return false;
        // The originals are deleted only after the zip succeeded, so a failed zip loses no file.
        for (File file : textFiles) {
            file.delete();
        }
        return true;
    }

    /**
     * Zips the files (each under its own name) into zipFile.
     * @return false, with no zip left, when one can not be read or written.
     */
    public static boolean zip(ArrayList<File> files, File zipFile) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                for (File file : files) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zip " + zipFile + ": " + e.getMessage());
            // A partial zip is removed, so a later exists() check in zipAllTextFiles never finds a
            // broken archive.
            zipFile.delete();
            return false;
        }
    }

    /**
     * Restores the patient's text files from the archive and removes the archive.
     * @return true when they are back.
     */
    public boolean unZip(String userId) {
        File archive = archiveFile(userId);
        File dir = new File(ecgDir(), userId);
        // The folder may be gone after its files were archived.
        dir.mkdirs();
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // only plain names: an entry can not write outside the patient's folder
                    File file = new File(dir, new File(entry.getName()).getName());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Copies the current entry only: reading stops at the entry's end.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + archive + ": " + e.getMessage());
            // The archive is kept on failure. Entries already written stay in the folder.
            return false;
        }
        // Removed only after every entry was restored.
        archive.delete();
        return true;
    }

    /**
     * Purges the patient's archive.
     * @return true when no archive is left.
     */
    public boolean deleteArchiveFile(String userId) {
        File archive = archiveFile(userId);
        archive.delete();
        // Also true when there was no archive to begin with.
        return !archive.exists();
    }

    /** Deletes the PDF reports made so far (they are made again when asked for). */
    public void deletePdfReportFile() {
        File dir = new File(ecgDir(), "PDF_Report");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // This succeeds only when the folder is empty. If one file can not be deleted, the folder
        // stays.
        dir.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read gives -1 at the end; with a non-empty buffer it never gives 0.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
