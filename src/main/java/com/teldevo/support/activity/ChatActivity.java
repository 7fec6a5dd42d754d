/*
 * Runs the conversation screen. It lists timeline events from the local EventStore, reflects the
 * conversation status in the input area, and sends text, images and solved/unsolved answers
 * through the bound Service. onStart binds the service and onStop unbinds it. onResume registers
 * the activity as an EventStore listener and reloads the timeline in the background, and onPause
 * removes it, so store callbacks arrive only while the screen is in front. Each sending action
 * first checks that the service is bound and connected, and otherwise shows a network warning
 * toast.
 */
package com.teldevo.support.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldevo.support.R;
import com.teldevo.support.service.Service;

import altenor.obfuscated.adapter.ChatAdapter;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.fragment.ErrorDialogFragment;
import altenor.obfuscated.fragment.ProgressDialogFragment;
import altenor.obfuscated.fragment.RetryAlertFragment;
import altenor.obfuscated.request.AttachmentUploadTask;
import altenor.obfuscated.util.KeyboardUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, EventStore.EventListener {

    private View inputContainer;
    private View closeRequestView;
    private ImageView pickPictureButton;
    private EditText inputField;
    private ImageView sendButton;
    private RecyclerView messageList;

    /**
     * Local event store. It supplies the timeline and latest status, and markRead is called on
     * it at lifecycle steps and after event changes.
     */
    private EventStore chatHelper;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It is null until the bind
     * completes, so callers check it before use.
     */
    private Service service;
    private ChatAdapter messageAdapter;
    /**
     * True once the input holds non-blank text. It drives the send button's enabled state and
     * whether the keyboard's send action sends.
     */
    private boolean hasDraftText = false;


    /**
     * Bound in onStart with BIND_AUTO_CREATE and unbound in onStop.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder bind) {
            // The binder is Service's LocalBinder, which gives direct access to the Service
            // object.
            service = ((Service.LocalBinder) bind).getService();
            // Reconnect when the service is not connected but the network is available
            if (!service.isConnected() && service.isNetworkAvailable()) {
                Service.reconnect(ChatActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

    };

    /**
     * "confirmed" hides both the input and the solved prompt, and the keyboard. "closed" swaps the
     * input for the solved prompt. Any other status shows the input. A null status makes the
     * string switch throw NullPointerException.
     */
    private void updateStatusView(String status) {
        switch (status) {
            case "confirmed":
                inputContainer.setVisibility(View.GONE);
                closeRequestView.setVisibility(View.GONE);
                KeyboardUtil.hideKeyboard(this);
                break;
            case "closed":
                inputContainer.setVisibility(View.GONE);
                closeRequestView.setVisibility(View.VISIBLE);
                break;
            default:
                inputContainer.setVisibility(View.VISIBLE);
                closeRequestView.setVisibility(View.GONE);
                break;
        }
    }

    private void initViews() {
        inputContainer = findViewById(R.id.dk__chat_input_container);
        closeRequestView = findViewById(R.id.dk__chat_close_request);
        pickPictureButton = (ImageView) findViewById(R.id.dk__chat_pick_picture);
        inputField = (EditText) findViewById(R.id.dk__chat_text_input);
        sendButton = (ImageView) findViewById(R.id.dk__chat_text_send_button);
        messageList = (RecyclerView) findViewById(R.id.dk__chat_recycler_view);

        pickPictureButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        closeRequestView.findViewById(R.id.dk__chat_confirm_solved_yes).setOnClickListener(this);
        closeRequestView.findViewById(R.id.dk__chat_confirm_solved_no).setOnClickListener(this);

        // Starts disabled because the field starts empty; the watcher below enables it.
        sendButton.setEnabled(false);
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignored
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables only on the change to non-blank text: typing "  " keeps send disabled,
                // while typing "a" enables it. Only an empty field resets the flag, so cutting the
                // text down to spaces keeps send enabled.
                if (!hasDraftText && s.length() > 0 && s.toString().trim().length() > 0) {
                    hasDraftText = true;
                    sendButton.setEnabled(true);
                } else if (s.length() == 0) {
                    hasDraftText = false;
                    sendButton.setEnabled(false);
                }
            }

        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Consumes the IME send action even when nothing is sent, so the keyboard doesn't
                // apply its default handling. Other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (hasDraftText) {
                        sendTextMessage();
                    }
                    result = true;
                }
                return result;
            }

        });

        // Touching the list drops focus and hides the keyboard. Returning false lets the
        // RecyclerView still scroll and handle the touch.
        messageList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChatActivity.this.inputField.clearFocus();
                KeyboardUtil.hideKeyboard(ChatActivity.this);
                return false;
            }

        });

        messageAdapter = new ChatAdapter(this, messageList);
        messageList.setAdapter(messageAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and in view.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        chatHelper = new EventStore(this);
    }

    private void openImagePicker() {
        // Without storage permission, asks for it with request code 102, and
        // onRequestPermissionsResult calls this method again on grant. Otherwise it requests an
        // image with code 101, which onActivityResult uploads. The resolveActivity check skips the
        // launch when no app can pick an image.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 102);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 101);
            }
        }
    }
    
    private void showNetworkWarning() {
        Toast.makeText(this, R.string.dk__network_unavailable_warning, Toast.LENGTH_SHORT).show();
    }

    public static void startChatActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already on the back stack and closes the
        // activities above it, instead of stacking a second chat screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public void retryMessage(long rowId) {
        if (service != null && service.isConnected()) {
            service.resendMessage(rowId);
        } else {
            showNetworkWarning();
        }
    }

    public void uploadImage(final Uri localFile) {
        if (service != null && service.isConnected()) {
            // Runs the upload on an AsyncTask with a progress dialog. The conversation id is read
            // from the service on the background thread. Any exception counts as failure, and
            // failure shows the error dialog.
            new AsyncTask<Void, Integer, Boolean>() {

                private final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);

                @Override
                protected void onPreExecute() {
                    progressDialog.show(ChatActivity.this.getSupportFragmentManager(), ChatActivity.class.getSimpleName());
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean result;

                    try {
                        result = new AttachmentUploadTask(ChatActivity.this, localFile, service.getConversationId()).upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    progressDialog.dismiss();
                    if (!result) {
                        ErrorDialogFragment
                            .newInstance(null)
                            .show(ChatActivity.this.getSupportFragmentManager(), ChatActivity.class.getSimpleName());
                    }
                }

            }.execute();
        } else {
            showNetworkWarning();
        }
    }

    @Override
    public void onEventAdded(final Event event) {
        // Posted with runOnUiThread because the adapter and views may only be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                messageAdapter.addItem(event);
                // A change_status event also updates the input area; for example, a "closed"
                // status replaces the input with the solved prompt.
                if (event.getType().equals("change_status")) {
                    updateStatusView(event.getStatus());
                }
                chatHelper.markRead();
            }

        });
    }

    @Override
    protected boolean isChatEnabled() {
        return false;
    }

    public void confirmSolved(boolean isSolved) {
        if (service != null && service.isConnected()) {
            // true answers the solved prompt through confirmSolved and false through rejectSolved.
            if (isSolved) {
                service.confirmSolved();
            } else {
                service.rejectSolved();
            }
        } else {
            showNetworkWarning();
        }
    }

    public void deleteMessage(long rowId) {
        if (service != null) {
            service.deleteMessage(rowId);
        } else {
            showNetworkWarning();
        }
    }

    @Override
    public void onEventUpdated(final Event event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                messageAdapter.updateItem(event);
                if (event.getType().equals("change_status")) {
                    updateStatusView(event.getStatus());
                }
                chatHelper.markRead();
            }

        });
    }

    @Override
    protected boolean isSubmitTicketEnabled() {
        return false;
    }

    @Override
    public void onEventRemoved(final Event event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                messageAdapter.removeItem(event);
            }

        });
    }

    public void sendTextMessage() {
        if (service != null && service.isConnected()) {
            // The text is trimmed and the field cleared before sending. Clearing fires the
            // watcher, which disables the send button again.
            String text = inputField.getText().toString().trim();
            inputField.setText("");

            service.sendTextMessage(text);
        } else {
            showNetworkWarning();
        }
    }

    @Override
    public void onCleared() {
        // empty
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the image picker from openImagePicker. A cancelled pick or a missing result
        // intent is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            uploadImage(data.getData());
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the screen's own buttons plus any other views whose click listener is this
        // activity, such as the send-failed icon.
        int id = view.getId();
        if (id == R.id.dk__chat_pick_picture) {
            openImagePicker();
            // The keyboard is hidden and focus dropped after the picker is launched.
            KeyboardUtil.hideKeyboard(this);
            inputField.clearFocus();
        } else if (id == R.id.dk__chat_text_send_button) {
            sendTextMessage();
        } else if (id == R.id.dk__chat_start_new_chat) {
            try {
                MetricStore.getInstance().record(new JSONObject().put("name", "user.clicded.start_new_chat_after_ticket_close"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TicketActivity.start(this);
        } else if (id == R.id.dk__chat_confirm_solved_yes) {
            try {
                MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.is_solved").put("clicked", "yes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            confirmSolved(true);
        } else if (id == R.id.dk__chat_confirm_solved_no) {
            try {
                MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.is_solved").put("clicked", "no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            confirmSolved(false);
            // After a "no" answer, focus returns to the input so the user can keep writing.
            inputField.requestFocus();
        } else if (id == R.id.dk__icon_send_failed) {

            // Retry is offered only while the latest status is "ongoing" or "waiting_for_user".
            // The clicked view's tag must hold a Long row id for the cast to work.
            String latestStatus = chatHelper.getLatestStatus();
            if ("ongoing".equals(latestStatus) || "waiting_for_user".equals(latestStatus)) {
                RetryAlertFragment.newInstance((Long) view.getTag()).show(getSupportFragmentManager(), "RetryAlertFragment");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dk__activity_chat);
        initToolbar();

        initViews();
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, mirroring the addListener in onResume.
        chatHelper.removeListener(this);
        chatHelper.markRead();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request from openImagePicker is handled. On grant the picker is
        // reopened; on denial, or on an empty result from a cancelled request, a toast is shown.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                Toast.makeText(this, R.string.dk__failed_to_open_album, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        chatHelper.addListener(this);

        // The timeline is read off the UI thread and passed to the adapter in onPostExecute,
        // replacing its items.
        new AsyncTask<Void, Integer, List<Event>>() {

            @Override
            protected List<Event> doInBackground(Void... voids) {
                return chatHelper.getTimeline();
            }

            @Override
            protected void onPostExecute(List<Event> events) {
                messageAdapter.setItems(events);
            }

        }.execute();

        // Runs at once on the UI thread from the store, without waiting for the timeline load
        // above.
        updateStatusView(chatHelper.getLatestStatus());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding completes asynchronously, so service stays null until onServiceConnected. Until
        // then, actions show the network warning.
        bindService(new Intent(this, Service.class), serviceConnection, Context.BIND_AUTO_CREATE);
        chatHelper.markRead();

        try {
            MetricStore.getInstance().record(new JSONObject().put("name", "user.viewed.chat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Undoes the bindService made in onStart.
        unbindService(serviceConnection);
        super.onStop();
    }

}
