/*
 * Shows that a request is running: the given message, or a general one, with a spinner. The user
 * can't dismiss it; the caller does when the request ends.
 */
package altenor.obfuscated.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teldevo.support.R;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(message != null ? message : getString(R.string.dk__progress_message));
        return dialog;
    }
}
