// Stand-in of the platform: one row of the print engine, its fields by name.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;

public class DataRowSet extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
