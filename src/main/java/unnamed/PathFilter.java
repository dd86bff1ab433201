/*
 * Holds two name arrays, one for files and one for directories, stored and returned by reference
 * without copying.
 */
package unnamed;

public class PathFilter {
    private String[] files;
    private String[] directories;

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public String[] getDirectories() {
        return directories;
    }

    public void setDirectories(String[] directories) {
        this.directories = directories;
    }
}
