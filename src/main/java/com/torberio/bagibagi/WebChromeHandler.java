/*
 * Every chooser path stores the WebView's callback on the activity, tries to create a photo file,
 * records where a camera shot would land, and then launches the same chooser. The activity answers
 * the callback later. Newer WebViews call onShowFileChooser with a Uri array callback, and older
 * ones call the openFileChooser overloads with a single Uri callback. Each path fills its own pair
 * of activity fields.
 */
package com.torberio.bagibagi;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the page's load progress and answers the page's file inputs with a chooser that also
 * offers the camera; the pick comes back in EventOpenUrlActivity.onActivityResult (request 1).
 */
class WebChromeHandler extends WebChromeClient {
    final EventOpenUrlActivity activity;

    WebChromeHandler(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // The bar hides at 100 and shows again whenever a new load reports less.
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    // Android 5.0 and later
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is answered with null first, so that
        // request is closed before the new one replaces it.
        if (activity.uploadMessageLollipop != null) {
            activity.uploadMessageLollipop.onReceiveValue(null);
        }
        activity.uploadMessageLollipop = filePathCallback;
        File photo = createPhotoFile();
        // Stored with a file: prefix. It is null when no file could be made, and the camera option
        // is then left out.
        activity.cameraPhotoPath = photo == null ? null : "file:" + photo.getAbsolutePath();
        openChooser(photo);
        return true;
    }

    // Android 4.1 to 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        activity.uploadMessage = uploadMsg;
        File photo = createPhotoFile();
        activity.cameraUri = photo == null ? null : Uri.fromFile(photo);
        openChooser(photo);
    }

    // Android 4.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The two-argument form passes no capture hint.
        openFileChooser(uploadMsg, acceptType, null);
    }

    private File createPhotoFile() {
        try {
            // An IOException becomes null, so the chooser still opens with only the content
            // picker.
            return activity.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openChooser(File photo) {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");
        Intent chooser = Intent.createChooser(contentIntent, "Image Chooser");
        if (photo != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            // The camera intent appears next to the content picker and writes its shot into the
            // photo file.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        activity.startActivityForResult(chooser, 1);
    }
}
