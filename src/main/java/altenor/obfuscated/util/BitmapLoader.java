/*
 * Loads a content Uri as a downsampled bitmap on a new thread and passes it to the callback on
 * that same thread. The stream is opened and decoded twice: first for bounds only, then with a
 * sample size. That size shrinks the larger side to about one thumbnail width. The thumbnail width
 * is a third of the screen width after a 44 dp margin, computed once and kept in the static
 * thumbSize.
 */
package altenor.obfuscated.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Zero means not yet computed; the first load sets it from the screen metrics, and all later
     * loads share it.
     */
    public static int thumbSize = 0;

    private static int dpToPx(int dp, float density) {
        // Rounds to the nearest pixel; for example, 44 dp at density 3 gives 132.5, truncated to
        // 132.
        return (int) (dp * density + 0.5);
    }

    public static void loadBitmap(final Context context, final Uri uri, final BitmapCallback callback) {
        Log.e("TAG", "uri:" + uri.toString());
        new Thread() {
            @Override
            public void run() {
                super.run();

                Bitmap bitmap = null;
                InputStream input = null;

                BitmapFactory.Options options = new BitmapFactory.Options();//创建bitmap的属性设置类
                options.inJustDecodeBounds = true;//当属性设置为true时，表示只做解码的判断，不生成bitmap，注意必须加上这句话
                try {
                    input = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(input, null, options);//只做解码的判断
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // context must be an Activity here, because computeThumbSize casts it.
                if (thumbSize == 0) {
                    computeThumbSize(context);
                }
                int width = options.outWidth;//图片的实际宽
                int height = options.outHeight;//图片的实际高
                // Uses integer division. For a 4000x3000 image and thumbSize 316, this gives
                // max(12, 9) = 12.
                int sampleSize = Math.max(width / thumbSize, height / thumbSize); //缩放的倍数，按大的缩放
                options.inJustDecodeBounds = false;//这是必须的，否则bitmap为null
                options.inSampleSize = sampleSize;//根据宽高的最大比例进行缩放
                bitmap = null;
                try {
                    input = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(input, null, options);//真正生成bitmap
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback runs on the loader thread, not the main thread; with a null
                // callback the bitmap is simply dropped.
                if (callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
        }.start();
    }

    private static void computeThumbSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, 1080 px wide at density 3 gives (1080 - 132) / 3 = 316.
        thumbSize = (dm.widthPixels - dpToPx(44, dm.density)) / 3;
    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
}
