/*
 * Typed getters that cast the "result" and "task_id" map entries to String.
 */
package unnamed;

public class TaskResultView extends NlsHeader {

  /**
   * result
   */
  public String getResult() {
    return (String)extraMap.get("result");
  }

    public String getTaskId() {
        return (String) headerMap.get("task_id");
    }
}
