/*
 * A fastjson deserializer for one enum type. The constructor hashes every constant name and keeps
 * the hashes sorted, with a parallel array of constants, so that deserialze can resolve a JSON
 * string by binary search on its hash. A JSON integer indexes the constants by ordinal, JSON null
 * and an empty string yield null, and any other token is parsed and rejected with a JSONException.
 */
package unnamed;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Arrays;

public final class EnumHashDeserializer implements ObjectDeserializer {
    private final Class<?> enumType;
    /**
     * sortedConstants[i] is the constant whose name hash is hashes[i], while constants keeps
     * declaration order for ordinal lookups.
     */
    protected final Enum[] sortedConstants;
    protected final Enum[] constants;
    protected long[] hashes;

    public EnumHashDeserializer(Class<?> enumClass) {
        this.enumType = enumClass;
        this.constants = (Enum[]) enumClass.getEnumConstants();
        // This copy in declaration order lets each sorted hash be mapped back to its constant
        // after hashes is sorted in place.
        long[] unsortedHashes = new long[this.constants.length];
        this.hashes = new long[this.constants.length];
        int i = 0;
        while (true) {
            Enum[] values = this.constants;
            if (i >= values.length) {
                break;
            }
            String name = values[i].name();
            // 64-bit FNV-1a hash of the constant name
            long hash = -3750763034362895579L;
            for (int j = 0; j < name.length(); j++) {
                hash ^= name.charAt(j);
                hash *= 1099511628211L;
            }
            unsortedHashes[i] = hash;
            this.hashes[i] = hash;
            i++;
        }
        Arrays.sort(this.hashes);
        this.sortedConstants = new Enum[this.constants.length];
        // Each sorted hash is matched back, by a linear scan, to the first constant with an equal
        // hash, so the work grows quadratically with the number of constants.
        for (int sortedIndex = 0; sortedIndex < this.hashes.length; sortedIndex++) {
            for (int index = 0; index < unsortedHashes.length; index++) {
                if (this.hashes[sortedIndex] == unsortedHashes[index]) {
                    this.sortedConstants[sortedIndex] = this.constants[index];
                    break;
                }
            }
        }
    }

    @Override
    public final <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        try {
            JSONLexer jsonLexer = parser.lexer;
            // The ordinal must lie in 0 to length-1: for a three-constant enum, 2 returns the
            // third constant, while 3 or -1 throws.
            if (jsonLexer.token() == JSONToken.LITERAL_INT) {
                int ordinal = jsonLexer.intValue();
                // The lexer is advanced past the value, expecting a comma, before the ordinal is
                // checked, so the parser has already moved on when the error is thrown.
                jsonLexer.nextToken(JSONToken.COMMA);
                if (ordinal >= 0) {
                    Enum[] values = this.constants;
                    if (ordinal < values.length) {
                        return (T) values[ordinal];
                    }
                }
                throw new JSONException("parse enum " + this.enumType.getName() + " error, value : " + ordinal);
            } else if (jsonLexer.token() == JSONToken.LITERAL_STRING) {
                String name = jsonLexer.stringVal();
                jsonLexer.nextToken(JSONToken.COMMA);
                // An empty string maps to null rather than to an error.
                if (name.length() == 0) {
                    return null;
                }
                // The incoming name is hashed exactly as in the constructor, so only an exact,
                // case-sensitive name match is found; an unknown name returns null instead of
                // throwing.
                long hash = -3750763034362895579L;
                for (int i = 0; i < name.length(); i++) {
                    hash ^= name.charAt(i);
                    hash *= 1099511628211L;
                }
                int index = Arrays.binarySearch(this.hashes, hash);
                if (index < 0) {
                    return null;
                }
                return (T) this.sortedConstants[index];
            } else if (jsonLexer.token() == JSONToken.NULL) {
                jsonLexer.nextToken(JSONToken.COMMA);
                return null;
            } else {
                Object value = parser.parse();
                throw new JSONException("parse enum " + this.enumType.getName() + " error, value : " + value);
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }
}
