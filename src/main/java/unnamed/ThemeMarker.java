package unnamed;

/**
 * marker interface
 */
public interface ThemeMarker extends ProtoMessageOrBuilder {
}
