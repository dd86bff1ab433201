/*
 * Single callback that receives a string key and a Node2 through requestData.
 */
package unnamed;

public interface SyncListener {
  void requestData(String key, Node2 node);
}
