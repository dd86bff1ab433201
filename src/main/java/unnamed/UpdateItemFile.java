/*
 * Table row for update_item_file with two string columns, each starting as an empty string.
 */
package unnamed;

@Table(name = "update_item_file")
class UpdateItemFile {

    @Column(name = "mAdcode", type = 6)
    private String adcode = "";


    @Column(name = "file", type = 6)
    private String file = "";


    /**
     * Builds a condition on the mAdcode column; for example, "A1" gives mAdcode='A1'.
     */
    public static String formatAdcode(String adcode) {
        return "mAdcode='" + adcode + "'";
    }

    public final String getFileName() {
        return file;
    }

    public UpdateItemFile() {

    }

    public UpdateItemFile(String adcode, String file) {
        super();
        this.adcode = adcode;
        this.file = file;
    }

}
