package unnamed;

/**
 * A run of characters read one position at a time: the character at the current position and
 * that position.
 */
public interface CharSource {

    char currentChar();

    int currentIndex();
}
