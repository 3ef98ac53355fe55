/*
 * Runs the phone projection screen. It chooses a pre-connect view from CarConfigManager's flags (a
 * BLE PIN code, a QR code or a wired prompt), then a connecting view, a failed view, or the
 * projection SurfaceView. The pre-connect, connecting and failed views are swapped inside
 * mRootLayout, while projection is shown by hiding mRootLayout and revealing mProjectionLayout.
 * HiCarService comes from the app at onCreate or later through onServiceConnected; its events
 * reach HiCarServiceListener, and each event switches the view or finishes the activity. The
 * surface callbacks hand the projection surface to CarConfigManager, and the overridden finish
 * releases the listener, advertising and SDK registration.
 */
package com.jallatec.hmi.view;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.R;
import com.jallatec.hmi.app.CarConfigManager;
import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.broadcast.BroadCastProxy;
import com.jallatec.hmi.listener.HiCarServiceConnection;
import com.jallatec.hmi.listener.ServiceListener;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.hmi.utils.QrCodeUtil;
import com.jallatec.hmi.utils.ReflectUtil;
import com.jallatec.hmi.utils.ToastUtil;
import com.jallatec.sdk.vehicle.VehicleAPI;
import com.google.zxing.WriterException;

import java.util.Timer;
import java.util.TimerTask;

public class HiCarMainActivity extends Activity implements HiCarServiceConnection {

    /**
     * Delay in milliseconds for the one-shot advertising retry: 120 * 1000 = 120000 ms, or two
     * minutes.
     */
    private static final int TIME_FOR_ADV_RETRY = 120 * 1000;
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
    /**
     * Read once when the activity is built. onStart uses it to switch Bluetooth on, and
     * startBleAdv uses it to check that Bluetooth is enabled.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Context mContext;
    private HiCarService mHiCarService;

    /**
     * initView inflates these once. Only the pre-connect layout that matches the config is
     * created: wireless with BLE gives the PIN layout, wireless without BLE gives the QR layout,
     * and wired only gives mWiredOnlyLayout. The other pre-connect fields stay null.
     */
    private LinearLayout mWirelessQrCodeLayout, mSDKInitFailedLayout;
    private ConstraintLayout mHiCarLoadingLayout, mWirelessPinCodeLayout, mWiredOnlyLayout, mConnectingLayout, mConnectFailedLayout;
    private TextView mConnectingTipsTextView;
    private RelativeLayout mRootLayout;
    private LinearLayout mProjectionLayout;
    private SurfaceView mProjectionSurfaceView;

    private Dialog mBluetoothOpeningDialog;

    private ImageView mQrCodeImageView;
    private Bitmap mQrCodeBitmap;
    /**
     * Each view shows one character of the six-character PIN. All six are null unless the PIN
     * layout was inflated.
     */
    private TextView mPinCodeTextView1, mPinCodeTextView2, mPinCodeTextView3, mPinCodeTextView4, mPinCodeTextView5, mPinCodeTextView6;

    /**
     * Set by onProjectStart and placed into the connecting tips text when mConnectingLayout is
     * shown.
     */
    private String mConnectedDeviceName;

    /**
     * Holds at most one pending advertising retry. startBleAdv replaces it, and onStop and
     * onProjectStart cancel it.
     */
    private Timer mAdvTimer;

    /**
     * True from onStart until onStop. startBleAdv refuses to advertise while it is false, and that
     * includes retries from the timer.
     */
    private boolean mIsFrontDisplay = false;
    /**
     * One params object with MATCH_PARENT in both directions, shared by every child added to
     * mRootLayout.
     */
    private final LinearLayout.LayoutParams mLayoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * initView attaches this callback after the first global layout of the SurfaceView.
     */
    private final ProjectionSurfaceHolderCallback mProjectionSurfaceHolderCallback = new ProjectionSurfaceHolderCallback();

    private final ServiceListener mServiceListener = new HiCarServiceListener();

    private final BroadcastReceiver mBluetoothReceiver = new BluetoothBroadcastReceiver();
    private BroadCastProxy broadCastProxy;

