/*
 * Keeps a single firmware file at a fixed external-storage path. downLoadFirmware deletes that
 * file, fetches the url asynchronously and writes the body under a temporary name before renaming
 * it to path. checkFirmwareisExists only tests whether the final file exists.
 */
package com.solrania.platform.util;

import android.os.Environment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrania.platform.httprequest.HttpOpt;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cuptime2固件文件的下载。
 * The file is kept at path until the next download replaces it; DfuService reads it from there.
 */
public class DownloadFirmware {
	/**
	 * 固件文件夹，和FileUtils的文件夹同在 /Solrania/ 下
	 */
	public static final String SDPATH_FIRMWARE = Environment.getExternalStorageDirectory()
			+ "/Solrania/firmware/";
	/**
	 * 本地固件文件
	 */
	public static final String path = SDPATH_FIRMWARE + "cuptime2.zip";

	/**
	 * 下载固件。url是固件版本文件(MainActivity.DEVICE_VERSION_PATH)里给出的完整地址。
	 * 旧文件先删除，下载完成前checkFirmwareisExists返回false；下载失败时没有文件。
	 */
	public static void downLoadFirmware(String url) {
		new File(path).delete();
		HttpOpt.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Called on each success because the folder may not exist yet; when it already
					// exists, mkdirs changes nothing.
					new File(SDPATH_FIRMWARE).mkdirs();
					// Written under a temporary name first, so a half-written file never counts as
					// downloaded.
					File temp = new File(path + ".tmp");
					FileOutputStream out = new FileOutputStream(temp);
					out.write(responseBody);
					out.flush();
					out.close();
					temp.renameTo(new File(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 本地是否已有下载完成的固件文件
	 */
	public static boolean checkFirmwareisExists() {
		// Tests existence only, so a file of any size at path counts.
		return new File(path).exists();
	}
}
