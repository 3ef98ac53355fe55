/*
 * Drives HiCarService from VIRTUAL_ACTIVITY_VIEW_STATE broadcasts that carry an int "state",
 * standing in for SDK and projection events. It acts only when the receiving Context is the
 * HiCarService itself; most states then become calls on the service's mListener, while states 10,
 * 12, 13 and 16 call service methods directly. Unknown states are ignored.
 */
package com.jallatec.hmi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jallatec.hmi.listener.ServiceListener;
import com.jallatec.hmi.service.HiCarService;

public class LocalVirtualActivityStateReceiver extends BroadcastReceiver {
    private static final String TAG = "HiCarApp: LocalVirtualActivityStateReceiver";
    public static final String SIMULATION_BROADCAST_VIRTUAL_ACTIVITY_VIEW_STATE  = "VIRTUAL_ACTIVITY_VIEW_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(null == action) return;


        HiCarService hiCarService= null;
        // Registered from any other context, hiCarService stays null and the matching action is
        // dropped below.
        if (context instanceof HiCarService){
            hiCarService = (HiCarService)context;
        }

        // A missing extra defaults to 0, which is handled as SDK-init success.
        int state = intent.getIntExtra("state",0);

        Log.d(TAG, "state: " + state);

        if(SIMULATION_BROADCAST_VIRTUAL_ACTIVITY_VIEW_STATE.equals(action) ){

            if (hiCarService == null) return;
            // Read once per broadcast; each case null-checks it because the service may not have
            // set a listener.
            ServiceListener listener =  hiCarService.mListener;


            switch (state) {

                // 0 and -1 report SDK init success and failure, 99 a disconnect, and 1 to 9
                // loading, advertising, projection and failure events in turn.
                case 0:
                    if (null != listener) {
                        listener.onSDKInitSuccess();
                    }
                    break;
                case -1:
                    if(null != listener){
                        listener.onSDKInitFail();
                    }
                    break;
                case 99:
                    if(null != listener){
                        listener.onDisconnected();
                    }
                    break;
                case 1:
                    if(null != listener){
                        listener.onSDKLoading();
                    }
                    break;

                case 2:
                    if(null != listener){
                        listener.onSendAdvDone();
                    }
                    break;

                case 3:
                    if(null != listener){
                        // Passes a fixed test label as the projection-start text.
                        listener.onProjectStart("正在投屏测试");
                    }
                    break;

                case 4:
                    if(null != listener){
                        listener.onProjectPlaying();
                    }
                    break;

                case 5:
                    if(null != listener){
                        listener.onProjectPause();
                    }
                    break;

                case 6:
                    if(null != listener){
                        listener.onConnectFail();
                    }
                    break;

                case 7:
                    if(null != listener){
                        listener.onProjectFail();
                    }
                    break;
                case 8:
                    if(null != listener){
                        listener.onHeadUnitDeactivate();
                    }
                    break;

                case 9:
                    if(null != listener){
                        listener.onSDKServiceDied();
                    }
                    break;
                // States 10, 12, 13 and 16 bypass the listener, so they still act when no listener
                // is set; 14 and 15 fall to default.
                case 10:
                    hiCarService.startHiCarMainActivity();
                    break;

                case 11:
                    if(null != listener){
                        listener.onResumeProjection();
                    }

                    break;
                case 12:
                    hiCarService.pauseProjection();
                    break;

	            case 13:
		            hiCarService.startProjection();
		            break;

                case 16:
                    hiCarService.startReconnectIfNeed();
                    break;

                default:
                    break;
            }

        }
    }

}
