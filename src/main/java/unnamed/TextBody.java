/*
 * Message body backed by a String, turned into bytes with a settable charset that defaults to
 * UTF-8. getInputStream hands back the raw bytes. writeTo sends them unchanged only for an 8bit
 * transfer encoding and quoted-printable encodes them otherwise. A null text gives an empty stream
 * or writes nothing, and the start and end indexes are only stored and returned.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

public class TextBody implements MessageBody {
   private static final byte[] EMPTY_BYTES = new byte[0];
   private String transferEncoding;
   private Integer startIndex;
   private Integer endIndex;
   private String text;
   private String charset = "UTF-8";

   public TextBody(String text) {
      this.text = text;
   }

   public void setStartIndex(Integer index) {
      this.startIndex = index;
   }

   @Override
   public void setTransferEncoding(String transferEncoding) {
      this.transferEncoding = transferEncoding;
   }

   public void setCharset(String charset) {
      this.charset = charset;
   }

   public Integer getStartIndex() {
      return this.startIndex;
   }

   public void setEndIndex(Integer index) {
      this.endIndex = index;
   }

   public Integer getEndIndex() {
      return this.endIndex;
   }

   public void setText(String text) {
      this.text = text;
   }

   @Override
   public InputStream getInputStream() throws MessagingException {
      try {
         String currentText = this.text;
         byte[] bytes;
         if (currentText != null) {
            bytes = currentText.getBytes(this.charset);
         } else {
            bytes = EMPTY_BYTES;
         }

         ByteArrayInputStream in = new ByteArrayInputStream(bytes);
         return in;
      } catch (UnsupportedEncodingException e) {
         // An unknown charset surfaces here as MessagingException. In writeTo, the same
         // UnsupportedEncodingException escapes as IOException, its superclass.
         throw new MessagingException("Unsupported charset: " + this.charset, e);
      }
   }

   public String getText() {
      return this.text;
   }

   @Override
   public void writeTo(OutputStream out) throws IOException, MessagingException {
      String currentText = this.text;
      if (currentText != null) {
         byte[] bytes = currentText.getBytes(this.charset);
         // The match ignores case. A null or any other encoding takes the quoted-printable path;
         // for example, UTF-8 "café" is written as caf=C3=A9.
         if ("8bit".equalsIgnoreCase(this.transferEncoding)) {
            out.write(bytes);
         } else {
            QuotedPrintableOutputStream qpOut = new QuotedPrintableOutputStream(out, false);
            qpOut.write(bytes);
            qpOut.flush();
            qpOut.close();
         }
      }

   }
}
