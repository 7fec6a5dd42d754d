/*
 * The "start a new chat" row after a confirmed ticket; ChatAdapter wires its button to the
 * activity.
 */
package altenor.obfuscated.viewholder;

import android.view.View;

import com.teldevo.support.activity.ChatActivity;

public class StartChatViewHolder extends ChatViewHolder {
    public StartChatViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
    }
}
