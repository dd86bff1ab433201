package unnamed;

import java.io.File;

/**
 * Builds a path from a start directory and the names appended to it, joined by the file separator.
 * Each fromFile or fromPath starts a new path.
 */
public class PathBuilder {
    private final StringBuilder path = new StringBuilder();

    public PathBuilder fromFile(File dir) {
        return fromPath(dir.getAbsolutePath());
    }

    public PathBuilder fromPath(String dir) {
        path.setLength(0);
        path.append(dir);
        return this;
    }

    public PathBuilder append(String name) {
        path.append(File.separator).append(name);
        return this;
    }

    public String build() {
        return path.toString();
    }
}
