/*
 * A plain holder with a getter and setter for each field and no checks; date is kept as the text
 * it was given.
 */
package unnamed;

/**
 * The latest like of a step ranking: who gave it, when, and how many likes there are.
 */
public class LikeInfo {

    private String username;
    private String avatar;
    /**
     * userId is an int, so it reads as 0 when unset, as count does.
     */
    private int userId;
    private String date;
    private int count;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
