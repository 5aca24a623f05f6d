// Stand-in of the platform: a field of any value of a print row.
package kd.bos.print.core.data.field;

public class ObjectField {
    private final Object value;

    public ObjectField(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
