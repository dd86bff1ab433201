package unnamed;

/**
 * A character reader with pushback mechanism.
 */
public class PushbackCharReader {

	/**
	 * Only one character can be pushed back, and a later setPushedBack replaces it. It is returned
	 * before the input, and pos does not count it.
	 */
	private Character pushedBack;
	private Character savedPushedBack;

	private int pos = 0;
	private int savedPos = 0;
	private String input;

	public PushbackCharReader(String input) {
		this.input = input;
	}

	public static boolean isHexDigit(Character ch) {
		if (ch == null) {
			return false;
		}
		return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F';
	}

	public static boolean isOctalDigit(Character ch) {
		if (ch == null) {
			return false;
		}
		return ch >= '0' && ch <= '7';
	}

	public void setPushedBack(Character pushedBack) {
		this.pushedBack = pushedBack;
	}

	public boolean hasNext() {
		if (pushedBack != null) {
			return true;
		}
		if (input == null) {
			return false;
		}
		if (input.length() == 0) {
			return false;
		}
		return pos < input.length();
	}

	public boolean nextIs(char ch) {
		if (pushedBack != null && pushedBack == ch) {
			return true;
		}
		if (input == null) {
			return false;
		}
		if (input.length() == 0) {
			return false;
		}
		if (pos >= input.length()) {
			return false;
		}
		return input.charAt(pos) == ch;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Saves both the pushback slot and pos, since reset needs both to rewind exactly.
	 */
	public void mark() {
		this.savedPushedBack = pushedBack;
		this.savedPos = pos;
	}

	/**
	 * Reads the next character.
	 * 
	 * @return the next character or null if unable to read from input. This method does not throw an exception if the
	 *         input string is null or EOF is reached.
	 */
	public Character read() {
		// The pushed back character is cleared on read, so it is returned only once.
		if (pushedBack != null) {
			Character c = pushedBack;
			pushedBack = null;
			return c;
		}
		if (input == null) {
			return null;
		}
		if (input.length() == 0) {
			return null;
		}
		if (pos >= input.length()) {
			return null;
		}
		return input.charAt(pos++);
	}

	public Character readHexDigit() {
		// The character is consumed even when it is not a hex digit. Call mark first to rewind
		// with reset.
		Character ch = read();
		if (ch == null) {
			return null;
		}
		if (isHexDigit(ch)) {
			return ch;
		}
		return null;
	}

	/**
	 * As in readHexDigit, a non-octal character is consumed and null is returned.
	 */
	public Character readOctalDigit() {
		Character ch = read();
		if (ch == null) {
			return null;
		}
		if (isOctalDigit(ch)) {
			return ch;
		}
		return null;
	}

	public Character peek() {
		// same null-checks and behavior as #read(), but does not
		// increment the read position
		if (pushedBack != null) {
			return pushedBack;
		}
		if (input == null) {
			return null;
		}
		if (input.length() == 0) {
			return null;
		}
		if (pos >= input.length()) {
			return null;
		}
		return input.charAt(pos);
	}

	protected String remainder() {
		// the unread rest of the input, including a pushed back character
		String inputPart = input.substring(pos);
		if (pushedBack != null) {
			return pushedBack + inputPart;
		}
		return inputPart;
	}

	/**
	 * Restores the state saved by the last call to {@link #mark()}.
	 */
	public void reset() {
		this.pushedBack = savedPushedBack;
		this.pos = savedPos;
	}
}
