package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.j;
import kotlin.collections.v;
import kotlin.reflect.jvm.internal.impl.builtins.c_2;

import org.jetbrains.annotations.NotNull;

public final class PropertyNameMapping {
    @NotNull
    public static final PropertyNameMapping INSTANCE = new PropertyNameMapping();
    /**
     * Pairs each property name with the name it maps to. For example, "keys" maps to "keySet" and
     * "entries" to "entrySet". Two entries both have the short name "size".
     */
    private static final Map<FqName, ClassifierName> propertyMap = v.W(new Pair[]{PairUtils.to(SignatureFactory.createTopLevelName(c_2.a.r, "name"), ClassifierName.identifier("name")), PairUtils.to(SignatureFactory.createTopLevelName(c_2.a.r, "ordinal"), ClassifierName.identifier("ordinal")), PairUtils.to(SignatureFactory.createNestedName(c_2.a.O, "size"), ClassifierName.identifier("size")), PairUtils.to(SignatureFactory.createNestedName(c_2.a.S, "size"), ClassifierName.identifier("size")), PairUtils.to(SignatureFactory.createTopLevelName(c_2.a.f, "length"), ClassifierName.identifier("length")), PairUtils.to(SignatureFactory.createNestedName(c_2.a.S, "keys"), ClassifierName.identifier("keySet")), PairUtils.to(SignatureFactory.createNestedName(c_2.a.S, "values"), ClassifierName.identifier("values")), PairUtils.to(SignatureFactory.createNestedName(c_2.a.S, "entries"), ClassifierName.identifier("entrySet"))});
    private static final Map<ClassifierName, List<ClassifierName>> reverseMap;
    private static final Set<FqName> propertyKeys = propertyMap.keySet();
    private static final Set<ClassifierName> javaPropertyNames;

    private PropertyNameMapping() {
    }

    static {
        Map<FqName, ClassifierName> map = propertyMap;
        // pairs of (short property name, mapped name)
        Collection shortNamePairs = new ArrayList(j.b0(map.entrySet(), 10));
        for (Map.Entry<FqName, ClassifierName> entry : map.entrySet()) {
            shortNamePairs.add(new Pair(entry.getKey().shortName(), entry.getValue()));
        }
        Iterable<Pair> iterable = (ArrayList) shortNamePairs;
        // groups the short property names by their mapped name
        Map grouped = new LinkedHashMap();
        for (Pair pair : iterable) {
            ClassifierName mappedName = (ClassifierName) pair.getSecond();
            Object names = grouped.get(mappedName);
            if (names == null) {
                names = new ArrayList();
                grouped.put(mappedName, names);
            }
            ((List) names).add((ClassifierName) pair.getFirst());
        }
        reverseMap = grouped;
        Set<FqName> set = propertyKeys;
        Collection shortNames = new ArrayList(j.b0(set, 10));
        for (FqName fqName : set) {
            shortNames.add(fqName.shortName());
        }
        // This is a Set, so the two "size" short names appear only once.
        javaPropertyNames = j.a6(shortNames);
    }

    @NotNull
    public final Map<FqName, ClassifierName> getPropertyMap() {
        return propertyMap;
    }

    @NotNull
    public final List<ClassifierName> getMappedNames(@NotNull ClassifierName name) {
        // Names that no entry maps to fall back to j.H() instead of returning the null from get.
        List list = (List) reverseMap.get(name);
        return list == null ? j.H() : list;
    }

    @NotNull
    public final Set<FqName> getPropertyKeys() {
        return propertyKeys;
    }

    @NotNull
    public final Set<ClassifierName> getJavaPropertyNames() {
        return javaPropertyNames;
    }
}
