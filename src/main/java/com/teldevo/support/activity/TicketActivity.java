/*
 * Ticket form. The user enters a problem, a name and an email and may attach images, then submits
 * through the menu item inherited from BaseActivity; only the problem and the name are required.
 * The submit item's action view is enabled only while both are non-blank, which updateSubmitState
 * checks on each edit and on start. Submitting runs a background task that creates the ticket from
 * the trimmed fields and the attachment URIs. On success cache flags are set and the chat screen
 * replaces this one; otherwise an error dialog is shown. A name and email saved in the cache fill
 * empty fields on start and stand in for blank values at submit time.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.teldevo.support.R;

import altenor.obfuscated.adapter.TicketImageAdapter;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.fragment.ErrorDialogFragment;
import altenor.obfuscated.fragment.ProgressDialogFragment;
import altenor.obfuscated.input.SearchKeyListener;
import altenor.obfuscated.request.TicketCreateTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity {

    /**
     * Request codes that tell image-picker results and permission results apart in the callbacks
     * below; other codes are ignored here.
     */
    private static final int REQUEST_PICK_IMAGE = 101;
    private static final int REQUEST_READ_EXTERNAL_PERMISSION = 102;
    private EditText problemInput;
    private EditText emailInput;
    private EditText nameInput;
    private RecyclerView attachmentList;
    private TicketImageAdapter attachmentAdapter;
    /**
     * Read from the cache in onStart; used when the matching field is blank at submit time.
     */
    private String savedEmail;
    private String savedName;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TicketActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_ticket);
        initToolbar();
        initViews();
    }

    private void initViews() {
        problemInput = (EditText) findViewById(R.id.dk__ticket_problem_input);
        emailInput = (EditText) findViewById(R.id.dk__ticket_email_input);
        nameInput = (EditText) findViewById(R.id.dk__ticket_name_input);
        attachmentList = (RecyclerView) findViewById(R.id.dk__ticket_recycler_view);

        problemInput.setOnKeyListener(new SearchKeyListener(this));
        emailInput.setOnKeyListener(new SearchKeyListener(this));
        nameInput.setOnKeyListener(new SearchKeyListener(this));

        // Only the problem and name fields are watched, since the email does not affect whether
        // submitting is allowed.
        problemInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        attachmentAdapter = new TicketImageAdapter(this);
        attachmentList.setAdapter(attachmentAdapter);
        // Attachments are shown three per row.
        attachmentList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void updateSubmitState() {
        // The submit menu item exists only after the options menu is created.
        if (submitTicketMenuItem == null || commitIcon == null) {
            return;
        }
        // Both values are trimmed, so text made only of spaces counts as empty and keeps
        // submitting disabled.
        String problem = problemInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(problem) && !TextUtils.isEmpty(name)) {
            commitIcon.setImageResource(R.drawable.dk__btn_commit_enabled);
            submitTicketMenuItem.getActionView().setEnabled(true);
        } else {
            commitIcon.setImageResource(R.drawable.dk__btn_commit_disabled);
            submitTicketMenuItem.getActionView().setEnabled(false);
        }
    }

    @Override
    protected boolean isChatEnabled() {
        return false;
    }

    @Override
    protected boolean isSubmitTicketEnabled() {
        return true;
    }

    @Override
    protected void onSubmitTicket() {
        // The fields are read and trimmed on the UI thread and passed in the order name, email,
        // problem; the background code relies on that order when it indexes params.
        new AsyncTask<String, Void, Boolean>() {
            final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The metric is recorded on the background thread before the submit call.
                    MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.start_new_chat_after_form_completion"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: if the name field is blank and the cache holds a saved name, the saved
                // name is submitted; if the field and the cache are both blank, the cached value
                // is sent as it is.
                String name = params[0].length() > 0 ? params[0] : savedName;
                String email = params[1].length() > 0 ? params[1] : savedEmail;
                String problem = params[2];
                TicketCreateTask ticketTask = new TicketCreateTask(getApplicationContext(), name, email, problem, attachmentAdapter.getUris());
                Boolean succeeded = false;
                // An exception from submit leaves succeeded false, so the error dialog appears.
                try {
                    succeeded = ticketTask.submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return succeeded;
            }

            @Override
            protected void onPreExecute() {
                // Shown before the work starts and dismissed in onPostExecute for both outcomes.
                progressDialog.show(getSupportFragmentManager(), TicketActivity.class.getSimpleName());
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                progressDialog.dismiss();
                if (succeeded) {
                    // With has_tickets set, startChat goes straight to chat from now on instead of
                    // opening this form.
                    CacheManager.getInstance().putBoolean("has_tickets", true);
                    CacheManager.getInstance().putBoolean("has_ongoing_ticket", true);
                    ChatActivity.startChatActivity(TicketActivity.this);
                    // Finishing removes the form, so going back from chat does not return to it.
                    finish();
                } else {
                    ErrorDialogFragment.newInstance(null).show(getSupportFragmentManager(), TicketActivity.class.getSimpleName());
                }
            }
        }.execute(nameInput.getText().toString().trim(), emailInput.getText().toString().trim(), problemInput.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image's URI is added only for an OK result; a cancelled pick changes
                // nothing.
                Uri image = data.getData();
                attachmentAdapter.addImage(image);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_EXTERNAL_PERMISSION) {
            // An empty result array is treated as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attachmentAdapter.pickImage();
            } else {
                Toast.makeText(this, R.string.dk__failed_to_open_album, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CacheManager cacheManager = CacheManager.getInstance();
        savedName = cacheManager.getString("name");
        // Only empty fields are filled in, so text already in a field survives a restart.
        if (TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(savedName)) {
            nameInput.setText(savedName);
        }
        savedEmail = cacheManager.getString("email");
        if (TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(savedEmail)) {
            emailInput.setText(savedEmail);
        }

        try {
            MetricStore.getInstance().record(new JSONObject().put("name", "user.viewed.ticket_form"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs last so that the submit state matches the filled-in name. Before the menu exists,
        // the guard in updateSubmitState makes this call do nothing.
        updateSubmitState();
    }
}
