/*
 * Holds one row of the update_item_download_info table: an adcode, a file length, a splitter and a
 * start and end position, each mapped to a column by its DbColumn annotation.
 */
package unnamed;

@DbTable(name = "update_item_download_info")
class ItemDownloadInfo {
    @DbColumn(name = "mAdcode", type = 6)
    private String adcode;

    @DbColumn(name = "fileLength", type = 5)
    private long fileLength;

    @DbColumn(name = "splitter", type = 2)
    private int splitter;

    @DbColumn(name = "startPos", type = 5)
    private long startPos;

    @DbColumn(name = "endPos", type = 5)
    private long endPos;

    /**
     * Fields start as an empty string and zeros, so a default instance never holds a null adcode.
     */
    public ItemDownloadInfo() {
        this.adcode = "";
        this.fileLength = 0L;
        this.splitter = 0;
        this.startPos = 0L;
        this.endPos = 0L;
    }

    public static String toAdcodeString(String adcode) {

        // Builds a condition on the mAdcode column with the value inserted unchanged between
        // single quotes, for example "abc" gives mAdcode='abc'.
        return "mAdcode='" + adcode + "'";
    }

    public ItemDownloadInfo(String adcode, long fileLength, int splitter, long startPos, long endPos) {
        this.adcode = adcode;
        this.fileLength = fileLength;
        this.splitter = splitter;
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
