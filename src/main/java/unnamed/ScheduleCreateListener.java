/*
 * A callback that receives the result string when a schedule is created.
 */
package unnamed;

public interface ScheduleCreateListener {
  public void onCreateSchedule(String result);
}
