package app.reader.client.base.data.features;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The features of an issue, parsed from a comma-separated list (base, layout, text, images,
 * media); each feature needs its files on the device.
 */
public class ParsedIssueFeatures {

    private final Set<String> names = new HashSet<>();

    public ParsedIssueFeatures(String features) {
        for (String name : features.split(",")) {
            names.add(name.trim());
        }
    }

    public boolean requiresBaseFiles() {
        return names.contains("base");
    }

    public boolean requiresLayoutFile() {
        return names.contains("layout");
    }

    public boolean requiresTextFile() {
        return names.contains("text");
    }

    public boolean requiresImageFile() {
        return names.contains("images");
    }

    public boolean requiresMediaFile() {
        return names.contains("media");
    }
}
