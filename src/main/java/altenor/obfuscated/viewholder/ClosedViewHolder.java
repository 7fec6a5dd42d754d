/*
 * The agent's "closed" status: the row is empty, the solved prompt below the list asks the user.
 */
package altenor.obfuscated.viewholder;

import android.view.View;

import com.teldevo.support.activity.ChatActivity;

public class ClosedViewHolder extends ChatViewHolder {
    public ClosedViewHolder(ChatActivity activity, View itemView) {
        super(activity, itemView);
    }
}
