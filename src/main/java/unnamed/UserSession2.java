/*
 * Exposes a user id, Task-based schedule fetches and token listener registration.
 */
package unnamed;

public interface UserSession2 {
  String getUid();

  Task<ScheduleInfo> fetchAll();

  Task<ScheduleInfo> fetchData(boolean refresh);

  void addListener(TokenListener listener);

  void removeListener(TokenListener listener);
}
