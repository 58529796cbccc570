package app.encoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 photo asked for at 1000x1000 has halves of 2000x1500. At 1 both
        // sides pass, at 2 the height gives 750, so the result is 2 and the decode is 2000x1500.
        // An image less than twice the request on either side gets 1.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a PNG in the app's files and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        // The file is named after name, so saving the same name again replaces the earlier file.
        File file = new File(context.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write becomes an unchecked exception, so callers are not forced to catch
            // it.
            throw new IllegalStateException("Cannot save " + file, e);
        }
        return file.getAbsolutePath();
    }

    /**
     * The photo without the masked (frozen) area, which the still layer draws instead.
     */
    public static Bitmap buildBase(Bitmap photo, Bitmap mask, Bitmap.Config config) {
        // With a null mask this is a plain copy of the photo.
        return combine(photo, mask, config, PorterDuff.Mode.DST_OUT);
    }

    /**
     * Only the masked area of the photo, on a transparent bitmap.
     */
    public static Bitmap buildOverlay(Bitmap photo, Bitmap mask, Bitmap.Config config) {
        // No mask means nothing is frozen, so the still part is fully transparent.
        if (mask == null) {
            return Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), config);
        }
        return combine(photo, mask, config, PorterDuff.Mode.DST_IN);
    }

    public static Bitmap combine(Bitmap photo, Bitmap mask, Bitmap.Config config, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0f, 0f, null);
        if (mask != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(mode));
            // The mask is stretched to the photo's size, so a mask stored at another scale still
            // lines up. DST_OUT keeps the photo where the mask is transparent, and DST_IN keeps it
            // where the mask is opaque.
            canvas.drawBitmap(Bitmap.createScaledBitmap(mask, photo.getWidth(), photo.getHeight(), true), 0f, 0f, paint);
        }
        return result;
    }

    /**
     * Asks for the permissions that are missing. Where the system wants the reason explained, a
     * dialog shows it first and its choice goes on to ChoiceDialogListener.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String title, String text, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One permission that needs explaining is enough to put all the missing ones
                // behind the dialog.
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // When everything is already granted, there is no request and no dialog.
        if (missing.isEmpty()) {
            return;
        }
        String[] items = missing.toArray(new String[0]);
        if (explain) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setItems(new CharSequence[]{text}, new ChoiceDialogListener(activity, items))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, items, requestCode);
        }
    }
}
