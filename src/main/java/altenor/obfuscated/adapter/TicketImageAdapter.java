/*
 * Manages up to three images chosen for a ticket, shown as tiles followed by an add-image
 * placeholder while room remains. The images list holds the chosen entries in order, with at most
 * one placeholder kept last. The constructor, addImage and removeImage maintain that order, and
 * each change triggers a full rebind. Tapping the placeholder runs pickImage, whose permission and
 * picker results return to the hosting Activity under the two request codes. getUris yields the
 * chosen URIs, and bitmaps are decoded once through BitmapLoader and cached on each TicketImage.
 */
package altenor.obfuscated.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldevo.support.R;

import altenor.obfuscated.model.TicketImage;
import altenor.obfuscated.util.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class TicketImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Request codes that the hosting Activity sees in its result callbacks.
     */
    private static final int TICKETS_SELECT_IMAGE_REQUEST_CODE = 101;
    private static final int TICKETS_EXTERNAL_STORAGE_REQUEST_CODE = 102;

    private Context context;
    private LayoutInflater inflater;

    private List<TicketImage> images;

    /**
     * Starts with only the placeholder, so an empty adapter shows one add tile.
     */
    public TicketImageAdapter(Context context) {
        this.images = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        addPlaceholder();
    }

    /**
     * Out-of-range positions are ignored. After a removal, a placeholder is added when the list is
     * empty, or when fewer than three entries remain and the last one is a real image. Example:
     * three images and no placeholder; removing one leaves two real images, so a placeholder is
     * appended.
     */
    private void removeImage(int position) {
        if (images.size() > position) {
            images.remove(position);

            if (images.size() == 0 || (images.size() < 3 && !images.get(images.size() - 1).isPlaceholder())) {
                addPlaceholder();
            }

            notifyDataSetChanged();
        }
    }

    private void addPlaceholder() {
        TicketImage image = new TicketImage();
        image.setPlaceholder(true);

        images.add(image);
    }

    /**
     * The context must be an Activity, because both the permission request and the picker are
     * started through it. Without the read permission, only the permission request is made.
     */
    public void pickImage() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, TICKETS_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            // Starting the picker only when some app can handle the intent avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                ((Activity) context).startActivityForResult(intent, TICKETS_SELECT_IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * A URI already present, compared as a string, is ignored. Otherwise the last entry is taken
     * to be the placeholder and removed, the image is appended, and a new placeholder is added
     * only while fewer than three entries are held. Example: one image plus the placeholder
     * becomes two images plus the placeholder; two images plus the placeholder become three images
     * and no add tile.
     */
    public void addImage(Uri uri) {
        for (TicketImage image : images) {
            if (!image.isPlaceholder() && image.getUri().toString().equals(uri.toString())) {
                return;
            }
        }

        // Remove placeholder
        images.remove(images.size() - 1);

        TicketImage image = new TicketImage();
        image.setPlaceholder(false);
        image.setUri(uri);

        images.add(image);

        if (images.size() < 3) {
            addPlaceholder();
        }

        notifyDataSetChanged();
    }

    /**
     * Placeholders are excluded, and the order follows the tiles.
     */
    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();

        for (TicketImage image : images) {
            if (!image.isPlaceholder()) {
                uris.add(image.getUri());
            }
        }

        return uris;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Only a placeholder in the last slot gets the add tile, with the delete button's parent
     * hidden and a click that opens the picker. Every other entry makes the image non-clickable,
     * undoing a listener a recycled placeholder holder left behind, and gets a delete handler for
     * the position captured at bind time. That position is refreshed because every change rebinds
     * all rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Bind last placeholder
        if (position == images.size() - 1 && images.get(position).isPlaceholder()) {
            ((View) ((ImageViewHolder) holder).deleteButton.getParent()).setVisibility(View.GONE);

            ((ImageViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });

            ((ImageViewHolder) holder).image.setImageResource(R.drawable.dk__ticket_image_add);
        } else {
            ((ImageViewHolder) holder).image.setClickable(false);
            ((View) ((ImageViewHolder) holder).deleteButton.getParent()).setVisibility(View.VISIBLE);

            ((ImageViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImage(position);
                }
            });

            ((ImageViewHolder) holder).image.setImageResource(R.drawable.dk__chat_default_image);

            // Already decoded image
            if (images.get(position).getBitmap() != null) {
                ((ImageViewHolder) holder).image.setImageBitmap(images.get(position).getBitmap());
            } else if (images.get(position).getUri() != null) {
                final TicketImage image = images.get(position);
                // Load image else
                BitmapLoader.loadBitmap(context, image.getUri(), new BitmapLoader.BitmapCallback() {
                    // View work in the callback is posted to the UI thread through the Activity.
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // The holder may show another item by now, or none, after a
                                    // removal or a recycle.
                                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && images.get(holder.getAdapterPosition()) == image) {
                                        ((ImageViewHolder) holder).image.setImageBitmap(bitmap);
                                    }
                                    // The bitmap is cached even when the holder has moved on, so
                                    // the next bind of this entry skips decoding.
                                    image.setBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both real tiles and the placeholder; binding decides which one a row
        // shows.
        return new ImageViewHolder(inflater.inflate(R.layout.dk__ticket_add_image, parent, false));
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.dk__ticket_image_added);
            deleteButton = itemView.findViewById(R.id.dk__ticket_image_delete);
        }
    }
}
