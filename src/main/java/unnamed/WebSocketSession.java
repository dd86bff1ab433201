/*
 * Session contract to send text or bytes, close, and report an id.
 */
package unnamed;

public interface WebSocketSession {
   void sendText(String text);

   void sendBinary(byte[] data);

   void close();

   String getId();
}
