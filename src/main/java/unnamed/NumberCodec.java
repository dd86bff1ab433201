/*
 * fastjson serializer and deserializer for Integer and Long values, shared through a single
 * instance. Reading picks the number form from the current lexer token: an integer literal, a
 * decimal literal, or any other value parsed generically and cast. Writing emits the number as int
 * or long and, when class names are enabled, appends a one-letter type suffix.
 */
package unnamed;

import com.alibaba.fastjson.JSONException;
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
import java.math.BigDecimal;

public final class NumberCodec implements ObjectSerializer, ObjectDeserializer {

    /**
     * Single shared instance; the private constructor allows no others.
     */
    public static NumberCodec INSTANCE = new NumberCodec();

    private NumberCodec() {

    }

    @Override
    public final <T> T deserialze(DefaultJSONParser config, Type type, Object fieldName) {
        T value;

        JSONLexer lexer = config.lexer;

        int token = lexer.token();
        // null value
        if (token == 8) {
            lexer.nextToken(16);

            return null;
        }

        // integer literal
        if (token == 2) {
            // Only long and Long targets read a long; every other type is read as an int. An int
            // overflow throws NumberFormatException, which is rethrown as a JSONException that
            // names the field.
            if (type == long.class || type == Long.class) {
                value = (T) Long.valueOf(lexer.longValue());
            } else {
                try {
                    value = (T) Integer.valueOf(lexer.intValue());
                } catch (NumberFormatException ex) {
                    throw new JSONException(
                            "int value overflow, field : " + fieldName, ex);
                }
            }
            lexer.nextToken(16);
        // decimal literal
        } else if (token == 3) {
            // The decimal is converted with an exact conversion, so 3.0 becomes 3 while 3.5, or a
            // value out of range, throws ArithmeticException.
            BigDecimal decimalValue = lexer.decimalValue();
            lexer.nextToken(16);

            if (type == Long.TYPE || type == Long.class) {
                value = (T) Long.valueOf(decimalValue.longValueExact());
            } else {
                value = (T) Integer.valueOf(decimalValue.intValueExact());
            }
        } else {

            // Any other token, such as a string, is parsed as a generic value and converted
            // through TypeUtils. Any conversion failure becomes a JSONException carrying the field
            // name and the value.
            Object objVal = config.parse();
            try {
                if (type == long.class || type == Long.class) {
                    value = (T) TypeUtils.castToLong(objVal);
                } else {
                    value = (T) TypeUtils.castToInt(objVal);
                }
            } catch (Exception ex) {
                throw new JSONException(
                        "cast error, field : " + fieldName + ", value " + objVal, ex);
            }
        }

        return value;
    }

    @Override
    public final void write(JSONSerializer serializer, Object object, Object fieldName,
            Type fieldType, int features) throws IOException {
        SerializeWriter out = serializer.out;

        Number number = (Number) object;

        // A null number is written as 0 when WriteNullNumberAsZero is enabled and as null
        // otherwise.
        if (number == null) {
            if (out.isEnabled(SerializerFeature.WriteNullNumberAsZero)) {
                out.write('0');
                return;
            }
            out.writeNull();
            return;
        }

        // Every Number that is not a Long is written through intValue(), which narrows it to an
        // int.
        if (object instanceof Long) {
            out.writeLong(number.longValue());
        } else {
            out.writeInt(number.intValue());
        }

        // With WriteClassName enabled, Byte gets a B suffix and Short an S. A Long gets an L only
        // if it fits in an int and the field type is not Long.class, so 5L in an Object field is
        // written 5L while 3000000000L is written with no suffix.
        if (out.isEnabled(SerializerFeature.WriteClassName)) {
            Class<?> clazz = number.getClass();

            if (clazz == Byte.class) {
                out.write('B');
            } else if (clazz == Short.class) {
                out.write('S');
            } else if (clazz == Long.class) {
                long longValue = number.longValue();
                if (longValue <= Integer.MAX_VALUE
                        && longValue >= Integer.MIN_VALUE) {
                    if (fieldType != Long.class) {
                        out.write('L');
                    }
                }
            }
        }
    }

    @Override
    public int getFastMatchToken() {
        // Tells the parser that an integer literal is the token this codec expects first.
        return JSONToken.LITERAL_INT;
    }
}
