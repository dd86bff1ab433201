package unnamed;

public interface JsonStringifier extends JsonBase {

    /**
     * Renders this JSON value as text, laid out per the given options.
     */
    public String toJSONString(JsonFormatOptions formatOptions);

}
