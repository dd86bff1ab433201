package unnamed;

public interface UserProperty {

  String getUid();

  /**
   * The account arrives through a Single2. What forceUpdate does is up to the implementation.
   */
  Single2<AccountInfo> fetchAccount(boolean forceUpdate);

}
