// Stand-in of the platform: the type of a data entity, its name and registered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public DynamicObjectType() {
        this(null);
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void registerProperty(String name, Class<?> type, Object defaultValue, boolean isDbIgnore) {
        defaults.put(name, defaultValue);
    }

    /** Registered properties with their default values. */
    public Map<String, Object> getDefaults() {
        return defaults;
    }
}
