package app.data;

import android.graphics.Typeface;

/**
 * What the screens hand to each other: the heading font, the video on the share screen, its size
 * chosen on the save screen, and the album item opened in the viewer.
 */
public class AlbumResources {
    public static Typeface typeface;
    public static String path;
    /**
     * Until the save screen picks a size, the video is a 1080 by 1080 square.
     */
    public static int outputWidth = 1080;
    public static int outputHeight = 1080;
    public static String selectedItem;
}
