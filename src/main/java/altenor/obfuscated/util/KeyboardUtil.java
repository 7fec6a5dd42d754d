/*
 * Hides the soft keyboard, either for whatever view has the focus in an activity or for one input.
 */
package altenor.obfuscated.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hide(activity, focus);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        hide(context, editText);
    }

    private static void hide(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
