package unnamed;

/**
 * Today's step record as it is kept in preferences: "date,steps", e.g. "2024-05-01,5230".
 */
public final class StepRecordUtil {

    private StepRecordUtil() {
    }

    /** The record read when none is stored: no date, no steps. */
    public static String defaultStepRecord() {
        return "0,0";
    }

    /** Splits a record into [date, steps]. */
    public static String[] splitStepRecord(String record) {
        return record.split(",", 2);
    }
}
