/*
 * Supplies the brand icon as JPEG bytes, decoding the brand_icon mipmap on each call through the
 * Context stored by init, which must run first.
 */
package com.jallatec.hmi.handler.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jallatec.hmi.R;
import com.jallatec.hmi.ext.IHandler;

import java.io.ByteArrayOutputStream;

public class BrandHandler implements IHandler {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public byte[] getIconByte() {
        Log.i(TAG, "getBrandIconBytes");
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.brand_icon);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the least lossy JPEG; JPEG keeps no alpha channel, so transparent
        // pixels do not survive the encoding.
        icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
