/*
 * Hides the soft keyboard when the search key reaches an EditText and marks that key handled;
 * other keys or views return false so normal handling goes on.
 */
package altenor.obfuscated.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import altenor.obfuscated.util.KeyboardUtil;

public class SearchKeyListener implements View.OnKeyListener {
    private Context context;

    public SearchKeyListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        // The key action isn't checked, so both the down and the up event of the search key are
        // consumed.
        if (view instanceof EditText && keyCode == KeyEvent.KEYCODE_SEARCH) {
            KeyboardUtil.hideKeyboard(context, (EditText) view);
            eventConsumed = true;
        }

        return eventConsumed;
    }
}
