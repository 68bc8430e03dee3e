package com.mibeza.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mibeza.support.TextFileToZipFileConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileZipUnzipUtilTest {

    static final String USER = "1012024103045";

    /** Writes a patient's ECG file as MainActivity.saveinfile names it. */
    static File ecgFile(String userId, int counter, String data) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ECG/" + userId);
        dir.mkdirs();
        // "_00" + counter gives _001 to _009. A counter of 12 would give "_0012", four digits.
        File file = new File(dir, "D1@clinic@" + userId + "_00" + counter + ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write(data);
        writer.close();
        return file;
    }

    static String read(File file) throws IOException {
        // The charset is named, so the comparison does not depend on the platform default.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void patientFilesAreArchivedRestoredAndPurged() throws IOException {
        File first = ecgFile(USER, 1, "244~1~44~245~1~2~10:0:0:4~");
        File second = ecgFile(USER, 2, "244~1~48~245~1~6~10:0:0:8~");
        FileZipUnzipUtil util = new FileZipUnzipUtil();

        // archive: the text files are gone, kept in the archive
        assertTrue(util.zipAllTextFiles(USER));
        assertFalse(first.exists() || second.exists());

        // viewing restores them as they were
        assertTrue(util.unZip(USER));
        assertEquals("244~1~44~245~1~2~10:0:0:4~", read(first));
        assertEquals("244~1~48~245~1~6~10:0:0:8~", read(second));

        // a file that comes while the others are archived joins them in the archive
        assertTrue(util.zipAllTextFiles(USER));
        File third = ecgFile(USER, 3, "244~1~52~");
        // Must add to the existing archive, not replace it: all three files are checked after the
        // next unZip.
        assertTrue(util.zipAllTextFiles(USER));
        assertTrue(util.unZip(USER));
        assertTrue(first.exists() && second.exists() && third.exists());

        // archived again then purged: nothing left to restore
        assertTrue(util.zipAllTextFiles(USER));
        assertTrue(util.deleteArchiveFile(USER));
        assertFalse(util.unZip(USER));
        assertFalse(first.exists());

        // a patient without files is not archived (the database keeps it as it is)
        assertFalse(util.zipAllTextFiles("999"));
    }

    @Test
    public void uploadZipHoldsTheTextFileAndLeavesIt() throws IOException {
        File text = ecgFile(USER, 3, "246~0~200~");
        // The zip is written next to the text file, with the same name and a .zip ending.
        String zipPath = new TextFileToZipFileConverter().createZip(text.getAbsolutePath(), text.getName());

        assertEquals(new File(text.getParentFile(), "D1@clinic@" + USER + "_003.zip").getAbsolutePath(), zipPath);
        // Making the zip must leave the text file in place.
        assertTrue(text.exists());
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry entry = in.getNextEntry();
        assertEquals(text.getName(), entry.getName());
        assertEquals("246~0~200~", new String(in.readAllBytes(), "UTF-8"));
        in.close();

        // a missing text file gives no zip (the upload then answers "File Not Found!")
        assertFalse(new File(new TextFileToZipFileConverter().createZip(text.getParent() + "/gone.txt", "gone.txt")).exists());
    }
}
