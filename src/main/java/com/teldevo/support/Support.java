/*
 * Static entry point that the host app uses to start the support library and reach its features,
 * with every call forwarded to SupportSdk. The static context field doubles as the "initialized"
 * flag. initialize sets it once from the Application and passes the credentials to
 * SupportSdk.init. requireInitialized guards most other calls by throwing while it is still null.
 * Properties wraps a JSONObject that setProperties hands to SupportSdk.trackEvent, and Message is
 * an immutable pair of timestamp and text. Listener registration and the message queries forward
 * straight to SupportSdk without the initialization check.
 */
package com.teldevo.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import altenor.obfuscated.core.SupportSdk;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods for displaying FAQs and conversations, reading information from the support service, and
 * recording data there.
 */
public class Support {

    /**
     * Application context saved by the first initialize call. Null means not yet initialized,
     * which is what requireInitialized tests, and no code here resets it.
     */
    private static Context context;

    /**
     * Listener for new messages.
     */
    public interface NewMessageListener {
        /**
         * Receives each new message together with the unread count supplied with it.
         */
        void onMessageReceived(Message message, int unreadMessageCount);
    }

    /**
     * Properties class helps bundle properties to be recorded by {@link Support#setProperties(Properties)}.
     */
    public static class Properties {

        /**
         * Backing JSON object. Each put replaces an earlier value under the same key, and
         * getObject returns this instance rather than its text.
         */
        private JSONObject data;

        public Properties() {
            data = new JSONObject();
        }

        /**
         * Private, yet still reachable from the enclosing Support class, whose setProperties
         * passes the object to SupportSdk.trackEvent.
         */
        private JSONObject getObject() {
            return data;
        }

        /**
         * Returns the number of properties.
         */
        public long length() {
            return data.length();
        }

