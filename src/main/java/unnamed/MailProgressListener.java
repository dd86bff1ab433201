/*
 * Receives progress callbacks: state changes, part counts per message and message counts per
 * folder.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.Message;

public interface MailProgressListener {
  void onStateChanged(int state);

  void onMessageProgress(Message message, int partNumber, int totalParts);

  void onFolderProgress(String folder, int currentMessage, int totalMessages);
}
