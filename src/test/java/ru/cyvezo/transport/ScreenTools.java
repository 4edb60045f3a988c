package ru.cyvezo.transport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Screenshot + view-tree dump for Robolectric (needs @GraphicsMode(NATIVE)). */
public final class ScreenTools {
    private ScreenTools() {}

    public static File screenshot(Activity a, String name) throws IOException {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("app.outDir", "target"), name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    public static String tree(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String ind, StringBuilder sb) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = " #0x" + Integer.toHexString(v.getId()); }
        }
        String txt = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        sb.append(ind).append(v.getClass().getSimpleName()).append(id).append(txt)
          .append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ", sb);
        }
    }
}
