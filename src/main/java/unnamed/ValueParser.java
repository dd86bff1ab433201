/*
 * Reads JSON string and number tokens from an input that subclasses reach through extractValue and
 * indexOfQuote. Each path leaves the token text in value and moves pos past it. A number followed
 * by other text becomes an unquoted string, or a ParseException when the mode forbids those.
 */
package unnamed;

import java.io.IOException;

import net.minidev.json.parser.ParseException;

abstract class ValueParser extends ParserBase {

	protected int position;

	public ValueParser(int mode) {
		super(mode);
	}

	@Override
	protected void readNonQuoteString(boolean stopArray[]) throws IOException {
		int start = pos;
		skipUntilStop(stopArray);
		extractTrimmedValue(start, pos);
	}

	@Override
	protected void readString() throws ParseException, IOException {
		// A single quote in a mode that forbids it starts an unquoted string if those are allowed;
		// otherwise it is an error.
		if (!allowSingleQuote && currentChar == '\'') {
			if(!allowUnquotedStrings)
				throw new ParseException(pos, 0, currentChar);
			readNonQuoteString(ParserBase.stopChars);
		} else {
			int quoteEnd = indexOfQuote(currentChar, pos + 1);
			if (quoteEnd == -1) {
				throw new ParseException(position, 3, null);
			} else {
				extractValue(pos + 1, quoteEnd);
				// Fast String parsing
				if (value.indexOf('\\') == -1) {
					checkString();
					pos = quoteEnd;
					read();
				} else {
					// Complex parser
					buffer.clear();
					readEscapedString();
				}
			}
		}
	}

	protected abstract void extractValue(int start, int end);

	protected abstract int indexOfQuote(char c, int fromIndex);

	protected void extractTrimmedValue(int start, int end) {
		extractValue(start, end);
		// Trimming drops spaces that skipSpaces let into the range; for example, "42 " becomes
		// "42".
		value = value.trim();
	}

	@Override
	protected Object readNumber(boolean[] stopAtArray) throws ParseException, IOException {
		int start = pos;
		// The first character is consumed without a check, so a leading '-' passes through to
		// skipDigits.
		read();
		skipDigits();
		// Fast Number Parse
		if (currentChar != '.' && currentChar != 'E' && currentChar != 'e') {
			skipSpaces();
			// stopAtArray is indexed for characters below '~', so it needs at least that many
			// entries. For example, "12abc" stops at 'a', and if 'a' is not a stop character the
			// whole token "12abc" is returned as a string.
			if (currentChar >= 0 && currentChar < '~' && !stopAtArray[currentChar] && currentChar != '\u001a') {
				// Fallback on complex mode
				skipUntilStop(stopAtArray);
				extractTrimmedValue(start, pos);
				if(!allowUnquotedStrings)
					throw new ParseException(pos, 1, value);
				return value;
			}
			// For example, "42," with ',' as a stop character ends here, and "42" goes to
			// parseNumber.
			extractTrimmedValue(start, pos);
			return parseNumber(value);
		}
		if (currentChar == '.') {
			read();
			skipDigits();
		}
		if (currentChar != 'E' && currentChar != 'e') {
			skipSpaces();
			if (currentChar >= 0 && currentChar < '~' && !stopAtArray[currentChar] && currentChar != '\u001a') {
				// Fallback on complex mode
				skipUntilStop(stopAtArray);
				extractTrimmedValue(start, pos);
				if(!allowUnquotedStrings)
					throw new ParseException(pos, 1, value);
				return value;
			}
			extractTrimmedValue(start, pos);
			return parseDecimal();
		}
		buffer.append('E');
		read();
		// After E, only a sign or a digit continues the exponent. For example, "1e," falls back
		// with value "1e", which checkNumber checks unless lenientNumbers is set.
		if (currentChar != '+' && currentChar != '-' && (currentChar < '0' || currentChar > '9')) {
			// Fallback on complex mode
			skipUntilStop(stopAtArray);
			extractTrimmedValue(start, pos);
			if(!allowUnquotedStrings)
				throw new ParseException(pos, 1, value);
			if (!lenientNumbers)
				checkNumber();
			return value;
		}
		buffer.append(currentChar);
		read();
		skipDigits();
		skipSpaces();
		if (currentChar >= 0 && currentChar < '~' && !stopAtArray[currentChar] && currentChar != '\u001a') {
			// Fallback on complex mode
			skipUntilStop(stopAtArray);
			extractTrimmedValue(start, pos);
			if(!allowUnquotedStrings)
				throw new ParseException(pos, 1, value);
			return value;
		}
		extractTrimmedValue(start, pos);
		return parseDecimal();
	}

}
