/*
 * Callbacks a download task reports to through its life: before it starts, on progress, on finish,
 * on cancel and on error, plus a timeout value that the listener supplies.
 */
package unnamed;

import com.welbefen.kit.api.bean.MXError;

public interface DownloadListener {
  public void preDownload(DownloadTask task);
  public void cancelDownload(DownloadTask task);
  public void updateProcess(DownloadTask task);
  public void finishDownload(DownloadTask task);
  public void errorDownload(DownloadTask task, MXError exception);
  public long timeout();
  /**
   * Lets callers that need a listener but care about no event pass one without writing empty
   * methods.
   */
  public static class NoOpDownloadListener implements DownloadListener {
    
    @Override
    public void preDownload(DownloadTask task) {
    }
    
    @Override
    public void cancelDownload(DownloadTask task) {
    }
    
    @Override
    public void updateProcess(DownloadTask task) {
    }
    
    @Override
    public void finishDownload(DownloadTask task) {
    }
    
    @Override
    public void errorDownload(DownloadTask task, MXError exception) {
    }
    
    @Override
    public long timeout() {
      // This is the largest long there is, so this listener sets no practical limit.
      return Long.MAX_VALUE;
    }
    
  }
}
