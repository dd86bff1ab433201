/*
 * Plain mutable holder for a selected string and its start and end offsets.
 */
package unnamed;

public final class TextSpan {
    public String selectedText;

    public int start;

    public int end;

}
