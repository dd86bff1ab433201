package unnamed;

public final class PedometerUtils {

    private PedometerUtils() {
    }

    /** Splits a saved step record "date,steps" into {date, steps}. */
    public static String[] parseSteps(String record) {
        return record.split(",");
    }
}
