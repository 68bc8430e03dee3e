package com.mibeza.support;

import com.mibeza.utill.FileZipUnzipUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Zips one ECG text file for the upload (files/uploadTxtFileInZip); the text file stays.
 */
public class TextFileToZipFileConverter {

    /**
     * Writes {fileNameOnly without .txt}.zip next to the text file, holding it.
     * @return the zip's path (no file is there when it could not be made).
     */
    public String createZip(String sourceFilePath, String fileNameOnly) {
        File source = new File(sourceFilePath);
        String name = fileNameOnly.endsWith(".txt") ? fileNameOnly.substring(0, fileNameOnly.length() - 4) : fileNameOnly;
        File zipFile = new File(source.getParentFile(), name + ".zip");
        ArrayList<File> files = new ArrayList<File>();
        files.add(source);
        FileZipUnzipUtil.zip(files, zipFile);
        return zipFile.getAbsolutePath();
    }
}
