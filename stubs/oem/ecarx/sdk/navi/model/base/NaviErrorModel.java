/* Stand-in for the car's native navigation (oem.ecarx.sdk.navi), a service that can't run here:
   a failed navigation request. */
package oem.ecarx.sdk.navi.model.base;

public class NaviErrorModel extends NaviBaseModel {

    public NaviErrorModel(int protocolID) {
        super(protocolID);
    }
}
