/*
 * Plays a game that uses the support library, under Robolectric, against the helpdesk server that
 * SupportHost starts. It logs a user in and sets properties, opens a conversation, submits a
 * ticket, chats, and finally queries the unread agent replies. The library syncs and connects on
 * its own threads, so each step that depends on the server waits through host.until until the
 * server or screen shows the result. Later steps reuse the ticket id and the open screens from
 * earlier ones, so their order matters.
 */
package com.teldevo.support;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.peltevan.senki.UnityExample;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.TicketActivity;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.util.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The support library's own calls, as a game makes them, against the helpdesk stand-in (which
 * SupportHost starts, with the library initialized and its service run as Android would), printing
 * what each returns and what the stand-in stored. Not a test: the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportExample {
    /**
     * Set at the start of useTheLibrary and read by screen(), so it must be created before any
     * screen opens.
     */
    private SupportHost host;

    public static void main(String[] args) {
        // Shares UnityExample's runner: JUnit runs this class, each failure's trace is printed,
        // and the process exits 0 only when the run succeeds.
        UnityExample.run(SupportExample.class);
    }

    @Test
    public void useTheLibrary() throws Exception {
        host = new SupportHost();
        System.out.println("the helpdesk stand-in is at " + System.getProperty("altenor.webapi_base"));

        call("login(u-42, Alice, alice@example.com)");
        Support.login("u-42", "Alice", "alice@example.com");
        call("setProperties({level: 12, vip: gold})");
        Support.Properties properties = new Support.Properties();
        properties.put("level", 12);
        properties.put("vip", "gold");
        Support.setProperties(properties);
        String uuid = ClientInfo.getDeviceId();
        // The login and properties go through the library's sync queue, so the device record
        // appears on the server only later; this waits until that record carries the properties.
        host.until("the device sync", () -> host.server.device(uuid) != null && host.server.device(uuid).has("properties"));
        System.out.println("the stand-in keeps the device as " + host.server.device(uuid));

        call("startConversation(game) (the player writes a ticket)");
        Support.startConversation(host.game);
        TicketActivity ticket = screen(TicketActivity.class);
        // Right after the ticket screen opens, its toolbar menu may not yet hold the submit item,
        // so typing and clicking wait for it.
        host.until("the form's menu", () -> submit(ticket) != null);
        ((EditText) ticket.findViewById(R.id.dk__ticket_problem_input)).setText("My gems are gone");
        submit(ticket).performClick();
        // The ticket screen finishes once the ticket is submitted, and only then is the chat
        // screen started.
        host.until("the chat", ticket::isFinishing);
        ChatActivity chat = screen(ChatActivity.class);
        String ticketId = new EventStore(host.app).getLastTicketId();
        // The chat service must be connected and have fetched this ticket from the server before
        // the player's message is sent.
        host.until("the connection", () -> host.service.get().isConnected() && host.server.fetches(ticketId) > 0);
        System.out.println("the stand-in made ticket " + ticketId + ": " + host.server.tickets().getJSONObject(0));

        System.out.println("the player sends \"It was after the update\" in the chat");
        ((EditText) chat.findViewById(R.id.dk__chat_text_input)).setText("It was after the update");
        chat.findViewById(R.id.dk__chat_text_send_button).performClick();
        host.until("the message on the ticket", () -> host.server.tickets().toString().contains("It was after the update"));
        System.out.println("the stand-in's ticket events: " + host.server.tickets().getJSONObject(0).getJSONArray("events"));

        call("registerNewMessageCallback(listener), then the player closes the chat");
        Support.registerNewMessageCallback((message, unread) ->
                System.out.println("the listener gets \"" + message.getText() + "\", " + unread + " unread"));
        // The chat is closed before the agent replies, and the wait below then expects both
        // replies to count as unread.
        host.close(chat);
        System.out.println("the agent answers twice (the stand-in's agent side)");
        host.server.reply(ticketId, "Sorry about that, Alice");
        host.server.reply(ticketId, "Your 60 gems are back");
        // Two replies give an unread count of 2, and the queries that follow read that state.
        host.until("the answers", () -> Support.getUnreadMessageCount() == 2);
        call("getUnreadMessageCount()");
        System.out.println("returns " + Support.getUnreadMessageCount());
        call("getUnreadMessages()");
        List<String> unread = new ArrayList<>();
        for (Support.Message message : Support.getUnreadMessages()) {
            unread.add(message.getTimestamp() + " " + message.getText());
        }
        System.out.println("returns " + unread);
        call("getLastTextMessage()");
        System.out.println("returns " + Support.getLastTextMessage());
        host.stop();
    }

    private static void call(String call) {
        System.out.println();
        System.out.println("the game calls Support." + call);
    }

    /** Opens the screen the library started, as Android would, and prints what it shows. */
    private <T extends Activity> T screen(Class<T> type) {
        // host.next supplies the activity of the given type. texts walks the view tree depth-first
        // and keeps only shown TextViews with non-empty text.
        T screen = host.next(type);
        System.out.println("screen " + type.getName() + ": " + UnityExample.texts(screen));
        return screen;
    }

    private static View submit(TicketActivity ticket) {
        // Both lookups use the ticket screen's own layout ids, so they only work on that screen.
        Toolbar toolbar = ticket.findViewById(R.id.dk__home_toolbar);
        return toolbar.getMenu().findItem(R.id.dk__action_submit_ticket).getActionView();
    }
}
