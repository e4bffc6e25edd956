/*
 * Shows Android toasts from any thread; the shorter overloads default to a long duration and the
 * "bottom" position, and only "top" (40 offset) or "center" change the gravity.
 */
package fr.dalrolix.lec.capacitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

public class Toast {
    private static final int GRAVITY_CENTER = Gravity.CENTER;
    private static final int GRAVITY_TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    public static void show(Context context, String text) {
        Toast.show(context, text, android.widget.Toast.LENGTH_LONG);
    }

    public static void show(Context context, String text, int duration) {
        Toast.show(context, text, duration, "bottom");
    }

    public static void show(Context context, String text, int duration, String position) {
        // Posting to the main looper lets callers on background threads show toasts, since the
        // toast is created and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            android.widget.Toast t = android.widget.Toast.makeText(context, text, duration);

            if ("top".equals(position)) {
                t.setGravity(GRAVITY_TOP, 0, 40);
            } else if ("center".equals(position)) {
                t.setGravity(GRAVITY_CENTER, 0, 0);
            }
            t.show();
        });
    }
}
