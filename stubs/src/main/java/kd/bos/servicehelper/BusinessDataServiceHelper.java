// Stand-in of the platform: loads one data entity by id, its references as nested objects (one level).
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.Store;

public class BusinessDataServiceHelper {
    /**
     * This stub reads the store on every call and keeps no cache, unlike the platform, which
     * serves the entity from its cache when it holds it there.
     */
    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return load(pk, type.getName(), true);
    }

    private static DynamicObject load(Object pk, String table, boolean nested) {
        Map<String, String> refs = QueryServiceHelper.refs(table);
        try (Connection conn = Store.connection();
             PreparedStatement ps = Store.prepare(conn, "SELECT * FROM " + table + " WHERE id = ?", Collections.singletonList(pk));
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            DynamicObject obj = new DynamicObject(new DynamicObjectType(table));
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String col = md.getColumnLabel(i);
                Object value = rs.getObject(i);
                obj.set(col, nested && value != null && refs.containsKey(col) ? load(value, refs.get(col), false) : value);
            }
            return obj;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
