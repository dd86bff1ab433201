package unnamed;

/**
 * Reads today's step record ("date,steps") kept in preferences.
 */
public final class StepDataHelper {

    private StepDataHelper() {
    }

    /** The record read when none is stored: no date, no steps. */
    public static String defaultStepData() {
        return StepRecordUtil.defaultStepRecord();
    }

    /** Splits a record into [date, steps]. */
    public static String[] splitStepData(String record) {
        return StepRecordUtil.splitStepRecord(record);
    }
}
