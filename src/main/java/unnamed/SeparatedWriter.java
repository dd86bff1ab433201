/*
 * Writes to an Appendable and remembers the last character written, so separators are added only
 * when needed. A colon, newline or space is skipped at the start and right after the same
 * character. IOExceptions from the Appendable are rethrown unchecked.
 */
package unnamed;

import java.io.IOException;

public class SeparatedWriter {
  private final Appendable output;
  private char lastChar;

  public SeparatedWriter(Appendable output) {
    this.output = output;
  }

  private void appendChar(char c) {
    try {
      output.append(c);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    lastChar = c;
  }

  private void appendString(String s) {
    try {
      output.append(s);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // An empty string leaves lastChar unchanged.
    if (s.length() != 0) {
      lastChar = s.charAt(s.length() - 1);
    }
  }

  public void writeColon() {
    if (lastChar != '\0' && lastChar != ':') {
      appendChar(':');
    }
  }

  public void writeNewline() {
    if (lastChar != '\0' && lastChar != '\n') {
      appendChar('\n');
    }
  }

  public void writeSpace() {
    if (lastChar != '\0' && lastChar != ' ') {
      appendChar(' ');
    }
  }

  public void writeChar(char c) {
    appendChar(c);
  }

  public void writeString(String s) {
    appendString(s);
  }

  /**
   * Each run of whitespace, line breaks included, becomes one space, e.g. "a\n\n b" writes "a b".
   */
  public void writeCollapsed(String value) {
    appendString(value.replaceAll("[\\r\\n\\s]+", " "));
  }
}
