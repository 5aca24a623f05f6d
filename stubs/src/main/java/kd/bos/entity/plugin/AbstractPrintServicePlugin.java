// Stand-in of the platform: the base of a print plug-in that supplies custom data entities.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;

public abstract class AbstractPrintServicePlugin {

    /** Called for each custom data source of the print template; fills args.getDataEntities(). */
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs args) {
    }
}
