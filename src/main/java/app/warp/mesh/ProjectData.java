/*
 * Models one motion project and moves it between memory, the database and parcels. A project comes
 * either from a new photo or from ProjectDatabase.getProject; prepare then decodes the photo and
 * the mask from their paths. The point methods write to the database first and then update
 * touchPoints. A parcel carries only the id, the title, both paths, size and time, so an
 * unparcelled project has no photo, mask or points until they are loaded again.
 */
package app.warp.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import app.encoder.ImageUtils;

import com.slideshow.core.data.ProjectDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One motion project: the photo, its freeze mask (bitmap), the points of its mesh and the video
 * settings kept in ProjectDatabase. The mask is stored scaled by scale, so that it is never larger
 * than the longest video side.
 */
public class ProjectData implements Parcelable {
    public static final int DEFAULT_TIME = 6000;

    /**
     * -1 marks a project that has no row yet; saveProject inserts a row for any negative id.
     */
    public long id = -1;
    public String title;
    public String photoPath;
    public String maskPath;
    public Bitmap photo;
    public Bitmap bitmap;
    public float scale = 1f;
    public int size = 1080;
    public int time = DEFAULT_TIME;
    public List<TouchPoint> touchPoints = new ArrayList<>();
    public List<ShapeDrawer> shapes;

    public ProjectData(String title, Bitmap photo, String photoPath) {
        this.title = title;
        this.photoPath = photoPath;
        setPhoto(photo);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The photo and the mask stay null,
     * and scale stays 1.
     */
    public ProjectData(Parcel in) {
        id = in.readLong();
        title = in.readString();
        photoPath = in.readString();
        maskPath = in.readString();
        size = in.readInt();
        time = in.readInt();
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        if (photo != null) {
            // Example: a 2160x1440 photo gives 1080/2160 = 0.5, and an 800x600 photo gives 1.
            scale = Math.min(1f, 1080f / Math.max(photo.getWidth(), photo.getHeight()));
        }
    }

    public int getWidth() {
        return photo.getWidth();
    }

    public int getHeight() {
        return photo.getHeight();
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void save(ProjectDatabase database) {
        database.saveProject(this);
    }

    /**
     * Writes the mask to its own file and records the file in the project's row.
     */
    public void saveBitmap(ProjectDatabase database) {
        if (bitmap != null) {
            // The file is named after the title, so two projects with the same title share one
            // mask file.
            maskPath = ImageUtils.saveBitmap(database.context, bitmap, title + "_mask");
            // Saving again stores the new maskPath, or inserts the row when the project has none
            // yet.
            database.saveProject(this);
        }
    }

    public void insertPoint(ProjectDatabase database, TouchPoint point) {
        // The database assigns point.id, which updatePoint and deletePoint later match on.
        database.insertPoint(id, point);
        touchPoints.add(point);
    }

    public void updatePoint(ProjectDatabase database, TouchPoint point) {
        database.updatePoint(point);
    }

    public void deleteFrames(ProjectDatabase database, List<TouchPoint> points) {
        for (TouchPoint point : points) {
            database.deletePoint(point);
        }
        // removeAll goes by TouchPoint.equals, so it also drops any other point at the same x and
        // y.
        touchPoints.removeAll(points);
    }

    /**
     * Loads the photo and the mask from their files; the mask comes back at the photo's size.
     */
    public void prepare(Context context) {
        if (photoPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            // decodeFile returns null when the file cannot be read, and setPhoto then leaves scale
            // as it was.
            setPhoto(BitmapFactory.decodeFile(photoPath, options));
        }
        if (maskPath != null && photo != null) {
            Bitmap mask = BitmapFactory.decodeFile(maskPath);
            if (mask != null) {
                // The mask comes back at the photo's full size, whatever size it was stored at.
                bitmap = Bitmap.createScaledBitmap(mask, photo.getWidth(), photo.getHeight(), true);
            }
        }
    }

    public void initShapes(Context context) {
        if (photo == null) {
            prepare(context);
        }
        shapes = ShapeDrawer.createTriangles(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(photoPath);
        out.writeString(maskPath);
        out.writeInt(size);
        out.writeInt(time);
    }

    public static final Creator<ProjectData> CREATOR = new Creator<ProjectData>() {
        @Override
        public ProjectData createFromParcel(Parcel in) {
            return new ProjectData(in);
        }

        @Override
        public ProjectData[] newArray(int length) {
            return new ProjectData[length];
        }
    };
}
