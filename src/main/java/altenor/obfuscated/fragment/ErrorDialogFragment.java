/*
 * Tells the user that an upload or a ticket failed: the given message, or a general one, and OK.
 */
package altenor.obfuscated.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.teldevo.support.R;

public class ErrorDialogFragment extends DialogFragment {
    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(message != null ? message : getString(R.string.dk__error_message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
