/*
 * Grid adapter that shows one thumbnail per saved MediaFile and puts a badge on type 3 and type 5
 * files. Each bound item view carries its position as a tag. The holder forwards clicks to the
 * single listener set by the owner, which reads that tag to know which item was tapped. setItems
 * swaps in a list and refreshes the whole grid, and getItems returns that same list.
 */
package in.fenravo.ui.userSave;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.R;
import in.fenravo.bean.MediaFile;
import in.fenravo.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserSavedAdapter extends RecyclerView.Adapter {
    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Replaced wholesale by setItems, which stores the caller's list itself, not a copy.
     */
    private List<MediaFile> items = new ArrayList<>();


    public UserSavedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds SavedItemHolder instances.
        bindItem((SavedItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<MediaFile> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<MediaFile> getItems() {
        return items;
    }

    public SavedItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_saved_item_layout, parent, false);
        return new SavedItemHolder(view);
    }

    public void bindItem(SavedItemHolder itemHolder, int position) {
        MediaFile item = items.get(position);
        ImageLoader.loadFile(context, itemHolder.thumbnail, item.getFile());

        // Types other than 3 and 5 must hide the badge explicitly, since a recycled holder may
        // still show one from the item it displayed before.
        if (item.getFileType() == 3) {
            itemHolder.typeBadge.setImageResource(R.drawable.media_type_gif);
            itemHolder.typeBadge.setVisibility(View.VISIBLE);
        } else if (item.getFileType() == 5) {
            itemHolder.typeBadge.setImageResource(R.drawable.media_type_video);
            itemHolder.typeBadge.setVisibility(View.VISIBLE);
        } else {
            itemHolder.typeBadge.setVisibility(View.GONE);
        }
        // The click listener reads this tag back as the item's index, so it has to be set on every
        // bind.
        itemHolder.itemView.setTag(position);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class SavedItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        ImageView typeBadge;

        public SavedItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnail = itemView.findViewById(R.id.media_image);
            typeBadge = itemView.findViewById(R.id.media_type);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
