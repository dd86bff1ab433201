package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Helpers for working with simple text files.
 */
public class TextFiles {

	/**
	 * New instances cannot be created.
	 */
	private TextFiles() {}

	/**
	 * Returns the contents of a file as a string.
	 *
	 * @param file the file to load
	 * @param charset the char set with which to decode the file into a string
	 * @return the decoded file
	 * @throws IOException if the file cannot be read
	 */
	public static String readFile(File file, Charset charset) throws IOException {
		// try-with-resources closes the file even when reading or decoding fails.
		try (InputStream stream = new FileInputStream(file)) {
			return readStream(stream, charset);
		}
	}

	/**
	 * Returns the contents of a stream as a string.
	 *
	 * @param stream the stream to read
	 * @param charset the char set with which to decode the stream into a string
	 * @return the decoded stream
	 * @throws IOException if the stream cannot be read
	 */
	public static String readStream(InputStream stream, Charset charset) throws IOException {
		char[] buffer = new char[1024];
		StringBuilder result = new StringBuilder();
		// The reader is not closed here. The caller owns the stream and must close it.
		Reader reader = new InputStreamReader(stream, charset);
		for (;;) {
			// read may fill less than the buffer, so only actualSize chars are appended. -1 marks
			// the end of the stream.
			int actualSize = reader.read(buffer, 0, buffer.length);
			if (actualSize < 0) {
				break;
			}
			result.append(buffer, 0, actualSize);
		}
		return result.toString();
	}
}
