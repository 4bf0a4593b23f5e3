/*
 * Works with two external-storage folders for head images. saveBitmap writes a bitmap as JPEG,
 * saveUserHead moves the waiting temporary head into the per-uid file, and getHeadUri and getHead
 * read it back, with getHead falling back to the bundled default drawable. Each write creates its
 * folder when needed, so no setup call has to come first.
 */
package com.solrania.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solrania.platform.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像文件的读写。
 * The cropped or default head waits in SDPATH_TEMP + HEAD_TEMP_NAME until the server accepts it,
 * then saveUserHead moves it to SDPATH_HEAD + uid + ".JPEG", the name HeadImgAsyncTask also uses.
 */
public class FileUtils {
	/**
	 * 临时文件夹，存放裁剪后待上传的头像
	 */
	public static final String SDPATH_TEMP = Environment.getExternalStorageDirectory()
			+ "/Solrania/temp/";
	/**
	 * 用户头像文件夹，文件名为 uid + ".JPEG"
	 */
	public static final String SDPATH_HEAD = Environment.getExternalStorageDirectory()
			+ "/Solrania/head/";
	/**
	 * 临时头像文件名
	 */
	public static final String HEAD_TEMP_NAME = "head_temp.JPEG";

	/**
	 * 保存图片为JPEG，文件夹不存在时先创建
	 */
	public static void saveBitmap(Bitmap bm, String path, String name) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(path, name));
			// Quality 100 is the highest JPEG setting, and the file is complete only after close.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件
	 */
	public static void delFile(String path) {
		File file = new File(path);
		// isFile turns a missing path or a folder into a no-op, so delFile never removes a
		// directory.
		if (file.isFile())
			file.delete();
	}

	/**
	 * 默认头像
	 */
	public static Bitmap getDefaultHeadimg(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_user_default_head_by_manager);
	}

	/**
	 * Asset path of the default head, read as "assets://" + this value.
	 */
	public static String getDefaultHeadimgUri(Context context) {
		return "icon_user_default_head_by_manager.png";
	}

	/**
	 * 将默认头像存为临时头像，保存用户信息时随之上传
	 */
	public static void saveDefaultHeadimgToSd(Context context) {
		// Decodes the drawable and re-encodes it as JPEG at the temporary path, overwriting any
		// cropped head that was waiting there.
		saveBitmap(getDefaultHeadimg(context), SDPATH_TEMP, HEAD_TEMP_NAME);
	}

	/**
	 * 服务器接收后，将临时头像保存为该用户的头像。没有临时头像时原头像不变。
	 */
	public static void saveUserHead(Context context, String uid) {
		File temp = new File(SDPATH_TEMP + HEAD_TEMP_NAME);
		if (temp.exists()) {
			new File(SDPATH_HEAD).mkdirs();
			// renameTo moves the file rather than copying it, so afterwards the temporary head is
			// gone and a second call finds nothing to move.
			temp.renameTo(new File(SDPATH_HEAD + uid + ".JPEG"));
		}
	}

	/**
	 * 用户头像的路径，本地没有头像时返回null
	 */
	public static String getHeadUri(Context context, String uid) {
		// Example: uid "42" gives SDPATH_HEAD + "42.JPEG"; by string concatenation, a null uid
		// gives "null.JPEG".
		String path = SDPATH_HEAD + uid + ".JPEG";
		if (new File(path).exists())
			return path;
		return null;
	}

	/**
	 * 用户头像，本地没有或读取失败时返回默认头像
	 */
	public static Bitmap getHead(Context context, String uid) {
		Bitmap bitmap = null;
		String path = getHeadUri(context, uid);
		if (path != null)
			bitmap = BitmapFactory.decodeFile(path);
		// decodeFile returns null for a file it cannot decode, so an unreadable head also falls
		// back to the default.
		if (bitmap == null)
			bitmap = getDefaultHeadimg(context);
		return bitmap;
	}
}