        /**
         * Adds a float property, overwriting any property with the same key.
         *
         * @param key   key of the property
         * @param value float value of the property
         */
        public void put(String key, float value) {
            // The float is widened to double. JSONObject.put throws JSONException for NaN,
            // infinity or a null key, and the exception is printed and the property skipped, so
            // the caller never sees a failure.
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds an int property, overwriting any property with the same key.
         *
         * @param key   key of the property
         * @param value int value of the property
         */
        public void put(String key, int value) {
            // An int can't be rejected; only a null key makes put throw here, and that is printed
            // and ignored.
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds a String property, overwriting any property with the same key.
         *
         * @param key   key of the property
         * @param value String value of the property
         */
        public void put(String key, String value) {
            // A null value makes JSONObject.put remove any existing mapping for the key rather
            // than store null.
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the property at the given key.
         *
         * @param key key of the property to be removed
         */
        public void remove(String key) {
            // Removing a key that is not present does nothing.
            data.remove(key);
        }

        /**
         * Returns a JSON encoding of the properties contained in this object.
         */
        public String toJSON() {
            // Same text as toString; for example, after put("level", 3) this returns {"level":3}.
            return data.toString();
        }

        /**
         * Returns a string representation of the object.
         */
        @Override
        public String toString() {
            return data.toString();
        }

    }

    /**
     * Immutable value holding one message's timestamp and text. The constructor takes the
     * timestamp first, and it is kept as the given string without parsing.
     */
    public static class Message {

        private final String text;
        private final String timestamp;

        public Message(String timestamp, String text) {
            this.timestamp = timestamp;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getTimestamp() {
            return timestamp;
        }

    }

    /**
     * Never instantiated; all state and behavior are static.
     */
    private Support() {

    }

    /**
     * Shared guard for calls that need initialize to have run. functionName only shapes the
     * message, so "login" gives "login called before initialize".
     */
    private static void requireInitialized(String functionName) {
        if (context == null) {
            throw new IllegalStateException(functionName.trim() + " called before initialize");
        }
    }

    /**
     * Get the Android context on which the app is running.
     */
    public static Context getContext() {
        requireInitialized("getContext");
        return context;
    }

    /**
     * Returns the body text of the most recent message.
     */
    public static String getLastTextMessage() {
        return SupportSdk.getLastMessageText();
    }

    /**
     * Returns the number of unread messages.
     */
    public static int getUnreadMessageCount() {
        return SupportSdk.getUnreadMessageCount();
    }

    /**
     * Returns all of the unread messages.
     *
     * @return a list of objects containing the text and the timestamp of the
     *         message.
     */
    public static List<Message> getUnreadMessages() {
        return SupportSdk.getUnreadMessages();
    }

    /**
     * Returns the library version.
     */
    public static String getVersion() {
        // Fixed string built into the class; SupportSdk is not consulted.
        return "1.8.1";
    }

    /**
     * Initializes the library. Calls after the first one have no effect.
     *
     * @param application the Android application on which the app is running
     * @param token       the token of the app
     * @param secret      the secret of the app
     * @param appId       the app ID
     */
    public static void initialize(Application application, String token, String secret, String appId) {
        // Repeat calls are no-ops, so token, secret and appId from any later call are ignored.
        if (Support.context == null) {
            // The application context, not the Application passed in, is what getContext returns
            // and what requireInitialized checks. It is stored before SupportSdk.init runs.
            Support.context = application.getApplicationContext();
            SupportSdk.init(application, token, secret, appId);
        }
    }

    /**
     * Initializes the library, looking up the current application by reflection.
     *
     * @param token  the token of the app
     * @param secret the secret of the app
     * @param appId  the app ID
     */
    @Deprecated
    public static synchronized void initialize(String token, String secret, String appId) {
        // Finds the running Application through ActivityThread.currentApplication by reflection.
        // Any failure, including a null result that makes initialize throw while not yet
        // initialized, is printed and rethrown as a RuntimeException without the original cause.
        try {
            Application currentApplication = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            initialize(currentApplication, token, secret, appId);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Acme initialization failed.");
        }
    }

    /**
     * Identifies the user.
     *
     * @param userId user ID for this user
     * @param name   name for this user
     * @param email  email for this user
     */
    public static void login(String userId, String name, String email) {
        requireInitialized("login");
        SupportSdk.identify(userId, name, email);
    }

    /**
     * Registers the given {@link NewMessageListener}.
     */
    public static void registerNewMessageCallback(NewMessageListener listener) {
        SupportSdk.addNewMessageListener(listener);
    }

    /**
     * Records the given properties.
     *
     * @param eventProperties properties to record
     */
    public static void setProperties(Properties eventProperties) {
        requireInitialized("setProperties");
        // Passes the backing JSONObject itself, not its JSON text.
        SupportSdk.trackEvent(eventProperties.getObject());
    }

    /**
     * Use {@link Support#startFAQs(Activity)}.
     */
    @Deprecated
    public static void start(Activity currentActivity) {
        requireInitialized("start");
        // Same call as startFAQs(Activity): the help center opens with conversations allowed.
        SupportSdk.openHome(currentActivity, true);
    }

    /**
     * Opens the conversation screen.
     */
    public static void startConversation(Activity currentActivity) {
        requireInitialized("startConversation");
        SupportSdk.openSupport(currentActivity);
    }

    /**
     * Opens the help center screen which contains articles and FAQs.
     */
    public static void startFAQs(Activity currentActivity) {
        requireInitialized("startFAQs");
        SupportSdk.openHome(currentActivity, true);
    }

    /**
     * Opens the help center screen which contains articles and FAQs.
     *
     * @param enableConversation whether conversations can be started from the help center
     */
    public static void startFAQs(Activity currentActivity, boolean enableConversation) {
        requireInitialized("startFAQs");
        // With false, the help center opens without the option to start a conversation.
        SupportSdk.openHome(currentActivity, enableConversation);
    }

    /**
     * Removes the given {@link NewMessageListener}.
     */
    public static void unregisterNewMessageCallback(NewMessageListener listener) {
        // Pass the same listener instance that was given to registerNewMessageCallback.
        SupportSdk.removeNewMessageListener(listener);
    }

}
