/*
 * A row of the chat timeline. This base shows a fixed layout (or nothing); the subclasses fill
 * their views from the row's Event.
 */
package altenor.obfuscated.viewholder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.util.ImageDownloader;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    protected final ChatActivity activity;

    public ChatViewHolder(ChatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    /**
     * isLast tells whether this is the newest row.
     */
    public void bind(Event event, boolean isLast) {
    }

    /**
     * Shows the image at url in the view, or the default image when it can't be loaded.
     */
    protected void loadImage(final ImageView view, String url) {
        view.setImageResource(R.drawable.dk__chat_default_image);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageDownloader.getInstance().load(url, new ImageDownloader.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
