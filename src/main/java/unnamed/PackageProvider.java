package unnamed;

/**
 * Base of ResultCollector: a source of the member descriptors of a package.
 */
public interface PackageProvider {
}
