// Stand-in of the platform: the edit control of a basedata field, with its F7 (select list) listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The filter preset on the control; the stand-in presets none. */
    public QFilter getQFilter() {
        return null;
    }

    /** Host entry: the user opens the F7 list; each listener may set the list's filters. */
    public ListShowParameter fireBeforeF7Select() {
        ListShowParameter parameter = new ListShowParameter();
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(new BeforeF7SelectEvent(parameter));
        }
        return parameter;
    }
}
