package app.data;

import com.tortatra.photovideomaker.R;

/**
 * The banner pictures, and the paths of the saved videos that My Album lists.
 */
public class SlideImages {
    public static int[] images = {R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3};
    /**
     * Empty rather than null, so listing it before any paths are set shows nothing.
     */
    public static String[] items = new String[0];
}
