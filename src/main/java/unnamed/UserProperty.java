package unnamed;

import io.reactivex.Single;

public interface UserProperty {

  String getUid();

  /**
   * The account arrives through a Single. What forceUpdate does is up to the implementation.
   */
  Single<AccountInfo> fetchAccount(boolean forceUpdate);

}
