/*
 * Fetches the bytes at a URL and saves them under Config.PATH_UNZIPPED with the given name. The
 * whole body is read into memory and the input closed before the file is opened, so a failed read
 * throws IOException without creating a file.
 */
package com.milenex.inphoshop.android.utils;

import com.milenex.inphoshop.android.constants.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ImageDownloader {
    
    public static void DownloadImage(String strURL, 
        String filename) throws IOException {
        URL url = new URL(strURL);
        File file = new File(Config.PATH_UNZIPPED + filename);
          
        URLConnection ucon = url.openConnection();
          
        InputStream is = ucon.getInputStream();
          
        BufferedInputStream bis = new BufferedInputStream(is);
  
        // 50 is only the starting capacity; the buffer grows to hold the whole body.
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
          
        int current = 0;
  
        try {
            while ((current = bis.read())!= -1) {
                baf.append((byte) current);
            }
        } finally {
            bis.close();
        }
          
        // FileOutputStream truncates an existing file of that name.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(baf.toByteArray());
        } finally {
            fos.close();
        }
    }

    public static void downloadDealImage1(){
    }
}
