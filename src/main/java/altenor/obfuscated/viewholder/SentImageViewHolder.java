/*
 * An image the user sent; a tap opens it full screen.
 */
package altenor.obfuscated.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.ImageBrowseActivity;

import altenor.obfuscated.event.Event;

public class SentImageViewHolder extends ChatViewHolder {
    private final ImageView imageView;

    public SentImageViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
        imageView = itemView.findViewById(R.id.dk__chat_image);
    }

    @Override
    public void bind(final Event event, boolean isLast) {
        // The default image shows first and is replaced once the download succeeds; with no url,
        // only the default stays.
        loadImage(imageView, event.getUrl());
        // The listener is set again on every bind, so a recycled row opens this event's image and
        // not an earlier row's.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is the hosting ChatActivity, which is used to start the full-screen
                // viewer.
                ImageBrowseActivity.start(activity, event.getUrl());
            }
        });
    }
}
