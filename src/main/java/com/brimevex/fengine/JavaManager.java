/*
 * Static services the native engine calls into: device, network, locale and text-metric queries,
 * file access in the app's files directory and assets, image decoding into ImageData, and requests
 * that must run on the UI thread. Those requests (dialogs, URLs, screen flag, purchases, prices)
 * are not executed here; each is packed into a Message with an EngineDelegate code and posted
 * through its Handler, so the caller returns at once. File and image helpers catch every exception
 * and report failure as null, 0 or false.
 */
package com.brimevex.fengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

class JavaManager {
	/**
	 * Cached on the first GetConnectManager call and reused afterwards.
	 */
	static ConnectivityManager gConnector = null;
	public static void RenderingColorBuffer() {
		EngineDelegate.shared().RenderingColorBuffer();
	}
	
	public static void ShowMessageBox(String title, String message, String str1, String str2, int tag) {
		// List order is the contract with handleMessage's MESSAGE_MESSAGE_BOX case: title,
		// message, positive label, negative label; the tag rides in arg1.
		List<String> strList = new ArrayList<String>();
		strList.add(title);
		strList.add(message);
		strList.add(str1);
		strList.add(str2);
		
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_MESSAGE_BOX;
		msg.arg1 = tag;
		msg.obj = strList;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static String GetAndroidID() {
		return Settings.Secure.getString(EngineDelegate.shared().GetActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	public static String GetSystemLanguage() {
		return EngineDelegate.shared().GetActivity().getResources().getConfiguration().locale.toString();
	}
	
	public static FSize GetTextSize(String text, int fontSize) {
		FSize  size = new FSize();
		
		Paint textPaint = new Paint();
		Rect bound = new Rect();
		
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(1);
		textPaint.getTextBounds(text, 0, text.length(), bound);
		
		// Bounds are measured from the baseline, so top is usually negative: for top -20, bottom 5
		// and fontSize 24, line is 20, width is bound.right and height is 5 + 24 = 29.
		size.line		= bound.top < 0 ? -bound.top : bound.top;
		size.width      = bound.right;
		size.height     = bound.bottom + fontSize;
		
		return size;
	}
	
	public static ConnectivityManager GetConnectManager() {
		if (gConnector == null) {
			gConnector = (ConnectivityManager)EngineDelegate.shared().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return gConnector;
	}
	
	/**
	 * True only when a network of the given type exists and is in exactly the requested state; a
	 * null manager or unknown type gives false.
	 */
	public static boolean CheckState(ConnectivityManager connect, int type, NetworkInfo.State state) {
		if (connect != null) {
		    NetworkInfo info = connect.getNetworkInfo(type);
		    if (info != null) {
		        if (info.getState() == state) {
		        	return true;
		        }
		    }
		}
		return false;
	}
	
	public static boolean CanConnectInternet() {
		ConnectivityManager connect = GetConnectManager();
		// Wifi is checked first, and mobile only when wifi is not connected.
		return CheckState(connect, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED) || CheckState(connect, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
	}
	
	public static boolean CanConnectWWAN() {
		ConnectivityManager connect = GetConnectManager();
		return CheckState(connect, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
	}
	
	public static boolean CanConnectWifi() {
		ConnectivityManager connect = GetConnectManager();
		return CheckState(connect, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
	}
	
	public static boolean IsProgressPurchase() {
		return PurchaseManager.shared().IsProgress();
	}
	
	public static void SetupPurchase(String publicKey) {
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_SETUP_PURCHASE;
		msg.obj = publicKey;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void OpenUrl(String url) {
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_OPEN_URL;
		msg.obj = url;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void KeepScreen(boolean onOff) {
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_SCREEN_ON_OFF;
		// true becomes 1 and false 0, which handleMessage maps to adding or clearing the
		// keep-screen-on flag.
		msg.arg1 = !onOff ? 0 : 1;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void Restore() {
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_RESTORE;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void GetPrice(String[] productArray) {
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_GET_PRICE;
		
		// Strings are copied into a List because the message handler reads obj as a List.
		List< String > list = new ArrayList<String>();
		for (int i = 0; i < productArray.length; ++i) {
			list.add(new String(productArray[i]));
		}
		
		msg.obj = list;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void Purchase(String productID, String extraData) {
		List<String> strList = new ArrayList<String>();
		strList.add(productID);
		strList.add(extraData);
		
		Message msg = new Message();
		msg.what = EngineDelegate.MESSAGE_PURCHASE;
		msg.obj = strList;
		EngineDelegate.shared().sendMessage(msg);
	}
	
	public static void VibrateDevice(long mSec) {
		Vibrator cVib = (Vibrator) EngineDelegate.shared().GetActivity().getSystemService(Context.VIBRATOR_SERVICE);
		cVib.vibrate(mSec);		
	}
	
	public static void SetLandscape(int landscape) {
		EngineDelegate.shared().SetLandscape(landscape);
	}
	
	/**
	 * Decodes without scaling or channel swap, so pixels keep the ARGB order getPixels returns; a
	 * decode failure yields a null bitmap and ends in null.
	 */
	public static ImageData GetImageData(byte[] byteArray) {
		ImageData data = null;
		try {
			data = new ImageData();
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	 		
	 		data.width	= bmp.getWidth();
	 		data.height	= bmp.getHeight();
	 		data.pixels = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(data.pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	public static boolean SaveFile(String path, byte[] file) {
		boolean success = false;
		FileOutputStream fos = null;
		try {
			// The path is relative to the app's files directory; an existing file is overwritten,
			// and any failure to open or write returns false.
			fos = new FileOutputStream(EngineDelegate.shared().GetFileDir() + "/" + path);
			try { fos.write(file); } finally { fos.close(); }
			
			success = true;
		} catch (Exception e) {
			success = false;
		}
		
		return success;
	}
	
	public static boolean SaveFile(String dir, String path, byte[] file) {
		File checkDir = new File(EngineDelegate.shared().GetFileDir() + "/" + dir);
		if (!checkDir.exists()) {
			checkDir.mkdirs();
		}
		
		// dir and path are joined with no separator, so dir must end in a slash: dir "save/" and
		// path "a.dat" write to save/a.dat under the files directory.
		return JavaManager.SaveFile(dir + path, file);
	}
	
	public static long GetFileSizeWithSaved(String path) {
		long fileSize = 0;
		try {
			InputStream is = new FileInputStream(EngineDelegate.shared().GetFileDir() + "/" + path);
			// available() serves as the size here; a missing or unreadable file reports 0, the
			// same as an empty one.
			fileSize = is.available();
			is.close();
		} catch (Exception e) {
			fileSize = 0;
		}
		
		return fileSize;
	}
	
	public static byte[] ReadFileWithSaved(String path) {
		try {
			InputStream is = new FileInputStream(EngineDelegate.shared().GetFileDir() + "/" + path);
			// The buffer is sized by available() and filled by one read; any exception returns
			// null.
			byte [] buffer = new byte[is.available() ];
    		is.read(buffer);
    		is.close();
    		return buffer;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static byte[] ReadFile(String path) {
		try	{
			AssetManager assetManager = EngineDelegate.shared().GetAssets();
			InputStream is      = assetManager.open(path, AssetManager.ACCESS_BUFFER);
			// An empty asset returns null, as a missing one does, rather than an empty array.
			if (is.available() == 0) {
				is.close();
				return null;
			}
    		byte [] buffer	= new byte[is.available()];
    		is.read(buffer);
    		is.close();
    		return buffer;
		
		} catch(Exception e) {
			return null;
		}
	}
	
	public static long GetFileSize(String path) {
		long fileSize = 0;
		try	{
			AssetManager assetManager = EngineDelegate.shared().GetAssets();
			InputStream is      = assetManager.open(path, AssetManager.ACCESS_BUFFER);
			
			// Reports 0 for a missing asset as well as for an empty one.
			fileSize = is.available();
			is.close();
		} catch(Exception e) {
			fileSize = 0;
		}
		return fileSize;
	}
	
	public static long GetCurrentTime() {
		return System.currentTimeMillis();
	}
	
	public static void ThreadSleep(int time) throws InterruptedException {
		Thread.sleep(time);
	}
	
	/**
	 * Fetches the image over the network on the calling thread, scales it to exactly dest_width by
	 * dest_height with filtering, and returns its pixels; any failure in connecting, decoding or
	 * scaling returns null.
	 */
	public static ImageData GetLinkImage(String urlString, int dest_width, int dest_height) {
		ImageData data = null;
		try {
			URL url = new URL (urlString); 
			URLConnection conn = url.openConnection(); 
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream()); 
			Bitmap bm = BitmapFactory.decodeStream(bis);
			bis.close();
			
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, dest_width, dest_height, true);

			data = new ImageData();
			data.width  = resizedBitmap.getWidth();
			data.height = resizedBitmap.getHeight();
			data.pixels = new int[resizedBitmap.getWidth() * resizedBitmap.getHeight()];
			resizedBitmap.getPixels(data.pixels, 0, resizedBitmap.getWidth(), 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
			
			// Swap the red and blue channels (ARGB -> ABGR)
			for (int j = 0; j < data.pixels.length; j++) {
				// For 0xFF112233 this gives 0xFF332211; masking after >>16 discards the sign bits
				// the arithmetic shift carries in from the alpha byte.
				data.pixels[j] = ((data.pixels[j] & 0xFF00FF00) | ((data.pixels[j] << 16) & 0x00FF0000) | ((data.pixels[j] >> 16) & 0x000000FF));
			}
		} catch(Exception e) {
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Same scaling and channel swap as GetLinkImage, applied to the first length bytes of pBytes
	 * instead of a download.
	 */
	public static ImageData GetImage(byte[] pBytes, int length, int dest_width, int dest_height) {
		ImageData data = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(pBytes, 0, length);
			
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, dest_width, dest_height, true);

			data = new ImageData();
			data.width  = resizedBitmap.getWidth();
			data.height = resizedBitmap.getHeight();
			data.pixels = new int[resizedBitmap.getWidth() * resizedBitmap.getHeight()];
			resizedBitmap.getPixels(data.pixels, 0, resizedBitmap.getWidth(), 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
			
			// Swap the red and blue channels (ARGB -> ABGR)
			for (int j = 0; j < data.pixels.length; j++) {
				data.pixels[j] = ((data.pixels[j] & 0xFF00FF00) | ((data.pixels[j] << 16) & 0x00FF0000) | ((data.pixels[j] >> 16) & 0x000000FF));
			}
		} catch(Exception e) {
			data = null;
		}
		
		return data;
	}
}
