package com.ds.dingsheng.phone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Part of the phone stand-in: draws an activity's window, and a showing dialog over it, into a PNG. */
final class Screens {
    private Screens() {}

    static void capture(Activity activity, Dialog dialog, File png) throws IOException {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        draw(activity.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.EXACTLY, Gravity.TOP);
        if (dialog != null) {
            canvas.drawColor(0x66000000);
            draw(dialog.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.AT_MOST,
                    dialog.getWindow().getAttributes().gravity);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View v, Canvas canvas, DisplayMetrics dm, int mode, int gravity) {
        if (v.getWidth() == 0 || v.getHeight() == 0 || mode == View.MeasureSpec.AT_MOST) {
            v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? dm.heightPixels - v.getHeight()
                : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (dm.heightPixels - v.getHeight()) / 2;
        canvas.save();
        canvas.translate((dm.widthPixels - v.getWidth()) / 2f, top);
        v.draw(canvas);
        canvas.restore();
    }
}
