package com.jallatec.hmi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatec.hmi.view.HiCarMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Starts the app as Android would: the Application from the manifest starts and binds HiCarService,
 * then the launcher activity opens. Prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println(describe(launch()));
    }

    public static HiCarMainActivity launch() {
        HiCarMainActivity activity = Robolectric.buildActivity(HiCarMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The layout in front, named by the activity field that holds it, and the texts it shows.
     */
    public static String describe(HiCarMainActivity activity) throws IllegalAccessException {
        ViewGroup root = activity.findViewById(R.id.ll_root);
        View front = root.getVisibility() == View.VISIBLE && root.getChildCount() > 0
                ? root.getChildAt(0) : activity.findViewById(R.id.projection);
        String name = "projection";
        for (Field field : HiCarMainActivity.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(activity) == front && front != activity.findViewById(R.id.projection)) {
                name = field.getName();
            }
        }
        StringBuilder screen = new StringBuilder("screen: " + name);
        appendTexts(front, screen);
        return screen.toString();
    }

    /** The six digits the PIN screen shows. */
    public static String pin(HiCarMainActivity activity) {
        StringBuilder pin = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            int id = activity.getResources().getIdentifier("hicar_code" + i + "_tv", "id", activity.getPackageName());
            pin.append(((TextView) activity.findViewById(id)).getText());
        }
        return pin.toString();
    }

    private static void appendTexts(View view, StringBuilder screen) {
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            screen.append("\n  ").append(id).append(": ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
