package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class MarkableStreamReader {

  private InputStream stream;
  private long markPosition = -1;
  private long position;

  public MarkableStreamReader(InputStream inputStream) {
    // Streams without mark support are buffered so skipTo can reset to a mark.
    if (!inputStream.markSupported()) {
      stream = new BufferedInputStream(inputStream);
    } else {
      stream = inputStream;
    }
  }

  public int read(byte[] data, int size) throws IOException {
    int count = stream.read(data, 0, size);
    position += count;
    return count;
  }

  public void close() throws IOException {
    stream.close();
  }

  /**
   * Remembers the current position and marks the stream with the given read limit
   */
  public void mark(int readLimit) {
    markPosition = position;
    stream.mark(readLimit);
  }

  /**
   * Skips to position, resetting mark if necessary
   */
  public void skipTo(long offsetBytes) throws IOException {
    // The mark is used once: mark at 100 and skipTo 160 resets, then skips 60. Later skips run
    // without a mark.
    if (markPosition != -1) {
      stream.reset();
      stream.skip(offsetBytes - markPosition);
      markPosition = -1;
    } else {
      stream.skip(offsetBytes);
    }
    position = offsetBytes;
  }

}
