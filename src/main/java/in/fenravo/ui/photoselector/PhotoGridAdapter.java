/*
 * Backs a grid of local photo files that can be selected. Each cell loads its image from the
 * item's path through BpgGlide and, while selection mode is on, shows a check icon and a mask for
 * items in selectedItems. The selection is a list of PhotoItem references. selectByPaths adds to
 * it by matching paths without regard to case, and toggleSelection flips one item; both redraw the
 * grid. Cell size comes from setImageSize. Until it is called with a positive value, no image is
 * loaded and cells keep the MATCH_PARENT params.
 */
package in.fenravo.ui.photoselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import in.fenravo.R;
import in.fenravo.bpg.BpgGlide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private List<PhotoItem> images;
    /**
     * Starts true, so check icons show until setSelectionMode(false) is called and the grid is
     * redrawn.
     */
    private boolean selectionMode = true;
    /**
     * Membership is tested with List.contains, so it depends on PhotoItem equality and costs a
     * linear scan for each bound cell.
     */
    private List<PhotoItem> selectedItems = new ArrayList<>();
    private LayoutInflater inflater;
    private int imageSize;
    private PhotoSelectCallback callback;
    private Context context;
    private AbsListView.LayoutParams itemParams;

    public PhotoGridAdapter(Context context, List<PhotoItem> images, PhotoSelectCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.images = images;
        this.callback = callback;
        // Placeholder params that fill the parent; setImageSize replaces them with an
        // imageSize-by-imageSize square shared by every cell.
        this.itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds to the current selection rather than replacing it. Paths that match no image are
     * skipped, and items already selected are not added twice. The redraw runs whenever the
     * selection is non-empty afterwards, even if this call added nothing.
     */
    public void selectByPaths(ArrayList<String> paths) {
        PhotoItem item;
        for (String path : paths) {
            item = findImageByPath(path);
            if (item != null && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first image whose path equals imagePath ignoring case. Returns null when images
     * is null or empty, or when no path matches.
     */
    private PhotoItem findImageByPath(String imagePath) {
        PhotoItem result = null;
        if (images != null && images.size() > 0) {
            for (PhotoItem item : images) {
                if (item.path.equalsIgnoreCase(imagePath)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    public void setImageSize(int imageSize) {
        // The equality check stops repeated calls with the same size from rebuilding the params
        // and redrawing the whole grid.
        if (this.imageSize != imageSize) {
            this.imageSize = imageSize;
            this.itemParams = new AbsListView.LayoutParams(this.imageSize, this.imageSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public PhotoItem getImage(int position) {
        return images.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder;
        // The holder is stored as the view's tag by PhotoViewHolder's constructor. A recycled view
        // without such a tag is thrown away and a new one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.imageselector_item_image, parent, false);
            viewHolder = new PhotoViewHolder(convertView);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
            if (viewHolder == null) {
                convertView = inflater.inflate(R.layout.imageselector_item_image, parent, false);
                viewHolder = new PhotoViewHolder(convertView);
            }
        }
        // 设置显示
        if (selectionMode) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            // Both branches set the icon and the mask because recycled cells keep whatever state
            // the previous item left.
            if (selectedItems.contains(getImage(position))) {
                viewHolder.checkView.setImageResource(R.drawable.ic_radio_select_pressed);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setImageResource(R.drawable.ic_radio_select);
                viewHolder.maskView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
        }
        // 显示图片
        if (imageSize > 0) {
            BpgGlide.getGlideRequests(context)
                    .load(new File(getImage(position).path))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.imageselector_photo)
                    )
                    .into(viewHolder.photoImage);
        }
        // 设置layout
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // The params are swapped only when the height differs. For example, after
        // setImageSize(240) a freshly inflated cell gets the shared 240×240 params. Before any
        // size is set, imageSize is 0, which never equals MATCH_PARENT's -1, so the fill params
        // are reapplied on every bind.
        if (params.height != imageSize) {
            convertView.setLayoutParams(itemParams);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Does not notify the adapter; the caller must trigger a redraw for cells to change.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Removes the item if it is selected and adds it otherwise, compared by equality, then always
     * redraws.
     */
    public void toggleSelection(PhotoItem item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    // 多选类
    class PhotoViewHolder {
        /**
         * 图片控件
         */
        ImageView photoImage;
        /**
         * 遮罩层
         */
        View maskView;
        /**
         * 选中标志
         */
        ImageView checkView;

        /**
         * Tags the view with this holder so that getView can reuse it when the view is recycled.
         */
        PhotoViewHolder(View view) {
            photoImage = (ImageView) view.findViewById(R.id.photo_image);
            maskView = view.findViewById(R.id.photo_mask);
            checkView = (ImageView) view.findViewById(R.id.photo_check);
            view.setTag(this);
        }
    }
}