    // psd屏幕 判断界面是否在psd上面的
    private int psdDisplayId = 3;
    /**
     * The display this activity is on, as reported by ReflectUtil. It is compared with
     * psdDisplayId in refreshDisplayId and in onDestroy.
     */
    private int currentDisplayId;
    private VehicleAPI vehicleAPI;
    /**
     * Set only by the vehicle API ready callback. Until then refreshDisplayId does nothing, and
     * psdDisplayId keeps its initial value.
     */
    private boolean isVehicleReady = false;
    private int systemUiVisibility;
    private boolean isSystemUiSaved = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate()  hashcode==>" + this.hashCode() + ",savedInstanceState===>" + savedInstanceState);
        // BluetoothBroadcastReceiver uses this context to unregister itself.
        mContext = this;
        // The views must exist before the listener is registered, because listener callbacks
        // switch between them.
        initView();
        mHiCarService = HmiApp.getInstance().getHiCarService();
        // If the app already holds the service, the listener is attached now. Otherwise the app
        // binds, and onServiceConnected attaches it and decides the first view.
        if (mHiCarService != null) {
            mHiCarService.registerServiceListener(mServiceListener);
        } else {
            HmiApp.getInstance().bindServiceConnection(this);
        }
        // onStart and onStop use this proxy to broadcast whether the activity is in front.
        broadCastProxy = new BroadCastProxy(this);
        // Only flavorType 0 queries the vehicle display. Other flavors never set isVehicleReady,
        // so refreshDisplayId stays inert for them.
        if (BuildConfig.flavorType.intValue() == 0) {
            checkPSD();

        }

    }

    private void checkPSD() {
        // The current display is read right away. The other display id arrives only after the
        // asynchronous init below reports ready.
        currentDisplayId = ReflectUtil.getCurrentDisplayId(this);
        vehicleAPI = VehicleAPI.get(this);
        if (vehicleAPI != null) {
            // A callback with false changes nothing, and so does a null VehicleAPI, so no
            // full-screen handling happens in either case.
            vehicleAPI.init(this, (ready) -> {
                if (ready) {
                    isVehicleReady = true;
                    Log.d(TAG, "onAPIReady: ");
                    refreshDisplayId();
                }
            });
        }
    }

    /**
     * Called from the vehicle ready callback and from surfaceCreated. It re-reads both display ids
     * on each call, so the decision follows the latest values.
     */
    public void refreshDisplayId() {
        if (isVehicleReady && vehicleAPI != null) {
            currentDisplayId = ReflectUtil.getCurrentDisplayId(this);
            psdDisplayId = vehicleAPI.getCarInfo().getDisplay(4).getDisplayId();
            Log.d(TAG, "checkPSD: app display id==>" + currentDisplayId);
            Log.d(TAG, "checkPSD: psd display id ==>" + psdDisplayId);
            // 当前界面在psd屏幕上 隐藏状态栏
            if (psdDisplayId == currentDisplayId) {
                hideStatusNavigationBar();
                if (mHiCarService != null) {
                    mHiCarService.isCsdDisplayShow = false;
                    mHiCarService.sendDriveMode(mHiCarService.mIsDriving);
                }
            } else {
                if (mHiCarService != null) {
                    mHiCarService.isCsdDisplayShow = true;
                    mHiCarService.sendDriveMode(mHiCarService.mIsDriving);
                }
            }
            // runOnUiThread runs this at once when the caller is on the UI thread, as
            // surfaceCreated is, and posts it otherwise, as from the vehicle API callback.
            runOnUiThread(() -> {
                // 在psd屏幕上时空出一块区域
                View psdEmptyGap = findViewById(R.id.psd_empty_gap);
                psdEmptyGap.setVisibility(psdDisplayId == currentDisplayId ? View.VISIBLE : View.GONE);
            });

        }

    }

    // 全屏显示 隐藏状态栏
    private void hideStatusNavigationBar() {
        Log.d(TAG, "hideStatusNavigationBar()");
        // Keeps the decor flags as they were before the first fullscreen call, so onDestroy can
        // put them back.
        if (!isSystemUiSaved) {
            systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            isSystemUiSaved = true;
        }
        // FULLSCREEN hides the status bar, IMMERSIVE_STICKY lets it show only briefly after a
        // swipe, and the two LAYOUT flags lay the content out as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart()");
        // Set first, so that any startBleAdv call reached below is not rejected as not in front.
        mIsFrontDisplay = true;

        // When wireless is supported and Bluetooth is off, Bluetooth is switched on and a receiver
        // waits for STATE_ON. That receiver dismisses the dialog and starts advertising.
        if (CarConfigManager.getInstance().WIRELESS_SUPPORTED && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            // The blocking dialog appears only when no device is known to be connected, because a
            // connected session does not wait on Bluetooth.
            if (mHiCarService == null || !mHiCarService.isDeviceConnected()) {
                mBluetoothOpeningDialog.setCancelable(false);
                mBluetoothOpeningDialog.setCanceledOnTouchOutside(false);
                mBluetoothOpeningDialog.show();
            }
        }
        broadCastProxy.sendMainActivityStateByBroadCast(true);
        // A screen that finished above this one cleared the service's listener, so take it back.
        if (mHiCarService != null) {
            mHiCarService.registerServiceListener(mServiceListener);
        }
        // With the SDK ready, an unconnected state shows the pre-connect view. A connected state
        // shows the connecting view with any phoneName passed by startHiCarMainActivity and then
        // the projection. Both calls run at once on the UI thread, so projection ends on top.
        if (mHiCarService != null && mHiCarService.isHiCarSDKInitSuccess()) {
            if (!mHiCarService.isDeviceConnected()) {
                showPreConnectView();
            } else {
                String phoneName = getIntent().getStringExtra("phoneName");
                Log.e(TAG, "onStart: phoneName===>" + phoneName);
                if (!TextUtils.isEmpty(phoneName)) {
                    mServiceListener.onProjectStart(phoneName);
                }
                resumeProjection();
            }
        } else {
            Log.e(TAG, "onStart: when service is not ready or init not finished");
        }

    }


    /**
     * The single entry point used when the projection should be visible again. It only changes
     * which layout is visible.
     */
    private void resumeProjection() {
        showProjectionView();
    }

    // Locked with the retry timer's run, so a retry sees either the front flag cleared or its
    // advertising stopped here.
    @Override
    protected synchronized void onStop() {
        super.onStop();

        Log.d(TAG, "onStop()");
        // Any retry that runs after this point finds the flag cleared and returns without
        // advertising.
        mIsFrontDisplay = false;

        if (mHiCarService != null) {
            Log.d(TAG, " when onStop ,isAdvertising--->" + mHiCarService.isAdvertising());
            // The retry timer is cancelled only together with advertising. A timer left scheduled
            // would also stop at the front-flag check.
            if (mHiCarService.isAdvertising()) {
                if (mAdvTimer != null) {
                    mAdvTimer.cancel();
                }
                mHiCarService.stopAdv();
            }


        } else {
            Log.d(TAG, "when onStop, service is null");
        }
        broadCastProxy.sendMainActivityStateByBroadCast(false);

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Restores the saved decor flags only on the display where hideStatusNavigationBar changes
        // them.
        if (currentDisplayId == psdDisplayId) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        super.onDestroy();
    }

    /**
     * Every exit path goes through this override, including the cancel buttons and the disconnect,
     * deactivate and service-died callbacks. It releases the surface, the listener, advertising
     * and the SDK registration before closing.
     */
    @Override
    public void finish() {
        CarConfigManager.getInstance().getCarConfig().updateSurface(null);
        if (mHiCarService != null) {
            mHiCarService.unregisterServiceListener();
            if (mHiCarService.isAdvertising()) {
                mHiCarService.stopAdv();
            }
            mHiCarService.unRegisterSDK();

        }

        super.finish();
        Log.e(TAG, "finish()===>" + this.hashCode());
    }

    private void initView() {
        setContentView(R.layout.activity_hicar);
        mRootLayout = findViewById(R.id.ll_root);
        LayoutInflater layoutInflater = getLayoutInflater();

        // The loading layout is the first child of mRootLayout and stays until the first
        // switchRootLayout call replaces it.
        mHiCarLoadingLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.hicar_loading, null);
        mRootLayout.addView(mHiCarLoadingLayout, mLayoutParams);

        // Built here but shown only by onStart when Bluetooth has to be switched on.
        mBluetoothOpeningDialog = new Dialog(this, R.style.HiCarDialogStyle);
        mBluetoothOpeningDialog.setContentView(R.layout.bluetooth_open_layout);

        if (CarConfigManager.getInstance().WIRELESS_SUPPORTED) {
            Log.i(TAG, "isWirelessSupported=" + CarConfigManager.getInstance().WIRELESS_SUPPORTED);

            if (CarConfigManager.getInstance().BLE_SUPPORTED) {
                Log.i(TAG, "isBleSupported=" + CarConfigManager.getInstance().BLE_SUPPORTED);

                mWirelessPinCodeLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.pincode_layout, null);

                mPinCodeTextView1 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code1_tv);
                mPinCodeTextView2 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code2_tv);
                mPinCodeTextView3 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code3_tv);
                mPinCodeTextView4 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code4_tv);
                mPinCodeTextView5 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code5_tv);
                mPinCodeTextView6 = mWirelessPinCodeLayout.findViewById(R.id.hicar_code6_tv);

                // Without wired support, the first info text is replaced with a wireless-only
                // message.
                if (!CarConfigManager.getInstance().WIRED_SUPPORTED) {
                    TextView info1TextView = mWirelessPinCodeLayout.findViewById(R.id.info1);
                    info1TextView.setText(R.string.pincode_info1);
                }

                TextView cancelButton = mWirelessPinCodeLayout.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener((v) -> finish());


            } else {
                mWirelessQrCodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.qrcode_layout, null);
                mQrCodeImageView = mWirelessQrCodeLayout.findViewById(R.id.qrcode_image);
                TextView cancelButton = mWirelessQrCodeLayout.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener((v) -> finish());
            }
        } else if (CarConfigManager.getInstance().WIRED_SUPPORTED) {
            mWiredOnlyLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.connect_usb_layout, null);

            TextView cancelTextView = mWiredOnlyLayout.findViewById(R.id.cancel_button);
            cancelTextView.setOnClickListener((v) -> finish());
        }

        mConnectingLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.connecting_layout, null);
        ImageView connectingProgress = mConnectingLayout.findViewById(R.id.connecting_progress);
        // The cast requires the image in connecting_layout to be an AnimationDrawable. The
        // animation starts once, when the layout is inflated.
        AnimationDrawable anim = (AnimationDrawable) connectingProgress.getDrawable();
        anim.start();
        mConnectingTipsTextView = mConnectingLayout.findViewById(R.id.connecting_info);

        mConnectFailedLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.connect_fail_layout, null);
        TextView failedExitTextView = mConnectFailedLayout.findViewById(R.id.cancel_button);
        failedExitTextView.setOnClickListener((v) -> finish());

        // These two views come from the main layout rather than being inflated, so
        // showProjectionView only toggles their visibility.
        mProjectionLayout = findViewById(R.id.projection);
        mProjectionSurfaceView = findViewById(R.id.sv_hisight_projection);

        // The listener removes itself on the first layout pass, so the surface callback is added
        // exactly once.
        mProjectionSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mProjectionSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "onGlobalLayout: ");
                mProjectionSurfaceView.getHolder().addCallback(mProjectionSurfaceHolderCallback);
            }
        });

        mSDKInitFailedLayout = (LinearLayout) layoutInflater.inflate(R.layout.connect_init_fail_layout, null);
        TextView failedInitExitTextView = mSDKInitFailedLayout.findViewById(R.id.cancel_button);
        failedInitExitTextView.setOnClickListener((v) -> finish());
        TextView failedInitRetryTextView = mSDKInitFailedLayout.findViewById(R.id.retry_button);
        // Asks the service to initialize the SDK again, then recreates the activity so the views
        // and listener are set up again from onCreate.
        failedInitRetryTextView.setOnClickListener((v) -> {
            mHiCarService.reInitHiCarSDK();
            recreate();
        });
    }

    private void switchRootLayout(View view) {
        // Posted to the UI thread so that callers on other threads, such as the service listener,
        // can use it.
        runOnUiThread(() -> {
            // Removing the old child keeps a single view in mRootLayout, and mProjectionLayout is
            // hidden at the same time.
            if (mRootLayout.getChildCount() > 0) {
                mRootLayout.removeAllViews();
            }
            mRootLayout.addView(view, mLayoutParams);
            mRootLayout.setVisibility(View.VISIBLE);
            mProjectionLayout.setVisibility(View.GONE);

            if (view == mConnectingLayout) {
                // For example, a device named "Phone" shows "正在连接 Phone...".
                mConnectingTipsTextView.setText(String.format("正在连接 %s...", mConnectedDeviceName));
            }
            Log.e(TAG, "switchRootLayout: mProjectionLayout visible is ===>" + (mProjectionLayout.getVisibility() == View.VISIBLE));
            Log.e(TAG, "switchRootLayout: mRootLayout visible is ===>" + (mRootLayout.getVisibility() == View.VISIBLE));

        });
    }

    private void showConnectingView() {
        Log.i(TAG, "will be connecting and start projection====>showConnectingView");
        switchRootLayout(mConnectingLayout);
    }

    private void showWirelessPinCodeView() {
        Log.i(TAG, "showWirelessPinCodeView()");
        switchRootLayout(mWirelessPinCodeLayout);
    }

    private void showWirelessQrCodeView() {
        Log.i(TAG, "showWirelessQrCodeView()");
        switchRootLayout(mWirelessQrCodeLayout);
        // The QR string comes from the service. When it is null, the QR layout is shown with no
        // image set.
        String qrCode = mHiCarService.getQrString();
        if (qrCode == null) {
            Log.e(TAG, "Qr dode is null");
            return;
        }
        setQrCode(qrCode);
    }

    /**
     * The checks run in order: already advertising, then Bluetooth off, then not in front. Each
     * one returns without scheduling a retry.
     */
    private void startBleAdv() {
        if (mHiCarService.isAdvertising()) {
            Log.e(TAG, "startBleAd has been done ,rejected  startBleAdv");
            return;
        }


        Log.d(TAG, "startBleAdv()");
        if (!mBluetoothAdapter.isEnabled()) {
            Log.i(TAG, "Bluetooth is not opened, can not start adv");
            return;
        }

        if (!mIsFrontDisplay) {
            Log.i(TAG, "Activity did not display front, no need to start adv");
            return;
        }
        if (mHiCarService != null) {
            mHiCarService.startAdv();
        }

        // Cancelling the old timer first leaves only one retry pending.
        if (mAdvTimer != null) {
            mAdvTimer.cancel();
            mAdvTimer.purge();
            mAdvTimer = null;
        }
        mAdvTimer = new Timer();
        // When the timer fires, on the timer's thread and under the activity lock shared with
        // onStop, it clears the advertising flag and calls startBleAdv again. Advertising
        // therefore restarts every 120 s while the activity is in front and Bluetooth is on.
        mAdvTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (HiCarMainActivity.this) {
                    mHiCarService.setAdvertising(false);
                    startBleAdv();
                }
            }
        }, TIME_FOR_ADV_RETRY);
    }

    /**
     * Only a string of exactly six characters is shown. For example, "482913" puts "4" in the
     * first view and "3" in the last. Any other length is logged and ignored.
     */
    private void setPinCode(final String pinCode) {
        Log.i(TAG, "setPinCode() pinCode:" + pinCode);
        if (pinCode != null && pinCode.length() == 6) {
            runOnUiThread(() -> {
                // The null checks cover configurations where the PIN layout was never inflated.
                if (mPinCodeTextView1 != null) {
                    mPinCodeTextView1.setText(String.valueOf(pinCode.charAt(0)));
                }
                if (mPinCodeTextView2 != null) {
                    mPinCodeTextView2.setText(String.valueOf(pinCode.charAt(1)));
                }
                if (mPinCodeTextView3 != null) {
                    mPinCodeTextView3.setText(String.valueOf(pinCode.charAt(2)));
                }
                if (mPinCodeTextView4 != null) {
                    mPinCodeTextView4.setText(String.valueOf(pinCode.charAt(3)));
                }
                if (mPinCodeTextView5 != null) {
                    mPinCodeTextView5.setText(String.valueOf(pinCode.charAt(4)));
                }
                if (mPinCodeTextView6 != null) {
                    mPinCodeTextView6.setText(String.valueOf(pinCode.charAt(5)));
                }
            });
        } else {
            Log.e(TAG, "invalid pin code!");
        }
    }

    private void setQrCode(final String qrCode) {
        Log.i(TAG, "setQrCode() qrCode:" + qrCode);
        if (qrCode == null || qrCode.isEmpty()) {
            Log.e(TAG, "invalid qr code!");
            return;
        }
        try {
            // The bitmap is sized from the image view's current width and height. It is generated
            // on the calling thread and set on the UI thread.
            mQrCodeBitmap = QrCodeUtil.createQrCode(this, qrCode, mQrCodeImageView.getWidth(), mQrCodeImageView.getHeight());
            runOnUiThread(() -> mQrCodeImageView.setImageBitmap(mQrCodeBitmap));
        } catch (WriterException writerException) {
            Log.e(TAG, "generate qr code exception");
        }
    }

    private void showWiredOnlyView() {
        Log.i(TAG, "showWiredOnlyView()");
        switchRootLayout(mWiredOnlyLayout);
    }

    /**
     * The BLE path does not switch views here. The PIN view appears when the service reports
     * onSendAdvDone, so if startBleAdv returns early the current view stays.
     */
    private void showPreConnectView() {
        Log.i(TAG, "showPreConnectView()");

        CarConfigManager configManager = CarConfigManager.getInstance();
        if (configManager.WIRELESS_SUPPORTED) {
            if (configManager.BLE_SUPPORTED) {
                startBleAdv();
            } else {
                showWirelessQrCodeView();
            }
        } else if (configManager.WIRED_SUPPORTED) {
            showWiredOnlyView();
        }
    }

    /**
     * mRootLayout keeps its child, so a later switchRootLayout can show it again.
     */
    private void showProjectionView() {
        Log.i(TAG, "showProjectionView()");
        runOnUiThread(() -> {
            mRootLayout.setVisibility(View.GONE);
            mProjectionLayout.setVisibility(View.VISIBLE);
            Log.e(TAG, "switchRootLayout: mProjectionLayout visible is ===>" + (mProjectionLayout.getVisibility() == View.VISIBLE));
            Log.e(TAG, "switchRootLayout: mRootLayout visible is ===>" + (mRootLayout.getVisibility() == View.VISIBLE));
        });
    }

    private void showConnectFailedView() {
        Log.i(TAG, "showConnectFailedView()");
        switchRootLayout(mConnectFailedLayout);
    }

    private void showSDKInitFailedView() {
        Log.i(TAG, "showInitFailedView()");
        switchRootLayout(mSDKInitFailedLayout);
    }

    /**
     * Reached when the service was not available in onCreate. If the SDK is not yet initialized,
     * the listener's onSDKInitSuccess or onSDKInitFail decides what happens next.
     */
    @Override
    public void onServiceConnected(HiCarService hiCarService) {
        Log.i(TAG, "onServiceConnected");
        mHiCarService = hiCarService;
        mHiCarService.registerServiceListener(mServiceListener);

        if (!mHiCarService.isHiCarSDKInitSuccess()) {
            mHiCarService.initHiCarSDK();
            Log.e(TAG, "onServiceConnected: to init sdk");
        } else if (!mHiCarService.isDeviceConnected()) {
            showPreConnectView();
            Log.e(TAG, "when onServiceConnected :showPreConnectView ");
        } else if (mHiCarService.isDeviceConnected()) {
            resumeProjection();
        }
    }

    @Override
    public void onServiceDisconnect() {
        Log.i(TAG, "onServiceDisconnected");
        HiCarMainActivity.this.finish();
    }

    /**
     * Links the lifecycle of the projection surface to the car config and to the pause state of
     * the service.
     */
    private class ProjectionSurfaceHolderCallback implements SurfaceHolder.Callback {
        private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated()");
            if (BuildConfig.flavorType.intValue() == 0) {
                refreshDisplayId();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged() width:" + width + ", height:" + height);

            // Only a valid surface is handed on. An invalid one leaves the previous car config
            // untouched.
            if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
                Log.e(TAG, "surface holder or surface is null or invalid");
                return;
            }
            if (mHiCarService != null) {
                // This step is skipped while the service is unbound, so a surface that appears
                // early is never handed to the car config.
                CarConfigManager.getInstance().updateCarConfig(holder.getSurface(), width, height);
            } else {
                Log.e(TAG, "surfaceChanged: when service is not ready");
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed()");
            if (mHiCarService == null) {
                Log.i(TAG, "surfaceDestroyed: mHiCarService is null");
                return;
            }
            // Only a connected session is paused. The car config surface is cleared only when
            // pauseProjection returns true.
            if (mHiCarService.isDeviceConnected()) {
                mHiCarService.setSurfaceViewReadyState(false);
                if (mHiCarService.pauseProjection()) {
                    CarConfigManager.getInstance().getCarConfig().updateSurface(null);
                }
            }
        }
    }

    /**
     * Turns service events into view changes. Disconnect, deactivation and service death all end
     * in finish, and every other event switches the view.
     */
    private class HiCarServiceListener implements ServiceListener {
        private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

        @Override
        public void onSDKLoading() {
            Log.i(TAG, "onSDKLoading()");
        }

        @Override
        public void onSDKInitSuccess() {
            Log.i(TAG, "onSDKInitSuccess()");
            showPreConnectView();
        }

        @Override
        public void onSDKInitFail() {
            Log.i(TAG, "onSDKInitFail()");
            showSDKInitFailedView();
        }

        @Override
        public void onPreConnect() {
            showPreConnectView();
        }

        /**
         * The PIN view is shown only after the service reports that advertising has been sent.
         */
        @Override
        public void onSendAdvDone() {
            Log.i(TAG, "onStartAdv: ");
            showWirelessPinCodeView();
        }

        @Override
        public void onPinCodeRefresh(String pinCode) {
            Log.i(TAG, "onPinCodeRefresh()");
            setPinCode(pinCode);
        }

        @Override
        public void onConnectFail() {
            Log.i(TAG, "onConnectFail()");
            showConnectFailedView();
        }

        @Override
        public void onProjectStart(String phoneName) {
            Log.i(TAG, "onProjectStart()");
            // Cancels the retry so advertising is not restarted while a phone is connecting.
            if (mAdvTimer != null) {
                mAdvTimer.cancel();
            }
            mConnectedDeviceName = phoneName;
            showConnectingView();
        }

        @Override
        public void onProjectPlaying() {
            Log.e(TAG, "onProjectPlaying:");
            resumeProjection();
            // The toast is posted to the UI thread because this callback's thread is not tied to
            // the UI.
            runOnUiThread(() -> ToastUtil.showWarningToast(HiCarMainActivity.this, getString(R.string.hicar_waring_tips)));
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected()");
            HiCarMainActivity.this.finish();
        }

        @Override
        public void onProjectFail() {
            Log.i(TAG, "onProjectFail()");
            showConnectFailedView();
        }

        @Override
        public void onProjectPause() {
            Log.i(TAG, "onProjectPause()");
            // Moves the whole task to the back without finishing, so the service and listener stay
            // attached.
            HiCarMainActivity.this.moveTaskToBack(true);
        }

        @Override
        public void onHeadUnitDeactivate() {
            Log.i(TAG, "onHeadUnitNotInUse()");
            HiCarMainActivity.this.finish();
        }

        @Override
        public void onSDKServiceDied() {
            Log.i(TAG, "onServiceDied()");
            HiCarMainActivity.this.finish();
        }

        @Override
        public void onResumeProjection() {
            resumeProjection();
        }

        @Override
        public void startHiCarMainActivity(String phoneName) {

            // Starts this activity class in a new task on the display the current instance uses. A
            // non-empty phoneName is passed as an extra, which onStart reads to show the
            // connecting view.
            Intent intent = new Intent(HiCarMainActivity.this, HiCarMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (phoneName != null && !phoneName.isEmpty()) {
                intent.putExtra("phoneName", phoneName);
                Log.e(TAG, "startHiCarMainActivity: phoneName==>" + phoneName);
            }
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(ReflectUtil.getCurrentDisplayId(HiCarMainActivity.this));
            Bundle bundle = options.toBundle();
            Log.d(TAG, "start activity option is: " + bundle.toString());
            startActivity(intent, bundle);
            Log.e(TAG, "startHiCarMainActivity success");
        }
    }

    /**
     * Registered in onStart only when Bluetooth is being switched on, and unregistered on the
     * first STATE_ON.
     */
    private class BluetoothBroadcastReceiver extends BroadcastReceiver {
        private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to 0, which is not STATE_ON, so the event is ignored
                // and the receiver stays registered.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.i(TAG, "BluetoothState: " + bluetoothState);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    Log.i(TAG, "Bluetooth has opened");
                    mContext.unregisterReceiver(mBluetoothReceiver);

                    if (mBluetoothOpeningDialog != null) {
                        mBluetoothOpeningDialog.dismiss();
                    }

                    // Advertising starts only when the SDK is ready and no device is connected.
                    // startBleAdv then applies its own checks.
                    if (CarConfigManager.getInstance().WIRELESS_SUPPORTED && mHiCarService != null && mHiCarService.isHiCarSDKInitSuccess() && !mHiCarService.isDeviceConnected()) {
                        startBleAdv();
                    }
                }
            }
        }
    }
}
