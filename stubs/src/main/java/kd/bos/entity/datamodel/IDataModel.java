// Stand-in of the platform: the data model of a form, its field values by name.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    void setValue(String name, Object value);

    Object getValue(String name);

    DynamicObjectType getDataEntityType();
}
