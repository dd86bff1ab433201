/*
 * Pairs an envelope string with a body string. parseBody turns the body into a JSONObject, and
 * toString prints both fields on separate labeled lines.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public final class MessageEnvelope {
   String envelop;
   public String body;

   public MessageEnvelope(String envelop, String body) {
      this.envelop = envelop;
      this.body = body;
   }

   private String getBody() {
      return this.body;
   }

   private String getEnvelop() {
      return this.envelop;
   }

   private void setBody(String body) {
      this.body = body;
   }

   private void setEnvelop(String envelop) {
      this.envelop = envelop;
   }

   /**
    * Returns null for a null or empty body and also when JSONObject rejects the text, since any
    * exception during parsing is swallowed.
    */
   public final JSONObject parseBody() {
      JSONObject json = null;
      if(TextUtils.isEmpty(this.body)) {
         json = null;
      } else {
         try {
            json = new JSONObject(this.body);
         } catch (Exception e) {
            // malformed body yields null
         }
      }

      return json;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("\nenvelop:");
      builder.append(this.envelop);
      builder.append("\nbody:");
      builder.append(this.body);
      return builder.toString();
   }
}
