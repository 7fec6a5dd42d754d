/*
 * Keeps one websocket chat session for one ticket at a time. connect() queues a ticket id, and
 * runLoop, running as a TaskQueue, takes each id. For each id it asks the server for an endpoint,
 * opens the socket, and on connect records the id, sends a hello and imports the ticket's events
 * over HTTP. Incoming events are written to the EventStore. Outgoing messages and status changes
 * are stored first and sent carrying the store's id. ticketId and socket are shared between the
 * loop thread and the socket callbacks under lock, and onDisconnected clears them.
 */
package altenor.obfuscated.cache;

import android.content.Context;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.webapi.ApiClient;
import altenor.obfuscated.request.TicketFetchTask;
import altenor.obfuscated.util.ClientInfo;
import altenor.obfuscated.util.DebugLog;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatConnection extends TaskQueue<String> {
    /**
     * Guards ticketId and socket, which the loop thread and the listener callbacks both change.
     */
    private final Object lock = new Object();
    private final EventStore store;
    private final Context appContext;
    private WebSocket socket;
    private String ticketId;

    public ChatConnection(Context context) {
        super(context);
        this.appContext = context;
        this.store = new EventStore(context);
    }

    private void handleEvent(JSONObject event) throws JSONException {
        // "hello" is ignored, and types not listed fall out of the switch without being stored.
        String type = event.getString("type");
        switch (type) {
            case "hello": {
                break;
            }
            case "message": {
                // The second addEvent argument is 1 when the event has reply_to and 2 otherwise;
                // events created here for sending use 0.
                store.addEvent(event, event.has("reply_to") ? 1 : 2);
                break;
            }
            case "attachment": {
                store.addEvent(event, 2);
                break;
            }
            case "change_status": {
                store.addEvent(event, event.has("reply_to") ? 1 : 2);
                // A "confirmed" status closes the socket. onDisconnected then clears ticketId and
                // socket, so a later connect() opens a new session.
                if (event.getString("status").equals("confirmed")) {
                    socket.disconnect();
                }
            }
        }
    }

    private void sendStatus(String status) {
        try {
            JSONObject message = new JSONObject()
                    .put("type", "change_status")
                    .put("ticket_id", ticketId)
                    .put("status", status)
                    .put("timestamp", ClientInfo.getNowSeconds());
            // The id returned by addEvent is put into the message before sending, so the sent JSON
            // and the stored event share one id.
            message.put("id", store.addEvent(message, 0));
            // Without a socket the stored status is not sent; the next session's discardStale
            // drops it.
            synchronized (lock) {
                if (socket != null) {
                    socket.sendText(message.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runLoop() {
        while (true) {
            try {
                // This blocks until some scheduled id's delay has passed.
                String nextTicketId = take();
                if (nextTicketId == null) {
                    DebugLog.logDebug("ticket_id is null, ignore");
                    continue;
                }
                synchronized (lock) {
                    // The same id as the live session needs no new connection.
                    if (nextTicketId.equals(ticketId)) {
                        DebugLog.logDebug("already connected, ignore ticketId: " + nextTicketId);
                        continue;
                    }
                    // A different session is still open, so it is closed and the new id is
                    // re-queued one second later. This gives onDisconnected time to clear socket
                    // before the retry.
                    if (socket != null) {
                        DebugLog.logDebug("new ticket: " + nextTicketId + " comming, this should never happen!!!");
                        socket.disconnect();
                        // Re-queuing the id this way keeps the loop from blocking on the close.
                        schedule(nextTicketId, 1000L);
                        continue;
                    } else {
                        DebugLog.logDebug("connect to " + nextTicketId);
                    }
                }
                try {
                    // The endpoint comes from POST /api/chats. A null result re-queues the id
                    // after 60000 ms, so a failing server is asked about once a minute.
                    JSONObject response = ApiClient.getInstance().post("/api/chats", null);
                    if (response == null) {
                        DebugLog.logDebug("get ws endpoint failed, will retry in 60 seconds.");
                        schedule(nextTicketId, 60000L);
                        continue;
                    }
                    // discardStale runs before every new session is opened.
                    store.discardStale();
                    // Uses a 10000 ms connect timeout and a ping every 10 * 60 * 1000 = 600000 ms,
                    // that is, ten minutes.
                    socket = new WebSocketFactory()
                            .setConnectionTimeout(10000)
                            .createSocket(response.getString("endpoint"), 10000)
                            .setPingInterval(10L * 60 * 1000);
                    socket.addListener(new WebSocketAdapter() {
                        @Override
                        public void onMessageError(WebSocket ws, WebSocketException cause, List<WebSocketFrame> frames) {
                            DebugLog.logDebug("websocket exception: " + cause);
                        }

                        @Override
                        public void onSendingFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
                            DebugLog.logDebug("outgoing message: " + frame.getPayloadText());
                            super.onSendingFrame(ws, frame);
                        }

                        @Override
                        public void onDisconnected(WebSocket ws, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                            DebugLog.logDebug("websocket disconnected");
                            synchronized (lock) {
                                ticketId = null;
                                socket = null;
                            }
                        }

                        @Override
                        public void onTextMessage(WebSocket ws, String text) throws JSONException {
                            DebugLog.logDebug("incoming message: " + text);
                            handleEvent(new JSONObject(text));
                        }

                        @Override
                        public void onConnected(WebSocket ws, Map<String, List<String>> headers) throws JSONException {
                            synchronized (lock) {
                                // ticketId is set only after the handshake. While a connection is
                                // pending, getTicketId() returns null, and the duplicate check
                                // above does not match the pending id.
                                ticketId = nextTicketId;
                            }
                            ws.sendText(new JSONObject().put("id", 0).put("type", "hello").toString());
                            // The fetch runs on the callback thread, and a null result is skipped.
                            TicketFetchTask fetch = new TicketFetchTask(nextTicketId);
                            JSONObject data = fetch.fetch();
                            if (data != null) {
                                store.importEvents(data);
                            }
                        }

                        @Override
                        public void onFrameSent(WebSocket ws, WebSocketFrame frame) throws Exception {
                            super.onFrameSent(ws, frame);
                        }
                    });
                    // Exceptions thrown while connecting land in the catch below.
                    socket.connect();
                } catch (JSONException | IOException | WebSocketException e) {
                    e.printStackTrace();
                    // After a failure the socket is closed if open and cleared, so the next queued
                    // id starts fresh. The failed id is not re-queued.
                    if (socket != null && socket.isOpen()) {
                        socket.disconnect();
                    }
                    socket = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt is the only way out of the loop.
                break;
            }
        }
    }

    public void resendStored(final long eventId) {
        // Looks up the stored event through takeEvent and sends its text again through
        // sendMessage, which stores it under a new id.
        sendMessage(this.store.takeEvent(eventId).getText());
    }

    public void connect(String ticketId) {
        schedule(ticketId, 0L);
    }

    public String getTicketId() {
        return ticketId;
    }

    public void deleteStored(final long eventId) {
        // The event returned by takeEvent is discarded.
        store.takeEvent(eventId);
    }

    public void sendMessage(String text) {
        try {
            JSONObject message = new JSONObject()
                    .put("type", "message")
                    .put("ticket_id", ticketId)
                    .put("text", text)
                    .put("timestamp", ClientInfo.getNowSeconds());
            // The message is stored before sending, and its id is added to the JSON.
            long eventId = store.addEvent(message, 0);
            message.put("id", eventId);
            synchronized (lock) {
                if (socket != null) {
                    socket.sendText(message.toString());
                }
            }
            // 15000 ms after sending, a worker thread marks the event failed unless the server's
            // echo has arrived by then, so a message that no socket took fails and can be resent.
            DispatchTask.create(new Runnable() {
                @Override
                public void run() {
                    store.markFailed(eventId);
                }
            }).setDelay(15 * 1000).submit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void confirm() {
        sendStatus("confirmed");
    }

    public void markWaiting() {
        sendStatus("waiting_for_user");
    }

    public boolean isConnected() {
        // Counts as connected only when a socket exists and reports itself open.
        synchronized (lock) {
            return socket != null && socket.isOpen();
        }
    }

    public void disconnect() {
        synchronized (lock) {
            if (isConnected()) {
                socket.disconnect();
            }
        }
    }
}
