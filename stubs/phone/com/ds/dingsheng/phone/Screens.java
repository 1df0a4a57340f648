package com.ds.dingsheng.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** Part of the phone stand-in: draws the windows on screen (an activity's, dialogs and popups over it) into a PNG. */
final class Screens {
    private Screens() {}

    /** The screen's pixels, drawn anew for each frame. */
    private static Bitmap bmp;

    static void capture(List<View> windows, File png) throws IOException {
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame(windows).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws one frame of the screen, as a phone does all the time (view animations move on as they are drawn). */
    static Bitmap frame(List<View> windows) {
        DisplayMetrics dm = windows.get(0).getResources().getDisplayMetrics();
        if (bmp == null) bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View w : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int[] at = origin(w);
            // the frame's time, which view animations read (a phone's ViewRootImpl sets it for each frame it draws)
            ReflectionHelpers.setField(ReflectionHelpers.getField(w, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }

    /** Where a window's top left corner is on the screen: placed by its gravity and offset, as a phone places it. */
    static int[] origin(View window) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        int g = Gravity.getAbsoluteGravity(lp.gravity, window.getLayoutDirection());
        return new int[]{place(g & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT, dm.widthPixels - window.getWidth(), lp.x),
                place(g & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM, dm.heightPixels - window.getHeight(), lp.y)};
    }

    private static int place(int gravity, int start, int end, int free, int offset) {
        return gravity == start ? offset : gravity == end ? free - offset : free / 2 + offset;
    }
}
