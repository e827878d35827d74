package o0;

public class AppFlags {
    /** Whether the app is already up, its main screen created. */
    public static boolean enabled;
}
