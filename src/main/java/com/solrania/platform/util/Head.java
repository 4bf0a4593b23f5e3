/*
 * Starts the camera, gallery and crop activities for the given activity and leaves the handling of
 * their results to it. The crop writes its output to the temporary head file that FileUtils later
 * moves into place. A camera capture is written to the file held in photoUri, which is what gets
 * passed to startPhotoZoom afterwards.
 */
package com.solrania.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像类：拍照或从相册选图，再裁剪。
 * Results come back to the activity's onActivityResult with request code 7 (camera), 8 (gallery)
 * and 9 (crop). The crop is written to FileUtils.SDPATH_TEMP + FileUtils.HEAD_TEMP_NAME.
 */
public class Head {
	private static final int REQUEST_CAMERA = 7;
	private static final int REQUEST_PHOTO = 8;
	private static final int REQUEST_CROP = 9;
	/**
	 * 拍照的原图，裁剪前暂存在临时文件夹
	 */
	private static final String PHOTO_NAME = "head_photo.JPEG";
	/**
	 * 裁剪后的图片大小
	 */
	private static final int OUTPUT_SIZE = 300;

	private Activity activity;
	/**
	 * Where camera() asks the camera to write the photo; read back for request code 7.
	 */
	public Uri photoUri;
	/**
	 * File name under FileUtils.SDPATH_TEMP of the cropped head, as returned by startPhotoZoom.
	 */
	public String name;

	public Head(Activity activity) {
		this.activity = activity;
		// Creates the temporary folder up front, so the camera and crop activities have a folder
		// to write into.
		new File(FileUtils.SDPATH_TEMP).mkdirs();
	}

	/**
	 * 拍照
	 */
	public void camera() {
		// Points the camera at a fixed file, so each photo replaces the previous one. With
		// EXTRA_OUTPUT set, the image comes back through this file rather than in the result
		// intent.
		photoUri = Uri.fromFile(new File(FileUtils.SDPATH_TEMP + PHOTO_NAME));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选择
	 */
	public void photo() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The type limits the picker to images from external storage.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * 裁剪图片，结果写入临时头像文件
	 * 
	 * @return 裁剪后图片在FileUtils.SDPATH_TEMP下的文件名
	 */
	public String startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The 1:1 aspect and the 300 x 300 output give a square head. Setting return-data to false
		// makes the crop write to EXTRA_OUTPUT instead of returning a bitmap in the intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE);
		intent.putExtra("outputY", OUTPUT_SIZE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				FileUtils.SDPATH_TEMP + FileUtils.HEAD_TEMP_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
		// Always the same name, so a second crop overwrites the first one's output.
		return FileUtils.HEAD_TEMP_NAME;
	}
}
