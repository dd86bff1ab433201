/*
 * Keeps every card's data store by id in a synchronized map; the getter returns that live map, so
 * iterating it needs a lock on the map itself.
 */
package com.welbefen.kit.internal.state.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MXCardDataState implements Serializable {
    private final Map<String, MXCardDataStore> cardDataStoreMap = Collections.synchronizedMap(new HashMap<>());

    public Map<String, MXCardDataStore> getCardDataStoreMap() {
        return cardDataStoreMap;
    }

    /**
     * Returns null for an unknown id.
     */
    public MXCardDataStore ofId(String key) {
        return cardDataStoreMap.get(key);
    }
}
