package app.tasks;

public final class AppConstants {
    public static final int DEFAULT = 0;
}
