// Stand-in of the platform: the data model of a filter form, its fields read from forms/<formId>.fields.
package kd.bos.mvc.report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A line of the field list is {@code name kind entity}: kind {@code many} (several basedata objects),
 * {@code one} (one basedata object) or {@code plain} (a value, no entity).
 */
class ReportDataModel implements IDataModel {
    /** A field of the form. */
    record Field(String kind, String entity) {
    }

    /** The fields in the order of the list. */
    final Map<String, Field> fields = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final DynamicObjectType type;
    private final AbstractReportFormPlugin plugin;

    ReportDataModel(String formId, AbstractReportFormPlugin plugin) {
        this.type = new DynamicObjectType(formId);
        this.plugin = plugin;
        InputStream in = ReportDataModel.class.getResourceAsStream("/forms/" + formId + ".fields");
        if (in == null) {
            throw new IllegalArgumentException("No field list for form " + formId);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] parts = line.trim().split("\\s+");
                if (!parts[0].isEmpty()) {
                    fields.put(parts[0], new Field(parts[1], parts.length > 2 ? parts[2] : null));
                    values.put(parts[0], "many".equals(parts[1]) ? new DynamicObjectCollection() : null);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A many-field takes an id, an array or collection of ids, or null; a one-field an id or null;
     * a plain field any value. Tells the plug-in with the old and the new value.
     */
    @Override
    public void setValue(String name, Object value) {
        Field field = fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException("No field " + name + " on form " + type.getName());
        }
        Object newValue = value;
        if ("many".equals(field.kind())) {
            newValue = rows(field.entity(), value);
        } else if ("one".equals(field.kind()) && value != null) {
            newValue = load(field.entity(), value);
        }
        Object oldValue = values.put(name, newValue);
        plugin.propertyChanged(new PropertyChangedArgs(name, new ChangeData[]{new ChangeData(oldValue, newValue)}));
    }

    /** A many-field gives its rows (never null), a one-field its object, a plain field its value. */
    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** One row per id found: {@code fbasedataid} the object, {@code fbasedataid_id} its id. */
    private static DynamicObjectCollection rows(String entity, Object ids) {
        Collection<?> idList = ids == null ? List.of()
                : ids instanceof Object[] ? Arrays.asList((Object[]) ids)
                : ids instanceof Collection ? (Collection<?>) ids : List.of(ids);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object id : idList) {
            DynamicObject object = load(entity, id);
            if (object != null) {
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid", object);
                row.set("fbasedataid_id", object.getPkValue());
                rows.add(row);
            }
        }
        return rows;
    }

    private static DynamicObject load(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, EntityMetadataCache.getDataEntityType(entity));
    }
}
