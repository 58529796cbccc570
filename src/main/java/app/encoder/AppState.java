package app.encoder;

import android.content.Context;

/**
 * The application state shared by the editor screens.
 */
public class AppState {
    /**
     * Nothing here assigns it; it stays null until set.
     */
    public static AppState instance;
    public final Context context;

    public AppState(Context context) {
        this.context = context;
    }
}
