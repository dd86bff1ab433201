/*
 * Callbacks to send or cancel an upload request identified by index.
 */
package unnamed;

public interface RpcResultListener {

	public void sendRequest(int index, Object parameter, UploadRequest request);

	public void cancelRequest(int index, Object parameter, UploadRequest request);

}
