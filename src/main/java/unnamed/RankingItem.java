/*
 * Mutable bean for one row of the step ranking list, filled field by field and read back through
 * getters. Nothing is computed or checked here. Numbers start at 0, strings at null and hasLike at
 * false until set.
 */
package unnamed;

/**
 * One row of the step ranking: who, how many steps on the running date, the place, and the likes
 * (hasLike: whether the current user liked it).
 */
public class RankingItem {

    private int accountId;
    private String userName;
    private int stepCount;
    private int likeCount;
    /**
     * The date the step count belongs to, kept as unparsed text.
     */
    private String runningDate;
    private String avatarUrl;
    /**
     * The getter for this flag is named hasLike() rather than following the isX pattern, which
     * matters to any code that finds properties by getter name.
     */
    private boolean hasLike;
    private String imageUrl;
    /**
     * The row carries both an account id and a user id, and nothing here links the two.
     */
    private int userId;
    /**
     * The place is stored as set and is not derived from stepCount here, so a caller that changes
     * the step count must update it as well.
     */
    private int ranking;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getRunningDate() {
        return runningDate;
    }

    public void setRunningDate(String runningDate) {
        this.runningDate = runningDate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean hasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
