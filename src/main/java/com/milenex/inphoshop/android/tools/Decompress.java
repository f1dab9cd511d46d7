/*
 * Extracts a zip archive, read from a file path or any input stream, into a target folder,
 * creating directories as it goes. Each entry passes through _targetFile, which resolves it
 * against the folder and rejects paths outside it, then through _parentChecker before its bytes
 * are copied out. While extracting, the instance records each file entry name in arrFile and the
 * name of the last entry ending in .xml, both readable afterwards through the getters.
 */
package com.milenex.inphoshop.android.tools;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    /**
     * Accumulates file entry names across every unzip call on this instance; nothing in this class
     * clears it.
     */
    private List<String> arrFile = new ArrayList<String>();

    private String _zipFile;

    private String _location;

    private final static Logger logger = LoggerFactory.getLogger(Decompress.class);

    private String xmlNameFile;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        // Creates the target folder up front, so entries land in an existing directory even when
        // the archive has no directory entries.
        _dirChecker("");
    }

    public Decompress(String location) {
        this("", location);
    }

    public void unzip() {
        if (!StringHelpers.isNull(_zipFile)) {
            try {
                FileInputStream fin = new FileInputStream(_zipFile);
                unzip(fin);

            } catch (Exception e) {
                // Failures, including a missing file or an entry rejected by _targetFile, are
                // logged and swallowed; entries already written stay on disk.
                logger.error("Decompress.java-unzip", e);
            }
        }
    }

    public void unzip(InputStream is) throws IOException {

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));

        try {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                logger.info("Unzipping " + ze.getName());
                if (ze.isDirectory()) {
                    // Validation comes before creation, so a rejected directory name throws before
                    // any folder is made.
                    _targetFile(_location + ze.getName());
                    _dirChecker(ze.getName());
                } else {
                    String _xmlFileName = ze.getName().toString();
                    // Case-insensitive check of the last four characters; a name shorter than four
                    // gives a negative offset, for which regionMatches returns false. A later .xml
                    // entry overwrites an earlier one.
                    if(_xmlFileName.regionMatches(true, _xmlFileName.length() - 4, ".xml", 0, 4)) {
                        xmlNameFile =_xmlFileName;
                    }

                    arrFile.add(ze.getName()) ;
                    byte[] buffer = new byte[20480];

                    String filename ;

                    FileOutputStream fout;

                    // images are written without their 4-character extension
                    if(ze.getName().contains(".png") || (ze.getName().contains(".jpg") )) {
                        // For example, entry img/a.png is written to the location plus img/a.
                        filename = _location + ze.getName().substring(0, ze.getName().length()-4);
                        // _parentChecker creates missing parent folders, needed when an archive
                        // lists nested files without their directory entries.
                        fout = new FileOutputStream(_parentChecker(_targetFile(filename)));
                    } else {
                        filename = _location + ze.getName();
                        fout = new FileOutputStream(_parentChecker(_targetFile(filename)));
                    }

                    BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);

                    try {
                        int size;
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }

                    zin.closeEntry();

                }

            }
        } finally {
            // Closing both streams here means the caller's stream is closed even when an entry
            // fails.
            zin.close();

            is.close();
        }

    }

    public void cancel() {

    }

    private File _targetFile(String path) throws IOException {
        File base = new File(_location).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Both paths are canonicalised and the base gets a trailing separator, so with base
        // /data/out a target /data/outer/x fails the prefix test, while the base itself is
        // accepted as equal.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target folder: " + path);
        }
        return target;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private File _parentChecker(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file;
    }

    public List<String> getArrFile() {
        return arrFile;
    }

    public String getXmlNameFile() {
        return xmlNameFile;
    }
}
