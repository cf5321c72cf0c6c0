/*
 * Uploads a local file with an HTTP PUT on a background thread and reports the result in
 * onPostExecute, on the main thread. The target is HOST + folder + "/" + name plus the local
 * file's extension. doInBackground returns that address only when the server answers 200,
 * otherwise null, and onPostExecute maps this to callBack(id, 1, url) or callBack(id, 0). id only
 * passes through so the caller can tell uploads apart.
 */
package com.nornedex.care.upaiyun;

import android.os.AsyncTask;

import com.nornedex.care.callback.CallBackInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把本地图片上传到又拍云图片空间：PUT到 http://care-picture.b0.upaiyun.com/目录/文件名.扩展名，
 * 成功回调 callBack(id, 1, 图片地址)，失败回调 callBack(id, 0)（都在主线程）
 */
public class UploadTask extends AsyncTask<Void, Void, String> {

	private static final String HOST = "http://care-picture.b0.upaiyun.com/";

	private String localFile;
	private String folder;
	private String name;
	private CallBackInterface callBack;
	private int id;

	public UploadTask(String localFile, String folder, String name, CallBackInterface callBack, int id) {
		this.localFile = localFile;
		this.folder = folder;
		this.name = name;
		this.callBack = callBack;
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = new File(localFile);
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		// The extension is taken from the file name only, so dots in directory names do not count:
		// "/x/a.jpg" with folder "head" and name "42" gives HOST + "head/42.jpg"; a name with no
		// dot gets no extension.
		String url = HOST + folder + "/" + name + (dot >= 0 ? fileName.substring(dot) : "");
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Fixed-length streaming sends the body without buffering it all, and the bytes
			// written must match this length.
			conn.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			// Any code other than 200, including other 2xx codes, counts as failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? url : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Close errors on the file are ignored, and the connection is released on every path.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String url) {
		if (url != null) {
			callBack.callBack(id, 1, url);
		} else {
			callBack.callBack(id, 0);
		}
	}
}
