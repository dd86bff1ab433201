/*
 * Plain mutable bean for one date's step-ranking result: the current user's place and step count,
 * and the champion's user id and avatar. Fields stay 0 or null until set.
 */
package unnamed;

/**
 * The current user's place in the step ranking of a date, with the champion of that date.
 */
public class RankingInfo {

    /**
     * The current user's position in that date's ranking; nothing here derives it from step.
     */
    private int ranking;
    private String championAvatar;
    private int championUserId;
    /**
     * The date is kept as the text it was given; nothing here parses or checks it.
     */
    private String date;
    private int step;

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getChampionAvatar() {
        return championAvatar;
    }

    public void setChampionAvatar(String championAvatar) {
        this.championAvatar = championAvatar;
    }

    public int getChampionUserId() {
        return championUserId;
    }

    public void setChampionUserId(int championUserId) {
        this.championUserId = championUserId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
