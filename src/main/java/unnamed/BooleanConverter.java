package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public final class BooleanConverter implements EnumDeserializer, ValueWriter {
    public static final BooleanConverter instance = new BooleanConverter();

    private BooleanConverter() {
    }

    @Override
    public final <T> T deserialize(ConverterConfig parser, Type type, Object fieldName) {
        JsonLexer lexer = parser.lexer;
        int token = lexer.token();
        Boolean result;
        // Token codes are tested in order; each handled branch advances the lexer with
        // nextToken(16) before returning.
        if (token == 6) {
            lexer.nextToken(16);
            result = Boolean.TRUE;
        } else if (token == 7) {
            lexer.nextToken(16);
            result = Boolean.FALSE;
        } else if (token == 2) {
            int intValue = lexer.intValue();
            lexer.nextToken(16);
            // Only exactly 1 maps to TRUE; 0, 2 and -1 all map to FALSE.
            result = intValue == 1 ? Boolean.TRUE : Boolean.FALSE;
        } else {
            Object value = parser.parseObject();
            // If the generic parse yields null, null is returned rather than FALSE.
            if (value == null) {
                return null;
            }

            result = TypeUtils.castToBoolean(value);
        }

        return (T) result;
    }

    @Override
    public final void serialize(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
        JsonWriter out = context.out;
        Boolean value = (Boolean) object;
        if (value == null) {
            // A null Boolean is written as false only when this feature bit is set in
            // out.features; otherwise a JSON null is written.
            if ((out.features & com.amap.api.col.n3.be.WriteNullBooleanAsFalse.w) != 0) {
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
