package unnamed;

import java.util.List;

/**
 * A user's step record over a period, as HealthApi.getRankingSteps reports it: the daily step
 * counts (getValues), the avatar and the cover image paths.
 */
public class RankingData {

    private int accountId;
    private int userId;
    private String avatarUrl;
    private String imageUrl;
    private List<Integer> steps;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The avatar path on the server. */
    public String getAvatarPath() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** The cover (head) image path on the server. */
    public String getHeadPath() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The daily step counts, oldest first. */
    public List<Integer> getValues() {
        return steps;
    }

    public void setSteps(List<Integer> steps) {
        this.steps = steps;
    }
}
