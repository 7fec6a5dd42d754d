/*
 * Drives the support library's ticket form and chat against a HelpdeskServer through SupportHost.
 * startTicket fills in the form, submits it and waits until ChatActivity shows the problem over a
 * settled connection with the history fetched. rows() lays out the chat's RecyclerView and turns
 * each row into one line: agent rows are prefixed, and sending or failed states are added as
 * suffixes. Since the server answers asynchronously, most checks poll these lines through
 * host.until. Tests cover form checks and images, text echo, send failure with resend or delete,
 * image upload and browsing, the agent closing a ticket, unread messages and listeners,
 * reconnection after a restart or outage, property sync and JPEG upload. A new host is built
 * before each test and stopped after it.
 */
package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.ImageBrowseActivity;
import com.teldevo.support.activity.TicketActivity;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.util.ClientInfo;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import helpdesk.HelpdeskServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tickets and the chat: the form, the websocket chat, unread messages, the service and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private SupportHost host;

    @Before
    public void setUp() throws Exception {
        host = new SupportHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static String text(View view) {
        // Views that are not TextViews give null, which rows() uses to skip rows without text.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static View submit(TicketActivity ticket) {
        // The submit button is the action view of a toolbar menu item, so it is null until the
        // menu has been created; callers wait for it.
        Toolbar toolbar = ticket.findViewById(R.id.dk__home_toolbar);
        return toolbar.getMenu().findItem(R.id.dk__action_submit_ticket).getActionView();
    }

    /** The user writes a ticket from the game and lands in its chat, connected. */
    private ChatActivity startTicket(String problem) throws Exception {
        Support.startConversation(host.game);
        final TicketActivity ticket = host.next(TicketActivity.class);
        host.until("the form's menu", () -> submit(ticket) != null);
        ((EditText) ticket.findViewById(R.id.dk__ticket_name_input)).setText("Bob");
        ((EditText) ticket.findViewById(R.id.dk__ticket_problem_input)).setText(problem);
        submit(ticket).performClick();
        host.until("the chat", () -> ticket.isFinishing());
        final ChatActivity chat = host.next(ChatActivity.class);
        // the service is asked to connect more than once, and a request that comes while a socket is
        // opening closes it and connects again; once the chat has settled and the history is fetched,
        // the agent's events come over the socket
        host.until("the connection", () -> host.chatSettledOn(ticketId()) && host.server.fetches(ticketId()) > 0
                && rows(chat).contains(problem));
        return chat;
    }

    private String ticketId() {
        // Read from the device's event store, so it is the last ticket stored there, which also
        // covers one restored by sync.
        return new EventStore(host.app).getLastTicketId();
    }

    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.dk__chat_recycler_view);
    }

    /** What the chat shows, one line per row. */
    private static List<String> rows(ChatActivity chat) {
        RecyclerView list = list(chat);
        // Measured and laid out tall enough, 20000 px, for every row to be bound. Without that,
        // findViewHolderForAdapterPosition would find no holder for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows with an avatar are the agent's; the user's own rows get no prefix.
            String who = row.findViewById(R.id.dk__chat_avatar) != null ? "agent: " : "";
            if (row.findViewById(R.id.dk__chat_text) != null) {
                rows.add(who + text(row.findViewById(R.id.dk__chat_text))
                        + (shown(row, R.id.dk__chat_sending) ? " (sending)" : "")
                        + (shown(row, R.id.dk__icon_send_failed) ? " (failed)" : ""));
            } else if (row.findViewById(R.id.dk__chat_image) != null) {
                rows.add(who + "image");
            } else if (row.findViewById(R.id.dk__chat_start_new_chat) != null) {
                rows.add("start new chat");
            } else if (row.getVisibility() == View.VISIBLE && text(row) != null) {
                rows.add(text(row));
            }
        }
        return rows;
    }

    private static View row(ChatActivity chat, String shown) {
        // The first row whose line matches exactly is used, so the line must be unique in the
        // chat.
        int position = rows(chat).indexOf(shown);
        return list(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void pickImages(TicketActivity ticket, RecyclerView images, int count) throws Exception {
        // the last tile picks each next image
        for (int picked = 0; picked < count; picked++) {
            // Laid out again on each pass because each pick adds a tile. After k picks the add
            // tile sits at position k, so position picked is always the add tile.
            images.measure(0, 0);
            images.layout(0, 0, 480, 400);
            images.findViewHolderForAdapterPosition(picked).itemView.findViewById(R.id.dk__ticket_image_added).performClick();
            host.pickImage(ticket);
        }
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.dk__chat_text_input)).setText(message);
        chat.findViewById(R.id.dk__chat_text_send_button).performClick();
    }

    private static void answer(ChatActivity chat, int button) {
        // The retry question is a DialogFragment found by its tag. The tests use the positive
        // button to resend and the negative one to delete.
        DialogFragment retry = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("RetryAlertFragment");
        ((AlertDialog) retry.getDialog()).getButton(button).performClick();
    }

    @Test
    public void aTicketFormWithImagesOpensTheChatAndLaterTheChatOpensAtOnce() throws Exception {
        Support.login("u-7", "Bob", "bob@example.com");
        // The login is applied asynchronously; the cached name shows it is done, and the form then
        // fills in the name and email.
        host.until("the login", () -> "Bob".equals(CacheManager.getInstance().getString("name")));
        Support.startConversation(host.game);
        final TicketActivity ticket = host.next(TicketActivity.class);
        host.until("the form's menu", () -> submit(ticket) != null);
        EditText problem = ticket.findViewById(R.id.dk__ticket_problem_input);
        EditText name = ticket.findViewById(R.id.dk__ticket_name_input);
        assertEquals("Bob", name.getText().toString());
        assertEquals("bob@example.com", text(ticket.findViewById(R.id.dk__ticket_email_input)));
        // Submit is enabled only with a problem and a name that is not blank, so a single space
        // disables it again.
        assertFalse(submit(ticket).isEnabled());
        problem.setText("My gems are gone");
        assertTrue(submit(ticket).isEnabled());
        name.setText(" ");
        assertFalse(submit(ticket).isEnabled());
        name.setText("Bobby");
        assertTrue(submit(ticket).isEnabled());

        // up to 3 images: the last tile picks until there are 3; a picked one can be removed
        RecyclerView images = ticket.findViewById(R.id.dk__ticket_recycler_view);
        pickImages(ticket, images, 3);
        // Three picks give three tiles with no add tile. Deleting one leaves two images plus the
        // add tile at the end, so the count stays 3.
        host.until("3 images", () -> images.getAdapter().getItemCount() == 3);
        images.measure(0, 0);
        images.layout(0, 0, 480, 400);
        assertTrue(images.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dk__ticket_image_delete).isShown());
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dk__ticket_image_delete).performClick();
        images.measure(0, 0);
        images.layout(0, 0, 480, 400);
        assertEquals(3, images.getAdapter().getItemCount());
        // the add tile: neither the delete control nor its word
        assertFalse(((View) images.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dk__ticket_image_delete).getParent()).isShown());

        submit(ticket).performClick();
        host.until("the chat", () -> ticket.isFinishing());
        final ChatActivity chat = host.next(ChatActivity.class);
        // Two images remain after the deletion, so the history shows the problem and two image
        // rows.
        host.until("the ticket's history", () -> rows(chat).equals(List.of("My gems are gone", "image", "image")));
        // The ticket sent to the server carries the owner from the login and the name as edited on
        // the form.
        JSONObject sent = host.server.tickets().getJSONObject(0);
        assertEquals("u-7", sent.getString("owner"));
        assertEquals("Bobby", sent.getString("name"));
        assertEquals("bob@example.com", sent.getString("email"));

        // Once a ticket exists, starting a conversation opens its chat directly instead of the
        // form.
        host.close(chat);
        Support.startConversation(host.game);
        host.next(ChatActivity.class);
    }

    @Test
    public void aSentTextShowsSendingUntilEchoedAndAnAgentReplyIsReadWhileTheChatIsOpen() throws Exception {
        final ChatActivity chat = startTicket("Where is my order?");
        send(chat, "It was order 77");
        // Right after sending, the row shows sending until the server echoes the message over the
        // socket.
        assertEquals(List.of("Where is my order?", "It was order 77 (sending)"), rows(chat));
        host.until("the echo", () -> rows(chat).equals(List.of("Where is my order?", "It was order 77")));

        host.server.reply(ticketId(), "Found it, sending now");
        host.until("the reply", () -> rows(chat).contains("agent: Found it, sending now"));
        // A reply seen in the open chat is not counted as unread, yet it is still the last text
        // message.
        assertEquals(0, Support.getUnreadMessageCount());
        assertEquals("Found it, sending now", Support.getLastTextMessage());
    }

    @Test
    public void withoutAnEchoATextFailsAfter15SecondsAndCanBeResentOrDeleted() throws Exception {
        final ChatActivity chat = startTicket("Crash at start");
        // With chat answers off the server echoes nothing, so both messages time out.
        host.server.setChatAnswers(false);
        send(chat, "first");
        send(chat, "second");
        // the timer of a sent message runs on the wall clock
        host.until("the send timeout", 20, () -> rows(chat).equals(List.of("Crash at start", "first (failed)", "second (failed)")));

        host.server.setChatAnswers(true);
        row(chat, "first (failed)").findViewById(R.id.dk__icon_send_failed).performClick();
        host.until("the retry question", () -> chat.getSupportFragmentManager().findFragmentByTag("RetryAlertFragment") != null);
        answer(chat, DialogInterface.BUTTON_POSITIVE);
        // The resent message moves to the end, after the one that still failed.
        host.until("the resent message", () -> rows(chat).equals(List.of("Crash at start", "second (failed)", "first")));

        row(chat, "second (failed)").findViewById(R.id.dk__icon_send_failed).performClick();
        host.until("the retry question", () -> chat.getSupportFragmentManager().findFragmentByTag("RetryAlertFragment") != null);
        answer(chat, DialogInterface.BUTTON_NEGATIVE);
        // The negative answer deletes the failed message.
        host.until("the deletion", () -> rows(chat).equals(List.of("Crash at start", "first")));
    }

    @Test
    public void aPickedImageIsUploadedAndShownAndATapOpensItLikeAnAgentsImage() throws Exception {
        final ChatActivity chat = startTicket("See my screen");
        chat.findViewById(R.id.dk__chat_pick_picture).performClick();
        host.pickImage(chat);
        host.until("the uploaded image", () -> rows(chat).equals(List.of("See my screen", "image")));
        // The server pushes an agent image as PNG data built by HelpdeskServer.png.
        host.server.sendImage(ticketId(), HelpdeskServer.png(0x43A047), "image/png");
        host.until("the agent's image", () -> rows(chat).equals(List.of("See my screen", "image", "agent: image")));

        row(chat, "agent: image").findViewById(R.id.dk__chat_image).performClick();
        final ImageBrowseActivity browser = host.next(ImageBrowseActivity.class);
        // The progress view goes away when loading ends, and the browser must then hold a
        // drawable.
        host.until("the full image", () -> browser.findViewById(R.id.dk__image_browse_progress).getVisibility() == View.GONE);
        assertTrue(((ImageView) browser.findViewById(R.id.dk__image_browser)).getDrawable() != null);
    }

    @Test
    public void anImageThatFailsToLoadShowsTheDefaultImageWithoutTheProgress() throws Exception {
        // Points at a file the server does not have, under the base URL from the
        // altenor.webapi_base system property.
        ImageBrowseActivity.start(host.game, System.getProperty("altenor.webapi_base") + "/files/gone.png");
        final ImageBrowseActivity browser = host.next(ImageBrowseActivity.class);
        host.until("the default image", () -> browser.findViewById(R.id.dk__image_browse_progress).getVisibility() == View.GONE);
        ImageView image = browser.findViewById(R.id.dk__image_browser);
        // On failure the image falls back to dk__chat_default_image.
        assertEquals(R.drawable.dk__chat_default_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imagesRemovedWhileTheyLoadLeaveTheAddTileAlone() throws Exception {
        Support.startConversation(host.game);
        final TicketActivity ticket = host.next(TicketActivity.class);
        RecyclerView images = ticket.findViewById(R.id.dk__ticket_recycler_view);
        // Both images are deleted from position 0 before their thumbnails decode. The sleep lets
        // decoding finish afterwards, and the one remaining tile, the add tile, must keep its own
        // drawable rather than take a late thumbnail.
        pickImages(ticket, images, 2);
        // both are removed before their thumbnails are decoded
        for (int removed = 0; removed < 2; removed++) {
            images.measure(0, 0);
            images.layout(0, 0, 480, 400);
            images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dk__ticket_image_delete).performClick();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        images.measure(0, 0);
        images.layout(0, 0, 480, 400);
        assertEquals(1, images.getAdapter().getItemCount());
        ImageView tile = images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dk__ticket_image_added);
        assertEquals(R.drawable.dk__ticket_image_add, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void whenTheAgentClosesTheTicketNoKeepsItWaitingAndYesConfirmsItAndOffersANewChat() throws Exception {
        final ChatActivity chat = startTicket("Can't log in");
        final View question = chat.findViewById(R.id.dk__chat_close_request);
        final View input = chat.findViewById(R.id.dk__chat_input_container);
        host.server.close(ticketId());
        // When the server closes the ticket, the chat hides its input and shows the solved
        // question.
        host.until("the solved question", () -> question.getVisibility() == View.VISIBLE && input.getVisibility() == View.GONE);

        chat.findViewById(R.id.dk__chat_confirm_solved_no).performClick();
        host.until("waiting", () -> input.getVisibility() == View.VISIBLE && question.getVisibility() == View.GONE);
        // Answering no sets the status back to waiting_for_user and adds the close-rejected note
        // as the last row.
        assertEquals("waiting_for_user", host.server.tickets().getJSONObject(0).getString("status"));
        assertEquals(chat.getString(R.string.dk__chat_close_rejected), rows(chat).get(rows(chat).size() - 1));

        host.server.close(ticketId());
        host.until("the solved question", () -> question.getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.dk__chat_confirm_solved_yes).performClick();
        // Answering yes confirms the ticket, disconnects the service and adds a row for a new
        // chat, with the input and the question both hidden.
        host.until("confirmed", () -> rows(chat).contains("start new chat") && !host.service.get().isConnected());
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.GONE, question.getVisibility());
        assertEquals("confirmed", host.server.tickets().getJSONObject(0).getString("status"));

        row(chat, "start new chat").findViewById(R.id.dk__chat_start_new_chat).performClick();
        // Its button opens the form for a new ticket.
        host.next(TicketActivity.class);
    }

    @Test
    public void agentMessagesWhileNoChatIsOpenAreUnreadReachEachListenerOnceAndShowInTheBadge() throws Exception {
        // Replies sent while the chat is closed arrive as unread.
        host.close(startTicket("Lost items"));
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        // Each listener gets every message once, with the unread count at that moment: m1 comes
        // with 1 and m10 with 10.
        Support.NewMessageListener firstListener = (message, unread) -> first.add(message.getText() + "/" + unread);
        Support.registerNewMessageCallback(firstListener);
        Support.registerNewMessageCallback((message, unread) -> second.add(message.getText() + "/" + unread));

        for (int i = 1; i <= 10; i++) {
            host.server.reply(ticketId(), "m" + i);
        }
        host.until("10 messages", () -> second.size() == 10);
        assertEquals("m1/1", first.get(0));
        assertEquals("m10/10", first.get(9));
        assertEquals(first, second);
        assertEquals(10, Support.getUnreadMessageCount());
        assertEquals(10, Support.getUnreadMessages().size());
        assertEquals("m3", Support.getUnreadMessages().get(2).getText());
        assertEquals("m10", Support.getLastTextMessage());

        // Unregistering stops the first listener: it stays at 10 while the second gets m11.
        Support.unregisterNewMessageCallback(firstListener);
        host.server.reply(ticketId(), "m11");
        host.until("m11", () -> second.size() == 11);
        assertEquals(10, first.size());

        Support.startFAQs(host.game);
        final HomeActivity home = host.next(HomeActivity.class);
        host.until("the badge", () -> {
            Toolbar toolbar = home.findViewById(R.id.dk__home_toolbar);
            View chatButton = toolbar.getMenu().findItem(R.id.dk__action_home_chat).getActionView();
            // Eleven unread messages show as 9+ on the chat button.
            return chatButton != null && "9+".equals(text(chatButton.findViewById(R.id.dk__chat_unread_count)));
        });
        ((Toolbar) home.findViewById(R.id.dk__home_toolbar)).getMenu().findItem(R.id.dk__action_home_chat).getActionView().performClick();
        final ChatActivity chat = host.next(ChatActivity.class);
        // Opening the chat shows m11 and marks every message read.
        host.until("read", () -> rows(chat).contains("agent: m11") && Support.getUnreadMessageCount() == 0);
    }

    @Test
    public void afterARestartTheReceiverReconnectsAndANewInstallFindsTheTicketBySync() throws Exception {
        Support.login("u-9", "Eve", null);
        host.until("the login", () -> "Eve".equals(CacheManager.getInstance().getString("name")));
        host.close(startTicket("Refund please"));
        final String id = ticketId();

        // restarted without network, the chat connects when the network is back
        host.setOnline(false);
        host.restart();
        host.setOnline(true);
        host.server.reply(id, "Refund done");
        // Restarted offline, the service stays disconnected even after the network is back. It
        // connects only when a connectivity broadcast reaches its receiver, and the reply sent
        // meanwhile then counts as one unread.
        assertFalse(host.service.get().isConnected());
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until("the reconnection with the history", () -> host.service.get().isConnected()
                && Support.getUnreadMessageCount() == 1);

        // Restarting with true is the new-install case. Logging in again with the same user id
        // brings the ticket back by sync, with its full history.
        host.restart(true);
        Support.login("u-9", "Eve", null);
        host.until("the ticket from the sync", () -> id.equals(ticketId()) && host.chatSettledOn(id));
        Support.startConversation(host.game);
        final ChatActivity chat = host.next(ChatActivity.class);
        host.until("the history", () -> rows(chat).equals(List.of("Refund please", "agent: Refund done")));
    }

    @Test
    public void propertiesOfAPlayerWithoutAUserIdKeepTheUnreadMessages() throws Exception {
        host.close(startTicket("Stuck on level 3"));
        host.server.reply(ticketId(), "Try again now");
        host.until("the reply", () -> Support.getUnreadMessageCount() == 1);
        // Two property sets made in a row; the server must end with level 4.
        for (int level = 3; level <= 4; level++) {
            Support.Properties properties = new Support.Properties();
            properties.put("level", level);
            Support.setProperties(properties);
        }
        // the syncs run one after the other: the second reaches the server once the first is done
        host.until("the syncs", () -> {
            JSONObject properties = host.server.device(ClientInfo.getDeviceId()).optJSONObject("properties");
            return properties != null && properties.optInt("level") == 4;
        });
        // Setting properties for a player without a user id leaves the unread count as it was.
        assertEquals(1, Support.getUnreadMessageCount());
    }

    @Test
    public void whenTheChatServiceIsDownWithoutAnAnswerTheChatConnectsOnceItIsBack() throws Exception {
        host.close(startTicket("Refund please"));
        // The chats endpoint answers as down. After a restart the chat tries and fails, and once
        // the endpoint is back a connectivity broadcast makes it connect.
        host.server.setDown("/api/chats");
        host.restart();
        host.until("the chat's try", () -> host.server.downAnswers() > 0);
        host.server.setDown(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until("the connection", () -> host.service.get().isConnected());
    }

    @Test
    public void aPickedPngIsSentAsTheJpegItIsCompressedTo() throws Exception {
        final ChatActivity chat = startTicket("See my screen");
        chat.findViewById(R.id.dk__chat_pick_picture).performClick();
        host.pickImage(chat);
        host.until("the uploaded image", () -> rows(chat).equals(List.of("See my screen", "image")));
        JSONArray events = host.server.tickets().getJSONObject(0).getJSONArray("events");
        // The uploaded file's URL is in the ticket's last event. Its content type and first byte,
        // since JPEG data starts with 0xFF, show that the picked PNG was sent as JPEG.
        URLConnection file = new URL(events.getJSONObject(events.length() - 1).getString("url")).openConnection();
        assertEquals("image/jpeg", file.getContentType());
        assertEquals(0xFF, file.getInputStream().read());
    }
}
