/*
 * Holds seven string values and formats them as one comma-separated log line, led by the current
 * time. The time is read when toString is called, not at construction.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogEntry{
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;
    private String seventhValue;

    public LogEntry(String firstValue,String secondValue,String thirdValue,String fourthValue,String fifthValue,String sixthValue, String seventhValue){
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
        this.seventhValue = seventhValue;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // The timestamp runs from year to milliseconds with no separators, seventeen digits, in
        // the default time zone.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time = sdf.format(Calendar.getInstance().getTime());
        // Only the fifth to seventh values are capped, each to its first 20 characters, so a
        // 25-character value loses its last 5. The first four are written whole, and a null among
        // them appears as the text null.
        sb.append(time).append(","+firstValue)
                .append(","+secondValue).append(","+thirdValue).append(","+fourthValue)
                .append(","+(StringUtils4.isEmpty(fifthValue) || fifthValue.length()<20 ? fifthValue : fifthValue.substring(0, 20)))
                .append(","+(StringUtils4.isEmpty(sixthValue) || sixthValue.length()<20 ? sixthValue : sixthValue.substring(0, 20)))
                .append(","+(StringUtils4.isEmpty(seventhValue) || seventhValue.length()<20 ? seventhValue : seventhValue.substring(0, 20)));
        return sb.toString();
    }
}
