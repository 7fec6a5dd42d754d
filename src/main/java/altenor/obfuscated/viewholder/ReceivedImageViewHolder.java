/*
 * An image an agent sent, with the support avatar; a tap opens it full screen.
 */
package altenor.obfuscated.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.event.Event;

/**
 * Reuses the sent-image binding for the picture and the full-screen tap, and adds only the avatar.
 */
public class ReceivedImageViewHolder extends SentImageViewHolder {
    private final ImageView avatarView;

    public ReceivedImageViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        avatarView = itemView.findViewById(R.id.dk__chat_avatar);
    }

    @Override
    public void bind(Event event, boolean isLast) {
        // super.bind loads the picture and sets the tap first; the avatar then comes from the
        // cached app_avatar_url and keeps the default image when that is empty.
        super.bind(event, isLast);
        loadImage(avatarView, CacheManager.getInstance().getString("app_avatar_url"));
    }
}
