/*
 * Base activity for the support screens. It builds a toolbar and an action-bar menu with two
 * items, a chat item carrying an unread-message badge and a submit item, and each subclass shows
 * or hides them by answering the two abstract switches. Menu taps go through onOptionsItemSelected
 * to the overridable hooks onChatClicked and onSubmitTicket. Between onStart and onStop a listener
 * on the SDK refreshes the badge on the UI thread when messages arrive. Between onResume and
 * onPause a crash handler is the process-wide default uncaught exception handler, and it receives
 * the previous default as its predecessor, which is put back on pause.
 */
package com.teldevo.support.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.Support;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.core.SupportSdk;
import altenor.obfuscated.crash.ActivityExceptionHandler;
import altenor.obfuscated.db.MetricStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Last count read from the SDK; only updateUnreadCount writes it.
     */
    protected int unreadCount = 0;
    /**
     * Badge inside the chat item's action view; it stays null when chat is disabled, which makes
     * updateUnreadCount do nothing.
     */
    protected TextView unreadCountView;
    protected MenuItem chatMenuItem;
    protected MenuItem submitTicketMenuItem;
    /**
     * Icon in the submit item's action view, set only when submitting is enabled; subclasses swap
     * its drawable to show whether submitting is allowed.
     */
    protected ImageView commitIcon;
    /**
     * Handler that was the process default when the activity last resumed; onPause puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.dk__home_actionbar_menu, menu);
        chatMenuItem = menu.findItem(R.id.dk__action_home_chat);
        if (isChatEnabled()) {
            unreadCountView = (TextView) chatMenuItem.getActionView().findViewById(R.id.dk__chat_unread_count);
            // Tapping an action view does not go through the normal item selection, so the
            // listener forwards to performIdentifierAction, which ends up in
            // onOptionsItemSelected.
            chatMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.performIdentifierAction(chatMenuItem.getItemId(), 0);
                }
            });
            updateUnreadCount();
        } else {
            // Hidden rather than removed, so chatMenuItem is still non-null afterwards.
            chatMenuItem.setVisible(false);
        }

        submitTicketMenuItem = menu.findItem(R.id.dk__action_submit_ticket);
        // The action view starts disabled, and a subclass enables it once its input is valid, as
        // TicketActivity does in updateSubmitState.
        if (isSubmitTicketEnabled()) {
            commitIcon = (ImageView) submitTicketMenuItem.getActionView().findViewById(R.id.dk__commit_icon);
            updateUnreadCount();
            submitTicketMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.performIdentifierAction(submitTicketMenuItem.getItemId(), 1);
                }
            });

            // Disable the menu item at the beginning.
            submitTicketMenuItem.getActionView().setEnabled(false);
        } else {
            submitTicketMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.dk__action_home_chat) {
            onChatClicked();
        } else if (id == R.id.dk__action_submit_ticket) {
            onSubmitTicket();
        } else {
            // Other items fall through to the framework, whose result decides whether the
            // selection counts as handled.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Does nothing here; a screen that enables the submit item overrides it.
     */
    protected void onSubmitTicket() {
    }

    protected void onChatClicked() {
        startChat();
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.dk__home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Below API 21 a custom back drawable is set as the up indicator.
        if (Build.VERSION.SDK_INT < 21) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dk__icon_back_button);
        }
    }

    /**
     * Once the cache flag says the user has tickets, chat opens directly; otherwise a click metric
     * is recorded and the ticket form opens instead.
     */
    public void startChat() {
        if (CacheManager.getInstance().getBoolean("has_tickets")) {
            ChatActivity.startChatActivity(this);
        } else {
            try {
                MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.top_chat"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TicketActivity.start(this);
        }
    }

    /**
     * The count passed in is ignored: updateUnreadCount reads it again from the SDK, and it runs
     * on the UI thread because it changes a view.
     */
    private Support.NewMessageListener messageListener = new Support.NewMessageListener() {
        @Override
        public void onMessageReceived(Support.Message message, int unreadCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUnreadCount();
                }
            });
        }
    };
    /**
     * Built with this activity; onResume installs it as the default handler and onPause removes
     * it.
     */
    private ActivityExceptionHandler crashHandler = new ActivityExceptionHandler(this);

    protected abstract boolean isChatEnabled();

    protected abstract boolean isSubmitTicketEnabled();

    /**
     * Example: a count of 3 shows "3", a count of 12 shows "9+", and 0 hides the badge with
     * INVISIBLE, so the badge keeps its space in the layout.
     */
    protected void updateUnreadCount() {
        if (unreadCountView != null) {
            unreadCount = SupportSdk.getUnreadMessageCount();
            if (unreadCount == 0) {
                unreadCountView.setVisibility(View.INVISIBLE);
            } else {
                unreadCountView.setText(unreadCount > 9 ? "9+" : "" + unreadCount);
                unreadCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is active only while the activity is started, and the immediate refresh
        // covers messages that arrived while it was stopped.
        SupportSdk.addNewMessageListener(messageListener);
        updateUnreadCount();
    }

    @Override
    protected void onStop() {
        SupportSdk.removeNewMessageListener(messageListener);
        super.onStop();
    }

    @Override
    protected void onPause() {
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current default is captured and chained into the crash handler, which then serves
        // every thread in the process until onPause.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler.setPreviousHandler(defaultExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
