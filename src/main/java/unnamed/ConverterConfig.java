package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;

/**
 * The JSON parser that the copied field deserializers (PropertyAccessor and its kinds) are handed:
 * fastjson's DefaultJSONParser.
 */
public class ConverterConfig extends DefaultJSONParser {

    public ConverterConfig(String input, ParserConfig config) {
        super(input, config);
    }
}
