/*
 * Keeps the count and sum of the added values and returns their mean, which is 0 when nothing has
 * been added.
 */
package unnamed;

public class RunningAverage {
    private int count;
    private float total;

    public void add(float f) {
        this.total += f;
        this.count++;
        // Halving both the sum and the count when the count reaches Integer.MAX_VALUE stops the
        // count from overflowing while keeping the mean about the same.
        if (this.count == Integer.MAX_VALUE) {
            this.total /= 2.0f;
            this.count /= 2;
        }
    }

    public float average() {
        int i = this.count;
        if (i == 0) {
            return 0.0f;
        }
        return this.total / i;
    }
}
