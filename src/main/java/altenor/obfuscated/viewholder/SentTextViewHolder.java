/*
 * The user's text (a message, or the problem the ticket was created with): sending shows a
 * progress mark, failed shows the send-failed icon, which opens the retry choice.
 */
package altenor.obfuscated.viewholder;

import android.view.View;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.util.ClientInfo;

public class SentTextViewHolder extends ChatViewHolder {
    private final TextView textView;
    private final TextView timeView;
    private final View sendingView;
    private final View failedIcon;

    public SentTextViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        textView = itemView.findViewById(R.id.dk__chat_text);
        timeView = itemView.findViewById(R.id.dk__chat_time);
        sendingView = itemView.findViewById(R.id.dk__chat_sending);
        failedIcon = itemView.findViewById(R.id.dk__icon_send_failed);
    }

    @Override
    public void bind(Event event, boolean isLast) {
        textView.setText(event.getText());
        timeView.setText(ClientInfo.formatRelativeTime(event.getTimestamp()));
        sendingView.setVisibility(event.getState() == 0 ? View.VISIBLE : View.GONE);
        failedIcon.setVisibility(event.getState() == 4 ? View.VISIBLE : View.GONE);
        // ChatActivity reads the row id back from the tag when the icon is clicked.
        failedIcon.setTag(Long.valueOf(event.getId()));
        failedIcon.setOnClickListener(activity);
    }
}
