package unnamed;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Keeps the active, focus, enabled and disabled flags, one int slot each, holding 0 or 1.
 */
public class PseudoState {

    static final int ACTIVE_BIT = 0;

    static final int FOCUS_BIT = 1;
    static final int ENABLED_BIT = 2;
    static final int DISABLED_BIT = 3;

    private static final int STATE_ACTIVE = 0;
    private static final int STATE_FOCUS  = 1;

    private int[] states;

    public PseudoState() {
        states = new int[4];
        for (int i = 0; i < states.length; i++) {
            states[i] = 0;
        }
    }

    /**
     * Parts come in a fixed order: :active, :disabled, :focus. Focus is dropped while disabled,
     * and enabled never shows. E.g. active plus focus gives ":active:focus", and adding disabled
     * gives ":active:disabled". Returns null when no part applies.
     */
    @Nullable
    public String toSelectorString() {
        StringBuilder b = new StringBuilder();
        if (isSet(STATE_ACTIVE)) {
            b.append(":active");
        }

        if (isSet(DISABLED_BIT)) {
            b.append(":disabled");
        }
        if (isSet(FOCUS_BIT) && !isSet(DISABLED_BIT)) {
            b.append(":focus");
        }

        return b.length() == 0 ? null : b.toString();
    }

    /**
     * bit must be 0 to 3, or the array access throws.
     */
    public boolean isSet(int bit) {
        return states[bit] == 1;
    }

    void setState(int bit, boolean on) {
        states[bit] = on ? 1 : 0;
    }

    /**
     * Unknown names are ignored. A null name throws NullPointerException from the switch.
     */
    public void setStateByName(String state, boolean on) {
        switch (state) {
            case ":active":
                setState(ACTIVE_BIT, on);
                break;
            case ":focus":
                setState(FOCUS_BIT, on);
                break;
            case ":enabled":
                setState(ENABLED_BIT, on);
                break;
            case ":disabled":
                setState(DISABLED_BIT, on);
                break;
        }
    }

    /**
     * Changes a state and computes the attributes to apply: the ones styled
     * for the previous selector are reset to their resolved value (or "" when
     * there is none), then the styles of the new selector are applied.
     *
     * @param state    name of the state to change
     * @param on       it's active or not.
     * @param styles   styles by each selector
     * @param resolved already calculated resolved attributes
     * @return new attributes
     */
    public Map<String, Object> mergeStyles(String state, boolean on,
                                           Map<String, Map<String, Object>> styles,
                                           Map<String, Object> resolved) {
        // The selector must be read before the state changes, to find the styles being left.
        String oldSelector = toSelectorString();
        setStateByName(state, on);
        Map<String, Object> previouslyApplied = styles.get(toSelectorString());
        Map<String, Object> newlyApplied = styles.get(oldSelector);

        Map<String, Object> merged = new ArrayMap<>();
        if (newlyApplied != null) {
            merged.putAll(newlyApplied);
        }
        // Every key the old selector styled is reset to its resolved value, or "" when none is
        // resolved.
        for (String key : merged.keySet()) {
            merged.put(key, resolved.containsKey(key) ? resolved.get(key) : "");
        }
        // The new selector's styles overwrite those resets.
        if (previouslyApplied != null) {
            for (Map.Entry<String, Object> entry : previouslyApplied.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }

        return merged;
    }

}
