package app.reader.android.core.smartflow.nativeflow.interests;

import java.util.HashSet;
import java.util.Set;

/** The categories the user follows as interests, by id. */
public final class InterestsManager {
    public static Set<String> followed = new HashSet<>();
    /** Where the followed interests are kept: the app's preferences, by key. */
    public static String repository = "followed_interests";
}
