/*
 * Shows short toasts built from a custom layout with an optional icon and a message, placed near
 * the bottom of the screen. Both public methods go through the same no-icon path.
 */
package com.jallatec.hmi.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatec.hmi.R;

public class ToastUtil {

    private static void showImageToast(Context context, int resId, boolean hasIcon, CharSequence text) {
        // The layout is inflated without a parent. The icon view is hidden with GONE when hasIcon
        // is false, so the resId of -1 passed by showToast is never displayed.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_image_layout, null);
        TextView tvMessage = layout.findViewById(R.id.tv_message);
        ImageView ivIcon = layout.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(resId);
        ivIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        tvMessage.setText(text);
        Toast toast = new Toast(context);
        // Offset 112 dp up from the bottom edge, converted to pixels for this screen.
        toast.setGravity(Gravity.BOTTOM, 0, AppUtil.dp2px(context, 112));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Looks the same as showToast, with no icon.
     */
    public static void showWarningToast(Context context, CharSequence message) {
        showToast(context, message);
    }

    public static void showToast(Context context, CharSequence message) {
        showImageToast(context, -1, false, message);
    }
}
