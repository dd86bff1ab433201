/*
 * Holds eight integer result codes, numbered consecutively from 10001 to 10008, in a class that
 * cannot be instantiated.
 */
package unnamed;

public final class ResultCodes {
    public static final int RESULT_CODE_1 = 10001;

    public static final int RESULT_CODE_2 = 10002;

    public static final int RESULT_CODE_3 = 10003;

    public static final int RESULT_CODE_4 = 10004;

    public static final int RESULT_CODE_5 = 10005;

    public static final int RESULT_CODE_6 = 10006;

    public static final int RESULT_CODE_7 = 10007;

    public static final int RESULT_CODE_8 = 10008;

    private ResultCodes() {
        // Non-instantiable
    }
}
