/*
 * Posts an XML string to a URL, requires a 2xx reply, reads the reply fully into memory as a zip
 * archive and extracts it with Decompress, returning the path of the extracted .xml entry. The
 * shorter overloads pass null for the unzip folder and extra parameters. The HTTP client is
 * created per call and its connection manager is shut down in the finally block, whether the call
 * returns or throws.
 */
package com.milenex.inphoshop.android.tools;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class XMLPost {
	private static Logger logger = LoggerFactory.getLogger(XMLPost.class);
	
	public static String post(String url, String reqXml) throws Exception {
		return post(url,reqXml,null);
	}

	public static String post(String url, String reqXml,String unzipFolderName) throws Exception {
		return post(url,reqXml,unzipFolderName,null);
	}
	
	public static String post(String url, String reqXml,String unzipFolderName,Map<String, Object> additionalParams) throws Exception {

		HttpParams httpParameters = new BasicHttpParams();
		// A connection timeout of 0 means HttpClient waits indefinitely to connect.
		int timeoutConnection = 0;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Once connected, a read that stalls for 300000 ms, five minutes, fails with a socket
		// timeout.
		int timeoutSocket = 300000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setUserAgent(httpParameters, AppProfile.USERAGENT);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		try {
		HttpPost httppost = new HttpPost(url);

		StringEntity se = new StringEntity(reqXml, "UTF-8");
		se.setContentType("text/xml");
		httppost.setEntity(se);
		
		long timeMilis=System.currentTimeMillis();
		
		// Only a 2xx response body is treated as zip data; other statuses raise an exception.
		HttpResponse httpResponse = client.execute(httppost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode < 200 || statusCode >= 300) {
			throw new Exception("HTTP status " + statusCode + " from " + url);
		}
		InputStream is = httpResponse.getEntity().getContent();

		// the zip response is read fully into memory before being extracted
		int pos=url.lastIndexOf("/");
		String zipFile=Config.PATH_DOWNLOADZIP+url.substring(pos+1)+".zip";		
		
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baf = new ByteArrayOutputStream();
		int status=0;
		byte[] buffer = new byte[2048];
		int counter=0;
		
        try {
        while((status=bis.read(buffer))!=-1){
			baf.write(buffer,0,status);
			// counter records how many reads it took, for the log line.
			counter++;
		}
        } finally {
        is.close();
        bis.close();
        }
        byte[] contentBytes=baf.toByteArray();
		baf.close();	
			
		logger.debug(String.format("%d msecs to retrieve %s with size %d bytes, looping %d times", (int)(System.currentTimeMillis()-timeMilis), zipFile,contentBytes.length,counter));
			
		timeMilis=System.currentTimeMillis();
		   
		String xmlFile="";
		// An empty body skips extraction and the method returns an empty string.
		if(contentBytes!=null && contentBytes.length>0) {
			String location=Config.PATH_UNZIPPED;
			if(!StringHelpers.isNull(unzipFolderName)) {
				// Unless StringHelpers.isNull reports the folder name as null, extraction goes one
				// level deeper, e.g. mall gives PATH_UNZIPPED plus mall and a separator.
				location+=unzipFolderName+File.separator;
			}
			Decompress decompress = new Decompress(location);

			ByteArrayInputStream bais = new ByteArrayInputStream(contentBytes);
			decompress.unzip(bais);
			logger.debug("unzipped:"+decompress.getXmlNameFile());
			xmlFile=Config.PATH_UNZIPPED+decompress.getXmlNameFile();
		}

		logger.info(String.format("%d msecs to extract %s", (int)(System.currentTimeMillis()-timeMilis), zipFile));

		new File(zipFile).delete();
        
		return xmlFile;
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

}
