/*
 * Shows a chat timeline in a RecyclerView, one Event per row. getItemViewType maps each event's
 * type, origin and status to one of nine view-type codes, and createChatViewHolder turns a code
 * into an inflated row and its holder. Binding hands the event to the holder along with whether it
 * is the final row. The list is filled by setItems and then changed one event at a time by
 * addItem, updateItem and removeItem; each sends the matching RecyclerView notification, and
 * additions also scroll to the bottom. updateItem and removeItem find their row by event id
 * through indexOf.
 */
package altenor.obfuscated.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.viewholder.ChatViewHolder;
import altenor.obfuscated.viewholder.ClosedViewHolder;
import altenor.obfuscated.viewholder.ReceivedImageViewHolder;
import altenor.obfuscated.viewholder.ReceivedTextViewHolder;
import altenor.obfuscated.viewholder.SentImageViewHolder;
import altenor.obfuscated.viewholder.SentTextViewHolder;
import altenor.obfuscated.viewholder.StartChatViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
    // View types
    final static int TEXT_SENT = 0;
    final static int TEXT_RECEIVED = 1;
    final static int IMAGE_SENT = 2;
    final static int IMAGE_RECEIVED = 3;
    final static int CLOSE_REJECTED = 4;
    final static int START_NEW_CHAT = 5;
    final static int EMPTY = 6;
    final static int TICKET_CREATE_MESSAGE = 7;
    final static int CLOSED = 8;

    private ChatActivity activity;
    private LayoutInflater inflater;
    /**
     * Timeline in display order, oldest first: additions go to the end and the view scrolls to the
     * last index. setItems replaces this reference with the caller's list itself, so later edits
     * here change that list too.
     */
    private List<Event> items = new ArrayList<>();

    /**
     * Held so that additions and setItems can scroll to the newest row.
     */
    RecyclerView recyclerView;

    public ChatAdapter(ChatActivity activity, RecyclerView recyclerView) {
        this.activity = activity;

        this.inflater = LayoutInflater.from(activity);
        this.recyclerView = recyclerView;
    }

    private Event getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear search by event id that returns the first matching index, or -1 when there is none.
     * Null entries are skipped. A NullPointerException, such as from a null event or a null list,
     * ends the search with -1 instead of propagating.
     */
    private int indexOf(Event event) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && event.getId() == items.get(i).getId()) {
                    return i;
                }
            }
        } catch (NullPointerException e) {
           return -1;
        }

        return -1;
    }

    /**
     * Maps a view-type code from getItemViewType to a holder. Sent and received text and images,
     * the rejected-close notice and the ticket-creation message each get their own inflated
     * layout; the ticket-creation row reuses SentTextViewHolder. A code outside 0 to 8 leaves
     * holder null.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        ChatViewHolder holder = null;

        switch (viewType) {
            case TEXT_SENT:
                final View textSentView = inflater.inflate(R.layout.dk__chat_row_text_sent, parent, false);
                holder = new SentTextViewHolder(activity, textSentView);
                break;
            case TEXT_RECEIVED:
                final View textReceivedView = inflater.inflate(R.layout.dk__chat_row_text_received, parent, false);
                holder = new ReceivedTextViewHolder(activity, textReceivedView);
                break;
            case IMAGE_SENT:
                final View imageSentView = inflater.inflate(R.layout.dk__chat_row_image_sent, parent, false);
                holder = new SentImageViewHolder(activity, imageSentView);
                break;
            case IMAGE_RECEIVED:
                View imageReceivedView = inflater.inflate(R.layout.dk__chat_row_image_received, parent, false);
                holder = new ReceivedImageViewHolder(activity, imageReceivedView);
                break;
            case CLOSE_REJECTED:
                View rejectedView = inflater.inflate(R.layout.dk__chat_row_close_rejected, parent, false);
                holder = new ChatViewHolder(activity, rejectedView);
                break;
            case START_NEW_CHAT:
                View startNewChatView = inflater.inflate(R.layout.dk__chat_row_start_new_chat, parent, false);
                // The activity itself receives clicks on the start-new-chat control, so it must
                // implement View.OnClickListener.
                startNewChatView.findViewById(R.id.dk__chat_start_new_chat).setOnClickListener(activity);
                holder = new StartChatViewHolder(activity, startNewChatView);
                break;
            case EMPTY:
                // Unrecognised events still need a holder; a bare view marked GONE takes no space
                // in the list.
                View emptyView = new View(activity);
                emptyView.setVisibility(View.GONE);
                holder = new ChatViewHolder(activity, emptyView);
                break;
            case TICKET_CREATE_MESSAGE:
                final View textTicketSentView = inflater.inflate(R.layout.dk__chat_row_ticket_create_message, parent, false);
                holder = new SentTextViewHolder(activity, textTicketSentView);
                break;
            case CLOSED:
                // Built in code with no layout; what it shows is left to ClosedViewHolder.
                View emptyClosedView = new View(activity);
                holder = new ClosedViewHolder(activity, emptyClosedView);
                break;
        }

        return holder;
    }

    /**
     * add an event when new message or image is received
     * @param event event to add to timeline
     */
    public void addItem(Event event) {
        // get last item in the list
        Event lastItem = items.isEmpty() ? null : items.get(items.size() - 1);
        // A closed-status row at the end is replaced by the new event, so the count stays the
        // same: the last position is reported as changed and the list jumps there. Otherwise the
        // event is inserted and the list scrolls smoothly to it.
        if (lastItem != null && lastItem.getType().equals("change_status") && lastItem.getStatus().equals("closed")){
            items.remove(lastItem);
            items.add(event);
            notifyItemChanged(items.size() - 1);
            recyclerView.scrollToPosition(getItemCount() - 1);
        }else {
            items.add(event);
            notifyItemInserted(getItemCount() - 1);
            recyclerView.smoothScrollToPosition(getItemCount() - 1);

        }

    }


    /**
     * bind view holder to item accord to its type
     * @param holder viewholder
     * @param position position of item
     */
    public void bindViewHolder(ChatViewHolder holder, int position) {
        // Binding
        if (holder != null) {
            // The second argument is true only for the final row, for example position 4 of 5
            // items.
            holder.bind(getItem(position), position == getItemCount() - 1);
        }
    }

    /**
     * set items and notify change
     * @param items list of timeline items
     */
    public void setItems(List<Event> items) {
        // Kept by reference, not copied, so from then on the caller's list and this adapter share
        // every edit.
        this.items = items;
        notifyDataSetChanged();
        // Jumps to the newest row without animation after the full refresh.
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    /**
     * update event
     * @param event event to update in list
     */
    public void updateItem(Event event) {
        // Replaces the event at the same index, so only that row is rebound; an event whose id is
        // not present is ignored.
        int position = indexOf(event);

        if (position != -1) {
            items.remove(position);
            items.add(position, event);
            notifyItemChanged(position);
        }
    }

    /**
     * remove event
     * @param event event to remove from list
     */
    public void removeItem(Event event) {
        // Unknown ids are ignored; otherwise later rows shift up by one, which notifyItemRemoved
        // reports.
        int position = indexOf(event);

        if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which setItems can store, counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * get view type accord to event type
     * @param position position of event
     * @return view type of the event
     */
    @Override
    public int getItemViewType(int position) {
        // Mapping: message and attachment split on origin, with REMOTE meaning received and
        // anything else sent; change_status picks a row by status; ticket_create has its own row.
        // A change_status with any other status breaks out of the switch and, like a null item or
        // an unknown type, falls to EMPTY. For example, a message from REMOTE gives 1 and a local
        // attachment gives 2.
        if (items != null) {
            Event item = getItem(position);

            if (item != null) {
                switch (item.getType()) {
                    case "message":
                        return item.getOrigin() == Event.Origin.REMOTE ? ChatAdapter.TEXT_RECEIVED : ChatAdapter.TEXT_SENT;
                    case "attachment":
                        return item.getOrigin() == Event.Origin.REMOTE ? ChatAdapter.IMAGE_RECEIVED : ChatAdapter.IMAGE_SENT;
                    case "change_status":
                        if (item.getStatus().equals("waiting_for_user")) {
                            return ChatAdapter.CLOSE_REJECTED;
                        } else if (item.getStatus().equals("confirmed")) {
                            return ChatAdapter.START_NEW_CHAT;
                        } else if (item.getStatus().equals("closed")) {
                            return ChatAdapter.CLOSED;
                        }
                        break;
                    case "ticket_create":
                        return ChatAdapter.TICKET_CREATE_MESSAGE;
                }
            }
        }

        return ChatAdapter.EMPTY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createChatViewHolder builds only ChatViewHolder subtypes.
        bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }
}
