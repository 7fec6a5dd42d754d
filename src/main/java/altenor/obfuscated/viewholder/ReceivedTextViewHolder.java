/*
 * An agent's text, with the app's support avatar.
 */
package altenor.obfuscated.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.util.ClientInfo;

public class ReceivedTextViewHolder extends ChatViewHolder {
    private final ImageView avatarView;
    private final TextView textView;
    private final TextView timeView;

    public ReceivedTextViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        avatarView = itemView.findViewById(R.id.dk__chat_avatar);
        textView = itemView.findViewById(R.id.dk__chat_text);
        timeView = itemView.findViewById(R.id.dk__chat_time);
    }

    @Override
    public void bind(Event event, boolean isLast) {
        // The avatar URL is the cached app_avatar_url; when it is empty, loadImage leaves the
        // default image in place.
        loadImage(avatarView, CacheManager.getInstance().getString("app_avatar_url"));
        // A message with no "text" gives null here, and the TextView shows it as empty.
        textView.setText(event.getText());
        // The raw "timestamp" string, or empty when missing, is turned by ClientInfo into a time
        // relative to now.
        timeView.setText(ClientInfo.formatRelativeTime(event.getTimestamp()));
    }
}
