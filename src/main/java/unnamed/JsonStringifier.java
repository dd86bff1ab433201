/*
 * Extends the json-smart JSONAware type with a toJSONString variant that takes format options.
 */
package unnamed;

public interface JsonStringifier extends net.minidev.json.JSONAware {

    public String toJSONString(JsonFormatOptions formatOptions);

}
