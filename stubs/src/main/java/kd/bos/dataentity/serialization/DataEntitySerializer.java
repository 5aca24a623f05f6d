// Stand-in of the platform: a data entity from JSON text.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntitySerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A JSON object to a DynamicObject of that type: nested objects become DynamicObjects, arrays
     * DynamicObjectCollections (each typed by its property name), whole numbers Long, others
     * BigDecimal.
     */
    public static Object deSerializerFromString(String json, DynamicObjectType type) {
        try {
            return toObject(MAPPER.readTree(json), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static DynamicObject toObject(JsonNode node, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            object.set(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return object;
    }

    private static Object toValue(String name, JsonNode node) {
        if (node.isObject()) {
            return toObject(node, new DynamicObjectType(name));
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonNode element : node) {
                rows.add(toObject(element, new DynamicObjectType(name)));
            }
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() ? null : node.asText();
    }
}
