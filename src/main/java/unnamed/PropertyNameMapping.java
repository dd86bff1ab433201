/*
 * Maps Kotlin built-in property names to Java member names through a fixed table: enum name and
 * ordinal, collection and map size, charSequence length, and map keys, values and entries. Most
 * names stay the same, but Map.keys maps to keySet and Map.entries to entrySet. The static block
 * derives two lookups from that table. reverseMap goes from each mapped name to the short property
 * names that map to it, and javaPropertyNames is the set of the keys' short names. All three are
 * built once when the class loads and are returned as they are by getters on the singleton
 * INSTANCE.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import org.jetbrains.annotations.NotNull;

public final class PropertyNameMapping {
    @NotNull
    public static final PropertyNameMapping INSTANCE = new PropertyNameMapping();
    /**
     * mapOf with several pairs keeps insertion order, so the loops in the static block walk the
     * entries in the order listed here.
     */
    private static final Map<FqName, Name> propertyMap = MapsKt.mapOf(new Pair[]{TuplesKt.to(StandardNames.FqNames._enum.child(Name.identifier("name")).toSafe(), Name.identifier("name")), TuplesKt.to(StandardNames.FqNames._enum.child(Name.identifier("ordinal")).toSafe(), Name.identifier("ordinal")), TuplesKt.to(StandardNames.FqNames.collection.child(Name.identifier("size")), Name.identifier("size")), TuplesKt.to(StandardNames.FqNames.map.child(Name.identifier("size")), Name.identifier("size")), TuplesKt.to(StandardNames.FqNames.charSequence.child(Name.identifier("length")).toSafe(), Name.identifier("length")), TuplesKt.to(StandardNames.FqNames.map.child(Name.identifier("keys")), Name.identifier("keySet")), TuplesKt.to(StandardNames.FqNames.map.child(Name.identifier("values")), Name.identifier("values")), TuplesKt.to(StandardNames.FqNames.map.child(Name.identifier("entries")), Name.identifier("entrySet"))});
    private static final Map<Name, List<Name>> reverseMap;
    private static final Set<FqName> propertyKeys = propertyMap.keySet();
    private static final Set<Name> javaPropertyNames;

    private PropertyNameMapping() {
    }

    static {
        // Static initializers run in textual order, so propertyMap and propertyKeys are already
        // set when this block reads them.
        Map<FqName, Name> map = propertyMap;
        // pairs of (short property name, mapped name)
        Collection shortNamePairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(map.entrySet(), 10));
        for (Map.Entry<FqName, Name> entry : map.entrySet()) {
            shortNamePairs.add(new Pair(entry.getKey().shortName(), entry.getValue()));
        }
        Iterable<Pair> iterable = (ArrayList) shortNamePairs;
        // groups the short property names by their mapped name
        Map grouped = new LinkedHashMap();
        // Names are grouped by their mapped value, so both size entries end up under size as
        // [size, size], keeping the duplicate.
        for (Pair pair : iterable) {
            Name mappedName = (Name) pair.getSecond();
            Object names = grouped.get(mappedName);
            if (names == null) {
                names = new ArrayList();
                grouped.put(mappedName, names);
            }
            ((List) names).add((Name) pair.getFirst());
        }
        reverseMap = grouped;
        Set<FqName> set = propertyKeys;
        Collection shortNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(set, 10));
        // These are the keys' short names, such as keys and entries, not the mapped Java names.
        // toSet then drops the repeated size, so the 8 entries give 7 names.
        for (FqName fqName : set) {
            shortNames.add(fqName.shortName());
        }
        javaPropertyNames = CollectionsKt.toSet(shortNames);
    }

    @NotNull
    public final Map<FqName, Name> getPropertyMap() {
        return propertyMap;
    }

    /**
     * For example, keySet returns [keys], size returns [size, size], and a name that is never
     * mapped returns an empty list.
     */
    @NotNull
    public final List<Name> getMappedNames(@NotNull Name name) {
        // Names that no entry maps to fall back to CollectionsKt.emptyList() instead of returning the null from get.
        List list = (List) reverseMap.get(name);
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @NotNull
    public final Set<FqName> getPropertyKeys() {
        return propertyKeys;
    }

    @NotNull
    public final Set<Name> getJavaPropertyNames() {
        return javaPropertyNames;
    }
}
