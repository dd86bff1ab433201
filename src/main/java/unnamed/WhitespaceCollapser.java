/*
 * Appends a string to an existing buffer with each run of whitespace cut to one space, through the
 * instance from create(). A space goes between words only when the buffer does not already end in
 * whitespace. A trailing space is kept only if this call added characters.
 */
package unnamed;

import androidx.annotation.NonNull;

abstract class WhitespaceCollapser {

    @NonNull
    static WhitespaceCollapser create() {
        return new Impl();
    }

    abstract <T extends Appendable & CharSequence> void collapseWhitespace(@NonNull T out,
            @NonNull String in);

    static class Impl extends WhitespaceCollapser {

        @Override
        <T extends Appendable & CharSequence> void collapseWhitespace(@NonNull T out,
                @NonNull String in) {
            boolean needsWhiteSpace = false;
            char ch;

            final int preExistingLength = out.length();
            for (int i = 0, len = in.length(); i < len; i++) {
                ch = in.charAt(i);
                if (Character.isWhitespace(ch)) {
                    needsWhiteSpace = true;
                    continue;
                }
                // Leading whitespace is dropped when out is empty. Tracing "  a  b " into "x"
                // gives "x a b ".
                if (needsWhiteSpace && out.length() > 0 && !Character.isWhitespace(
                        out.charAt(out.length() - 1))) {
                    AppendableUtils.appendChar(out, ' ');
                }
                AppendableUtils.appendChar(out, ch);
                needsWhiteSpace = false;
            }

            // Input made only of whitespace appends nothing, because the buffer length has not
            // changed.
            if (needsWhiteSpace && preExistingLength < out.length()) {
                AppendableUtils.appendChar(out, ' ');
            }
        }
    }
}
