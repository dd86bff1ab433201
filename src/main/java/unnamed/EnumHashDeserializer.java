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
    protected final Enum[] sortedConstants;
    protected final Enum[] constants;
    protected long[] hashes;

    public EnumHashDeserializer(Class<?> cls) {
        this.enumType = cls;
        this.constants = (Enum[]) cls.getEnumConstants();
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
            for (int i2 = 0; i2 < name.length(); i2++) {
                hash ^= name.charAt(i2);
                hash *= 1099511628211L;
            }
            unsortedHashes[i] = hash;
            this.hashes[i] = hash;
            i++;
        }
        Arrays.sort(this.hashes);
        this.sortedConstants = new Enum[this.constants.length];
        for (int i3 = 0; i3 < this.hashes.length; i3++) {
            for (int i4 = 0; i4 < unsortedHashes.length; i4++) {
                if (this.hashes[i3] == unsortedHashes[i4]) {
                    this.sortedConstants[i3] = this.constants[i4];
                    break;
                }
            }
        }
    }

    @Override
    public final <T> T deserialze(DefaultJSONParser converterConfig, Type type, Object obj) {
        try {
            JSONLexer jsonLexer = converterConfig.lexer;
            if (jsonLexer.token() == JSONToken.LITERAL_INT) {
                int ordinal = jsonLexer.intValue();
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
                if (name.length() == 0) {
                    return null;
                }
                long hash = -3750763034362895579L;
                for (int i = 0; i < name.length(); i++) {
                    hash ^= name.charAt(i);
                    hash *= 1099511628211L;
                }
                int binarySearch = Arrays.binarySearch(this.hashes, hash);
                if (binarySearch < 0) {
                    return null;
                }
                return (T) this.sortedConstants[binarySearch];
            } else if (jsonLexer.token() == JSONToken.NULL) {
                jsonLexer.nextToken(JSONToken.COMMA);
                return null;
            } else {
                Object value = converterConfig.parse();
                throw new JSONException("parse enum " + this.enumType.getName() + " error, value : " + value);
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e2) {
            throw new JSONException(e2.getMessage(), e2);
        }
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }
}
