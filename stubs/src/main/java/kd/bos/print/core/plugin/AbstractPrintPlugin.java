// Stand-in of the platform: the base of a print-engine plug-in.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public abstract class AbstractPrintPlugin {

    /** Called for each custom data source; fills evt.getCustomDataRows(). */
    public void loadCustomData(CustomDataLoadEvent evt) {
    }
}
