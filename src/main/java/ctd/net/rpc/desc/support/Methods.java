/*
 * Indexes a list of method descriptions two ways: by descriptor string in an immutable map, and by
 * name in an immutable list multimap that keeps overloads together. The constructor also writes
 * each description's list position into it as its index, and getMethodAt reads that position back
 * through the map's insertion order.
 */
package ctd.net.rpc.desc.support;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.List;

public class Methods {
    private final ImmutableMap<String, MethodDesc> methodByDescs;

    private final ImmutableMultimap methodsByName;

    private final int count;

    public Methods(List<MethodDesc> ls) {
        ImmutableListMultimap.Builder<String, MethodDesc> builder = ImmutableListMultimap
                .builder();
        ImmutableMap.Builder<String, MethodDesc> descBuilder = ImmutableMap
                .builder();
        int i = 0;
        for (MethodDesc m : ls) {
            builder.put(m.getName(), m);
            // ImmutableMap.Builder.build rejects duplicate keys with IllegalArgumentException, so
            // two descriptions with the same desc make construction fail.
            descBuilder.put(m.desc(), m);
            // This changes the passed descriptions, so the index of each matches its position in
            // the given list.
            m.setIndex(i);
            i++;
        }
        this.count = i;
        this.methodByDescs = descBuilder.build();
        this.methodsByName = builder.build();
    }

    public boolean has(String desc) {
        return methodByDescs.containsKey(desc);
    }

    public int getCount() {
        return count;
    }

    public MethodDesc getMethodByDesc(String desc) {
        return methodByDescs.get(desc);
    }

    @SuppressWarnings("unchecked")
    public MethodDesc getMethodByName(String name) {
        ImmutableCollection<MethodDesc> ls = methodsByName.get(name);
        if (ls.isEmpty()) {
            return null;
        }
        // With overloads, the first one with that name in list order is returned.
        return ls.asList().get(0);
    }

    public MethodDesc getMethodAt(int i) {
        if (i < 0 || i >= getCount()) {
            return null;
        }

        // Position follows the given list, the order in which the constructor set each index.
        return methodByDescs.values().asList().get(i);
    }

    public List<MethodDesc> getMethods() {
        // Values of the multimap come grouped by name in first-seen order, so for [a(int), b(),
        // a(String)] this yields a(int), a(String), b(), unlike the index order.
        return methodsByName.values().asList();
    }

    @SuppressWarnings("unchecked")
    public MethodDesc getCompatibleMethod(String methodName, Object[] args) {
        ImmutableCollection<MethodDesc> ls = methodsByName.get(methodName);
        // An unknown name gives an empty collection, so the result is null; otherwise overloads
        // are tried in list order and the first compatible one wins.
        for (MethodDesc m : ls) {
            if (m.isCompatible(args)) {
                return m;
            }
        }
        return null;
    }
}
