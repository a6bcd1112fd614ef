/*
 * Downloads the whole resource at a URL into memory in 1 KB reads until end of stream, then
 * returns the bytes and their count, or null if any step fails.
 */
package com.renvinex.groove.global;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

// 파일 다운로드 클래스
class FileDownloader  {
	// 파일 다운로드
	static FileData Download(String urlString) {			
		try {
			URL url = new URL(urlString);			
			URLConnection connection = url.openConnection();
			connection.connect();
			
			DataInputStream input = new DataInputStream(connection.getInputStream());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int fileSize = 0;
			int readSize = 0;
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					readSize = input.read(buffer, 0, 1024);
					if (readSize == -1)
						break;
					baos.write(buffer, 0, readSize);
					// The count ends equal to the buffer length; e.g. reads of 1024, 1024 and 452
					// bytes give 2500.
					fileSize += readSize;
				}
			} finally {
				// Closed in finally so the stream is released even when a read throws.
				input.close();
			}
			
			FileData fileData = new FileData();			
			fileData.size = fileSize;
			fileData.buffer = baos.toByteArray();
			
			return fileData;
						
		} catch (Exception e) {			
			return null;
		}
	}
}
