package com.selvolio.chainup.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera or picks one from the gallery for the activity, and hands the
 * bitmap (and a file holding it) back from onActivityResult.
 */
public class ImageTools {

    public static final int REQUEST_CAMERA = 7001;
    public static final int REQUEST_GALLERY = 7002;

    public interface OnBitmapCreateListener {
        void onBitmapCreate(Bitmap bitmap, String filePath);
    }

    private final Activity activity;

    public ImageTools(Activity activity) {
        this.activity = activity;
    }

    /** Opens the camera; the picture comes back as its thumbnail. */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Opens the gallery to pick one picture. */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Handles the camera's or gallery's result; other results and cancellations are ignored. */
    public void onAcitvityResult(int requestCode, int resultCode, Intent data, OnBitmapCreateListener listener) {
        if (resultCode != Activity.RESULT_OK || data == null || listener == null) return;
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            if (data.getExtras() != null) {
                Object extra = data.getExtras().get("data");
                if (extra instanceof Bitmap) bitmap = (Bitmap) extra;
            }
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            if (uri != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return;
        }
        if (bitmap == null) return;
        listener.onBitmapCreate(bitmap, saveToCache(bitmap));
    }

    /** The picture as JPEG, Base64 without line breaks; null gives "". */
    public String bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private String saveToCache(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
