/*
 * Keeps the chat of the ongoing ticket connected while the app runs, also without a chat screen,
 * so that agent messages arrive, count as unread and reach the new-message listeners. It owns the
 * ChatConnection, which runs on its own thread. Started with a ticket id it connects that ticket;
 * started without one (after a restart, or from ServiceStartReceiver) it reconnects the last
 * ticket if it is ongoing. ChatActivity binds it to send through it.
 */
package com.teldevo.support.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import altenor.obfuscated.cache.ChatConnection;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.crash.LoggingExceptionHandler;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.util.ClientInfo;

public class Service extends android.app.Service {
    private final IBinder binder = new LocalBinder();
    private ChatConnection connection;
    private Thread connectionThread;

    public class LocalBinder extends Binder {
        public Service getService() {
            return Service.this;
        }
    }

    public static void start(Context context) {
        context.startService(new Intent(context, Service.class));
    }

    public static void reconnect(Context context) {
        start(context);
    }

    public static void start(Context context, String ticketId) {
        context.startService(new Intent(context, Service.class).putExtra("ticket_id", ticketId));
    }

    public static void startTicketPolling(Context context, String ticketId) {
        start(context, ticketId);
    }

    public static void stopTicketPolling(Context context) {
        context.stopService(new Intent(context, Service.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new ChatConnection(getApplicationContext());
        connectionThread = new Thread(connection);
        connectionThread.setUncaughtExceptionHandler(new LoggingExceptionHandler());
        connectionThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ticketId = intent == null ? null : intent.getStringExtra("ticket_id");
        if (ticketId == null && CacheManager.getInstance().getBoolean("has_ongoing_ticket")) {
            ticketId = new EventStore(this).getLastTicketId();
        }
        // ChatConnection ignores the ticket it is already connected to.
        if (ticketId != null) {
            connection.connect(ticketId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        connection.disconnect();
        // An interrupt is the only way out of the connection's loop.
        connectionThread.interrupt();
        super.onDestroy();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public boolean isNetworkAvailable() {
        return ClientInfo.isNetworkAvailable(this);
    }

    public String getConversationId() {
        return connection.getTicketId();
    }

    public void sendTextMessage(String text) {
        connection.sendMessage(text);
    }

    public void resendMessage(long rowId) {
        connection.resendStored(rowId);
    }

    public void deleteMessage(long rowId) {
        connection.deleteStored(rowId);
    }

    public void confirmSolved() {
        connection.confirm();
    }

    public void rejectSolved() {
        connection.markWaiting();
    }
}
