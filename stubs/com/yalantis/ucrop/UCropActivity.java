// Stand-in for the uCrop image cropping library: the crop screen, cropping to the whole picture.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the image at {@link UCrop#EXTRA_INPUT_URI}, crops it to the whole picture, writes the crop
 * as PNG to {@link UCrop#EXTRA_OUTPUT_URI} and finishes with RESULT_OK and the output Uri, or with
 * {@link UCrop#RESULT_ERROR} and the error.
 */
public class UCropActivity extends Activity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("Both input and output Uri must be given");
            }
            crop(input, output);
            // Returns only the Uri; the library adds crop size and aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri input, Uri output) throws IOException {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + input);
            }
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        Bitmap cropped = source.copy(Bitmap.Config.ARGB_8888, false);
        source.recycle();
        if (cropped == null) {
            throw new IOException("Cannot copy the image of " + input);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (out == null) {
                throw new FileNotFoundException("Cannot open " + output);
            }
            // Always PNG; the library defaults to JPEG at quality 90.
            if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + output);
            }
        } finally {
            cropped.recycle();
        }
    }
}
