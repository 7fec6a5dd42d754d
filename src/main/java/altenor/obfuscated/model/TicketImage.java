/*
 * One tile of the ticket form's image list: a picked image (its Uri, and its bitmap once decoded)
 * or the placeholder that opens the picker.
 */
package altenor.obfuscated.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class TicketImage {
    private boolean placeholder;
    private Uri uri;
    private Bitmap bitmap;

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
