/*
 * Uploads one file to an existing ticket as a multipart POST under the part name file, returning
 * true when the server answers with a JSON object.
 */
package altenor.obfuscated.request;

import android.content.Context;
import android.net.Uri;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.webapi.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttachmentUploadTask extends BackgroundTask {

    private final EventStore ticketStore;
    private final String ticketId;
    private final Uri fileUri;

    public AttachmentUploadTask(Context context, Uri fileUri, String ticketId) {
        this.ticketId = ticketId;
        ticketStore = new EventStore(context);
        this.fileUri = fileUri;
    }

    public Boolean upload() {
        // Without a ticket id no URL can be built, so the upload fails before touching the
        // network.
        if (ticketId == null) {
            return false;
        }

        String url = "/api/tickets/:id/attachments".replaceAll(":id", ticketId);

        List<Uri> attachments = new ArrayList<>();
        attachments.add(fileUri);

        JSONObject response = ApiClient.getInstance().postMultipart(
                url, null, attachments, "file");

        // Any null from the client counts as failure: no network, a file that isn't an image, an
        // HTTP error or a body that isn't JSON.
        return response != null;
    }

    @Override
    public Object compute() {
        return upload();
    }
}
