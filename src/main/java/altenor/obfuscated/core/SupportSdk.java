/*
 * The library's core behind com.teldevo.support.Support. init creates what the rest reads through
 * getInstance() (the cache, the web API client, the task dispatcher, the image loader, the metric
 * store), starts the queue that syncs the device and user with the server, listens to the event
 * store for new agent messages, uploads the metrics of earlier runs, registers the receiver that
 * restarts the chat service when the network comes back, and syncs once. The other
 * calls open the screens and answer the unread-message queries.
 */
package altenor.obfuscated.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.teldevo.support.Support;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.TicketActivity;

import altenor.obfuscated.cache.DispatchTask;
import altenor.obfuscated.cache.MessageDispatcher;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.receiver.ServiceStartReceiver;
import altenor.obfuscated.request.MetricsUploadTask;
import altenor.obfuscated.util.ImageDownloader;
import altenor.obfuscated.webapi.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SupportSdk {
    private static Context context;
    private static MessageDispatcher dispatcher;
    /**
     * The user of the last identify call in this run. Its sync may still be queued, so properties
     * go with it rather than with the stored user.
     */
    private static UserProfile user;
    /**
     * Called from the socket thread while activities add and remove listeners on the UI thread.
     */
    private static final List<Support.NewMessageListener> newMessageListeners = new CopyOnWriteArrayList<>();

    public static void init(Application application, String token, String secret, String appId) {
        context = application.getApplicationContext();
        // The cache comes first: ApiClient reads it when it starts.
        CacheManager.init(context);
        ApiClient.init(context, token, secret, appId);
        // DispatchTask's queue loop holds one thread of the pool for good.
        ExecutorService executor = Executors.newCachedThreadPool();
        DispatchTask.init(context, executor);
        ImageDownloader.init();
        MetricStore.init(context);
        // The first home screen of each run syncs before it shows the FAQ.
        CacheManager.getInstance().putBoolean("start_with_reloading", true);

        dispatcher = new MessageDispatcher(context);
        executor.execute(dispatcher);
        new EventStore(context).addListener(new EventStore.EventListener() {
            @Override
            public void onEventAdded(Event event) {
                if (event.getOrigin() == Event.Origin.REMOTE && event.isDisplayable()) {
                    Support.Message message = new Support.Message(event.getTimestamp(), event.getText());
                    int unreadCount = getUnreadMessageCount();
                    for (Support.NewMessageListener listener : newMessageListeners) {
                        listener.onMessageReceived(message, unreadCount);
                    }
                }
            }

            @Override
            public void onEventUpdated(Event event) {
            }

            @Override
            public void onEventRemoved(Event event) {
            }

            @Override
            public void onCleared() {
            }
        });
        executor.execute(new MetricsUploadTask());
        // Android 7.0 and later deliver the connectivity broadcast only to receivers registered
        // at run time: the chat service restarts when the network comes back.
        context.registerReceiver(new ServiceStartReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without a profile the sync runs only when it is due or a ticket is ongoing; it then
        // reconnects that ticket's chat.
        dispatcher.schedule(null, 0);
    }

    public static void identify(String userId, String name, String email) {
        user = new UserProfile(userId, name, email, null);
        dispatcher.schedule(user, 0);
    }

    /**
     * The sync clears a user id, name or email that the profile leaves out, so the user goes with
     * the properties.
     */
    public static void trackEvent(JSONObject properties) {
        CacheManager cm = CacheManager.getInstance();
        UserProfile known = user != null ? user
                : new UserProfile(cm.getString("user_id"), cm.getString("name"), cm.getString("email"), null);
        dispatcher.schedule(new UserProfile(known.getUserId(), known.getName(), known.getEmail(), properties), 0);
    }

    public static void openHome(Activity activity, boolean enableConversation) {
        CacheManager.getInstance().putBoolean("enable_conversation", enableConversation);
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    public static void openSupport(Activity activity) {
        if (CacheManager.getInstance().getBoolean("has_tickets")) {
            ChatActivity.startChatActivity(activity);
        } else {
            TicketActivity.start(activity);
        }
    }

    /**
     * The number of unread agent messages and images.
     */
    public static int getUnreadMessageCount() {
        return new EventStore(context).getUnreadEvents().size();
    }

    public static List<Support.Message> getUnreadMessages() {
        List<Support.Message> messages = new ArrayList<>();
        for (Event event : new EventStore(context).getUnreadEvents()) {
            messages.add(new Support.Message(event.getTimestamp(), event.getText()));
        }
        return messages;
    }

    /**
     * The text of the newest message from an agent, or null.
     */
    public static String getLastMessageText() {
        String text = null;
        for (Event event : new EventStore(context).getTimeline()) {
            if (event.getOrigin() == Event.Origin.REMOTE && "message".equals(event.getType())) {
                text = event.getText();
            }
        }
        return text;
    }

    public static void addNewMessageListener(Support.NewMessageListener listener) {
        newMessageListeners.add(listener);
    }

    public static void removeNewMessageListener(Support.NewMessageListener listener) {
        newMessageListeners.remove(listener);
    }
}
