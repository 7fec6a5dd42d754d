/*
 * Asks what to do with a message that failed to send: send it again, delete it, or leave it.
 */
package altenor.obfuscated.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

/**
 * Every button reports back to the host activity, so this dialog only works when shown from a
 * ChatActivity.
 */
public class RetryAlertFragment extends DialogFragment {
    /**
     * rowId is the events-table row of the failed message; it goes into the arguments bundle so it
     * survives the fragment being recreated.
     */
    public static RetryAlertFragment newInstance(long rowId) {
        RetryAlertFragment fragment = new RetryAlertFragment();
        Bundle args = new Bundle();
        args.putLong("row_id", rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // It is read back on each dialog creation, and it is final so that both click listeners
        // can capture it.
        final long rowId = getArguments().getLong("row_id");
        // Resend and delete both cast the host to ChatActivity and pass it the row id; cancel only
        // dismisses.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dk__retry_message)
                .setPositiveButton(R.string.dk__retry_resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChatActivity) getActivity()).retryMessage(rowId);
                    }
                })
                .setNegativeButton(R.string.dk__retry_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChatActivity) getActivity()).deleteMessage(rowId);
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .create();
    }
}
