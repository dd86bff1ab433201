/*
 * Exposes a schedule's start and end times, tag and not-before time.
 */
package unnamed;

public interface ScheduleInfo {
  public long getStartTime();

  public long getEndTime();

  public String getTag();

  public long getNotBefore();
}
