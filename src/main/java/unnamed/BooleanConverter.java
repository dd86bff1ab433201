/*
 * Converts JSON values to Boolean and back for fastjson through one shared instance. Reading
 * handles two literal tokens directly, maps an integer token to true only when it is 1, and
 * otherwise parses a general value and casts it; writing emits true or false, and for null either
 * null or false depending on the writer's features.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Type;

public final class BooleanConverter implements ObjectDeserializer, ObjectSerializer {
    /**
     * The constructor is private, so callers use this instance.
     */
    public static final BooleanConverter instance = new BooleanConverter();

    private BooleanConverter() {
    }

    @Override
    public final <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        JSONLexer lexer = parser.lexer;
        int token = lexer.token();
        Boolean result;
        // Each direct branch advances the lexer itself, because no general parse consumes the
        // current token here.
        if (token == 6) {
            lexer.nextToken(16);
            result = Boolean.TRUE;
        } else if (token == 7) {
            lexer.nextToken(16);
            result = Boolean.FALSE;
        } else if (token == 2) {
            int intValue = lexer.intValue();
            lexer.nextToken(16);
            // Only 1 gives true; 0, 2 or -1 all give false.
            result = intValue == 1 ? Boolean.TRUE : Boolean.FALSE;
        } else {
            Object value = parser.parse();
            // A parsed null returns null rather than false, so the field stays unset.
            if (value == null) {
                return null;
            }

            // Any other parsed value, such as an object or string, is left to TypeUtils to
            // convert.
            result = TypeUtils.castToBoolean(value);
        }

        return (T) result;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.TRUE;
    }

    @Override
    public final void write(JSONSerializer context, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        SerializeWriter out = context.out;
        Boolean value = (Boolean) object;
        if (value == null) {
            // A null Boolean is written as false only when this feature bit is set in
            // the writer; otherwise a JSON null is written.
            if (out.isEnabled(SerializerFeature.WriteNullBooleanAsFalse)) {
                out.write("false");
            } else {
                out.writeNull();
            }
        } else if (value.booleanValue()) {
            out.write("true");
        } else {
            out.write("false");
        }
    }
}
