package unnamed;

/**
 * A performance record: the id of its kind and its key, which together pick the group and file it
 * is stored in.
 */
public class ChatUnit {
    public int id;
    public String key;
}
