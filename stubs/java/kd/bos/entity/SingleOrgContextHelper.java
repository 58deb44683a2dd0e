/*
 * Stand-in for the host platform's single-organisation mode: the mode is the host setting
 * "singleorg" (off unless set), and in it the main organisation fields are hidden.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.host.HostSetup;

public class SingleOrgContextHelper {

    public static boolean isFieldNeedHide(IDataEntityProperty prop) {
        return Boolean.parseBoolean(HostSetup.property("singleorg", "false")) && prop instanceof MainOrgProp;
    }
}
