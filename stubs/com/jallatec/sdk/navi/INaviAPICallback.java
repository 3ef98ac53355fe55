/* Stand-in for the car's native navigation (com.jallatec.sdk.navi), a service that can't run here:
   the answer to a navigation request. */
package com.jallatec.sdk.navi;

import com.jallatec.sdk.navi.model.base.NaviBaseModel;
import com.jallatec.sdk.navi.model.base.NaviErrorModel;

public interface INaviAPICallback {
    void onSuccess(NaviBaseModel model);

    void onFail(NaviErrorModel model);
}
