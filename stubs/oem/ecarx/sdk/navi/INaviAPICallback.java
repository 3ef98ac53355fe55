/* Stand-in for the car's native navigation (oem.ecarx.sdk.navi), a service that can't run here:
   the answer to a navigation request. */
package oem.ecarx.sdk.navi;

import oem.ecarx.sdk.navi.model.base.NaviBaseModel;
import oem.ecarx.sdk.navi.model.base.NaviErrorModel;

public interface INaviAPICallback {
    void onSuccess(NaviBaseModel model);

    void onFail(NaviErrorModel model);
}
