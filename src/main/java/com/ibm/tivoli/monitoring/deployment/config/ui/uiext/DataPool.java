package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;

import java.util.HashMap;
import java.util.Map;

/**
 * The current value of every property and context variable, that conditions are tested on.
 */
public class DataPool {

    private static final Map<String, String> s_values = new HashMap<String, String>();

    public static void put(String key, String value) {
        s_values.put(key, value);
    }

    public static void clear() {
        s_values.clear();
    }

    /**
     * True when the pool value of the condition's property (absent = "") equals its value, and the
     * condition it depends on matches too.
     */
    public static boolean isConditionMatch(Condition cond, Condition[] all) {
        String value = s_values.get(cond.getProperty());
        String wanted = cond.getValue();
        return (value == null ? "" : value).equals(wanted == null ? "" : wanted)
                && isConditionMatch(cond.getDepends(), all);
    }

    /** True when no condition is named, none has this id, or that condition matches. */
    public static boolean isConditionMatch(String id, Condition[] all) {
        if (id != null && id.trim().length() > 0) {
            for (Condition cond : all) {
                if (id.equals(cond.getID())) {
                    return isConditionMatch(cond, all);
                }
            }
        }
        return true;
    }
}
