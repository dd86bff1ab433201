package unnamed;

/**
 * One member descriptor of a ClassDescriptorCore.
 */
public interface ModelItem {
}
