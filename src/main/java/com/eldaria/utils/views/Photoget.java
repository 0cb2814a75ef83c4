/*
 * Runs a three-step image flow through activity results. takephoto or getphoto starts the camera
 * or the gallery, and the caller passes each result into toPhotoZoom. That starts the system crop
 * screen at a square 300x300 size for the image. The crop result is saved as JPEG to the target
 * file and reported to the handler. TAKE_PHOTO, PICK_PHOTO and CROP_PHOTO tell the steps apart, so
 * onActivityResult must forward the request codes unchanged.
 */
package com.eldaria.utils.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.eldaria.carwash.net.LocalDateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拍照（相机返回的图片）或从相册选图，裁剪后保存，并以 what=0、data 中 "path" 通知 handler
 */
public class Photoget {
	public static final int TAKE_PHOTO = 1;
	public static final int PICK_PHOTO = 2;
	public static final int CROP_PHOTO = 3;

	/**
	 * The camera bitmap is staged in the external cache when one exists, or the internal cache
	 * otherwise, so that the crop screen can be given a file Uri for it.
	 */
	private static File cameraFile(Activity activity) {
		File dir = activity.getExternalCacheDir();
		return new File(dir != null ? dir : activity.getCacheDir(), "camera.jpg");
	}

	public static void takephoto(Activity activity) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
	}

	public static void getphoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_PHOTO);
	}

	/**
	 * 头像：保存到 LocalDateManager.getIconPath
	 */
	public static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler) {
		toPhotoZoom(requestCode, data, activity, handler,
				new File(LocalDateManager.getIconPath(activity)));
	}

	/**
	 * 评价的第 index 张图片
	 */
	public static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler, int index) {
		// For example, index 2 writes evaluate2.jpg in the app's files directory, replacing any
		// earlier picture with that index.
		toPhotoZoom(requestCode, data, activity, handler,
				new File(activity.getFilesDir(), "evaluate" + index + ".jpg"));
	}

	private static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler,
			File target) {
		// Without EXTRA_OUTPUT, the camera returns only a small bitmap in the "data" extra. That
		// bitmap is saved to the staging file and then cropped. A null intent, such as from a
		// cancelled screen, matches no branch and nothing happens.
		if (requestCode == TAKE_PHOTO && data != null && data.getExtras() != null) {
			Bitmap photo = data.getExtras().getParcelable("data");
			if (photo != null && save(photo, cameraFile(activity))) {
				crop(activity, Uri.fromFile(cameraFile(activity)));
			}
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			crop(activity, data.getData());
		} else if (requestCode == CROP_PHOTO && data != null && data.getExtras() != null) {
			Bitmap bitmap = data.getExtras().getParcelable("data");
			// A missing bitmap or a failed write ends the flow quietly, and the handler gets no
			// message.
			if (bitmap == null || !save(bitmap, target)) {
				return;
			}
			// The message has what set to 0 and the saved file's absolute path under "path" in its
			// data bundle.
			Message msg = handler.obtainMessage(0);
			Bundle bundle = new Bundle();
			bundle.putString("path", target.getAbsolutePath());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private static boolean save(Bitmap bitmap, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			// Writes a JPEG at quality 90. The boolean from compress is returned, so a failed
			// encode is treated like a failed write.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void crop(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks the crop screen to hand the bitmap back in the "data" extra. The
		// CROP_PHOTO branch reads that extra instead of a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP_PHOTO);
	}
}
