/*
 * RecyclerView adapter for a grid of up to nine local media files, with an optional trailing add
 * tile at position mediaPaths.size(). Each bind stores the position in the tags of the preview and
 * close views. Their click listeners read it back to report a click, ask for more media, or remove
 * an entry and rebind. A list holding one video is shown as that single item.
 */
package in.fenravo.ui.contribute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.R;
import in.fenravo.bean.MediaFile;
import in.fenravo.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

    private ArrayList<String> mediaPaths = new ArrayList<>();
    private Context context;
    private MediaListener listener;
    /**
     * When hideAddButton is true or readOnly is set, getItemCount leaves out the add tile.
     */
    private boolean hideAddButton = true;
    private boolean readOnly;

    public MediaAdapter(Context context) {
        this.context = context;
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Null and empty paths are dropped, so positions refer only to the paths kept.
     */
    public void setMediaPaths(List<String> paths) {
        mediaPaths.clear();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                mediaPaths.add(path);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; outside changes show up once the adapter is
     * notified.
     */
    public ArrayList<String> getMediaPaths() {
        return mediaPaths;
    }

    public void clearMedia() {
        if (mediaPaths != null) {
            mediaPaths.clear();
        }
        notifyDataSetChanged();
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_media_item, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindMediaViewHolder(MediaViewHolder holder, int position) {
        // Position size() is the add tile, which has no type icon and no close button.
        if (position == mediaPaths.size()) {
            holder.preview.setImageResource(R.drawable.ic_add_picture);
            holder.typeIcon.setVisibility(View.GONE);
            holder.closeButton.setVisibility(View.GONE);
        } else {
            File file = new File(mediaPaths.get(position));
            ImageLoader.loadFile(context, holder.preview, file);

            // -1 is passed as the fallback type, and only results 5 and 3 get a badge.
            int mediaType = MediaFile.resolveMediaType(mediaPaths.get(position), -1);
            // 5 is video, 3 is gif
            if (mediaType == 5 ||
                    mediaType == 3) {
                holder.typeIcon.setImageResource((mediaType == 5) ?
                        R.drawable.media_type_video : R.drawable.media_type_gif);
                holder.typeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }

            holder.closeButton.setVisibility(View.VISIBLE);
        }
        // Holders are reused, so the tags are refreshed on every bind; both click listeners read
        // the position from them.
        holder.preview.setTag(position);
        holder.closeButton.setTag(position);

        // In read-only mode the close button is hidden for every item, after the branches above.
        if (readOnly) {
            holder.closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMediaViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A single video counts as 1. Nine or more paths give exactly 9, so paths past nine and
        // the add tile are not shown. Otherwise, 4 paths with the add tile visible give 5. An
        // empty list gives 0, so no add tile appears without media.
        if (isSingleVideo()) {
            count = 1;
        } else if (mediaPaths.size() >= 9) {
            count = 9;
        } else if (mediaPaths.size() > 0) {
            count = (readOnly || hideAddButton) ? mediaPaths.size() : mediaPaths.size() + 1;
        }
        return count;
    }

    public boolean isSingleVideo() {
        return mediaPaths.size() == 1 && mediaPaths.get(0) != null &&
                MediaFile.resolveMediaType(mediaPaths.get(0), -1) == 5;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView preview;
        private ImageView typeIcon;
        private View closeButton;

        public MediaViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.media_preview);
            preview.setOnClickListener(view -> {
                int index = (int) view.getTag();

                if (index == mediaPaths.size()) {
                    if (listener != null) {
                        // The limit passed is the room left: with 4 items the listener may add up
                        // to 5.
                        listener.onAddMediaRequested(9 - mediaPaths.size());
                    }
                } else if (index < mediaPaths.size()) {
                    if (listener != null) {
                        listener.onMediaClicked(mediaPaths.get(index));
                    }
                }

            });
            typeIcon = (ImageView) itemView.findViewById(R.id.media_type);
            closeButton = itemView.findViewById(R.id.media_close);
            closeButton.setOnClickListener(view -> {
                int index = (int) view.getTag();
                // The tag is an int, so remove(int) drops the entry at that position. When the
                // last entry goes, onMediaCleared runs first. notifyDataSetChanged then rebinds
                // every holder, so the later tags shift down.
                mediaPaths.remove(index);
                if (mediaPaths.size() == 0) {
                    if (listener != null) {
                        listener.onMediaCleared();
                    }
                }
                notifyDataSetChanged();
            });
        }

    }

    public interface MediaListener {
        void onMediaCleared();

        void onAddMediaRequested(int maxAdd);

        void onMediaClicked(String path);
    }
}
