/*
 * Wraps a declaration's simple name so that equality, hashing and ordering all follow the name's
 * text.
 */
package unnamed;

import androidx.annotation.NonNull;

/**
 * The simple name of a declaration, compared by its text.
 */
public final class ClassifierName implements Comparable<ClassifierName> {
    private final String name;

    private ClassifierName(String name) {
        this.name = name;
    }

    @NonNull
    public static ClassifierName identifier(@NonNull String name) {
        return new ClassifierName(name);
    }

    @NonNull
    public String asString() {
        return name;
    }

    @Override
    public int compareTo(ClassifierName other) {
        // Case-sensitive String order by UTF-16 code units, so "Zeta" sorts before "alpha".
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        // Agrees with hashCode, since both use only the name.
        return o instanceof ClassifierName && name.equals(((ClassifierName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
