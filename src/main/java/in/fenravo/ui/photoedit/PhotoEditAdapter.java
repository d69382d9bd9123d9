/*
 * Feeds a RecyclerView of overlay choices for one photo and picks a row layout from each
 * MediaItem's type: types 1 and 2 use ModeViewHolder, which draws the photo at photoPath under
 * bars or a corner sticker, and type 3 uses StickerViewHolder, which shows the sticker image
 * alone. Network images are looked up in StoragePaths.stickerDir under the URL's last path segment
 * and loaded from there when the file exists; otherwise they are fetched and written there on
 * success. A click stores the row as selectedPosition, rebinds every row so only that row shows
 * its mode_select marker, and reports the item to the SelectListener, with the loaded bitmap for
 * sticker rows.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.data.network.entity.MediaItem;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.List;

//展示下方的贴图列表
public class PhotoEditAdapter extends RecyclerView.Adapter {

    private List<MediaItem> items;
    private String photoPath;
    private SelectListener listener;
    /**
     * Adapter position of the chosen row; -1 means none, so no row matches and every mode_select
     * marker stays hidden.
     */
    private int selectedPosition = -1;
    private Context context;
    /**
     * Sticker bitmaps keyed by adapter position, filled by StickerViewHolder load callbacks and
     * read on click; a position whose load has not finished yet returns null.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    public PhotoEditAdapter(Context context, String photoPath) {
        this.context = context;
        this.photoPath = photoPath;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so a notify call is
     * needed afterwards for the rows to change.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View layoutView = null;
        switch (viewType) {
            case 1:
            case 2:
                layoutView = inflater.inflate(R.layout.photo_mode_item_layout, parent, false);
                holder = new ModeViewHolder(layoutView);
                break;
            case 3:
                layoutView = inflater.inflate(R.layout.photo_stick_item_layout, parent, false);
                holder = new StickerViewHolder(layoutView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = items.get(position);
        if (holder instanceof ModeViewHolder) {
            ((ModeViewHolder) holder).bind(item, position);
        } else if (holder instanceof StickerViewHolder) {
            ((StickerViewHolder) holder).bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns MediaItem.getType() unchanged, so onCreateViewHolder switches directly on the type
     * codes the data carries.
     */
    @Override
    public int getItemViewType(int position) {
        MediaItem item = items.get(position);
        return item.getType();
    }

    /**
     * Mode rows call the one-argument form and sticker rows call the two-argument form.
     */
    public interface SelectListener {
        void onItemSelected(MediaItem item);
        void onItemSelected(MediaItem item, Bitmap bitmap);
    }
    //展示表情网络或内部图片的ViewHolder
    public class ModeViewHolder extends RecyclerView.ViewHolder {

        private View topBar, bottomBar, insideBar;
        private ImageView bottomLeft, bottomRight, photoPreview, photoProperty;
        private View modeSelect;

        ModeViewHolder(View itemView) {
            super(itemView);
            topBar = itemView.findViewById(R.id.top_bar);
            bottomBar = itemView.findViewById(R.id.bottom_bar);
            insideBar = itemView.findViewById(R.id.inside_bar);
            bottomLeft = (ImageView) itemView.findViewById(R.id.bottom_left);
            bottomRight = (ImageView) itemView.findViewById(R.id.bottom_right);
            //图片表情预览
            photoPreview = (ImageView) itemView.findViewById(R.id.photo_preview);
            photoProperty = (ImageView) itemView.findViewById(R.id.photo_property);
            modeSelect = itemView.findViewById(R.id.mode_select);
            // The position comes from the tag that bind stores on the item view.
            // notifyDataSetChanged rebinds every visible row, so the previously selected row hides
            // its marker.
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) listener.onItemSelected(items.get(position));
            });
        }
//展示表情网络或内部图片list
        void bind(MediaItem item, int position) {
            switch (item.getType()) {

                // Type-2 rows choose overlay bars by position: 0 shows only the inside bar, 1 only
                // the top bar, 2 only the bottom bar, 3 both top and bottom, and any later
                // position only the bottom bar.
                case 2:
                    insideBar.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    topBar.setVisibility(position == 1 || position == 3 ? View.VISIBLE : View.GONE);
                    bottomBar.setVisibility(position >= 2 ? View.VISIBLE : View.GONE);
                    break;
                case 1://网络图片表情
                    // The file name is the URL's last path segment, which is the same name the
                    // save below writes to.
                    String fileName = AppUtils.getLastPathSegment(item.getUrl());
                    File photo = new File(StoragePaths.stickerDir + "/" + fileName);//判断是否下载
                    if (photo.exists()) {
                        // Side 1 puts the sticker in the bottom-left view; any other side uses the
                        // bottom-right view.
                        ImageLoader.loadFile(context, item.getSide() == 1 ? bottomLeft : bottomRight, photo);
                    } else {
                        //缓存图片表情
                        ImageLoader.loadBitmap(context, item.getSide() == 1 ? bottomLeft : bottomRight, item.getUrl(), new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                Logger.e("loadFail:");
                            }

                            @Override
                            public void onImageReady(Rect size, Object resource) {
                                if (resource instanceof Bitmap) {
                                    // Saving under that name lets later binds take the disk branch
                                    // instead of fetching again.
                                    AppUtils.saveBitmapToSdcard(StoragePaths.stickerDir, fileName, (Bitmap) resource);
                                }
                            }
                        }, 0);
                    }

                    // Badge 1 shows the new icon, badge 2 shows the hot icon, and any other value
                    // hides the label; each branch sets visibility because the view is reused
                    // across rows.
                    if (item.getBadge() == 1) {
                        photoProperty.setImageResource(R.drawable.ic_new);
                        photoProperty.setVisibility(View.VISIBLE);
                    } else if (item.getBadge() == 2) {
                        photoProperty.setImageResource(R.drawable.ic_hot);
                        photoProperty.setVisibility(View.VISIBLE);
                    } else {
                        photoProperty.setVisibility(View.GONE);
                    }

                    bottomBar.setVisibility(View.VISIBLE);
                    bottomLeft.setVisibility(item.getSide() == 1 ? View.VISIBLE : View.GONE);
                    bottomRight.setVisibility(item.getSide() == 2 ? View.VISIBLE : View.GONE);
                    break;
            }
            // Runs for every type: it marks the selected row and draws the edited photo as the
            // preview under the overlay.
            modeSelect.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            ImageLoader.loadFile(context, photoPreview, new File(photoPath));
            // The click listener reads this tag, so it is reset on every bind to match the row's
            // current position.
            itemView.setTag(position);
        }
    }
    //选中的内部图片或网络表情的ViewHolder
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoSubImage;
        private ImageView modeSelect;

        StickerViewHolder(View itemView) {
            super(itemView);
            photoSubImage = (ImageView) itemView.findViewById(R.id.photo_sub_image);
            modeSelect = (ImageView) itemView.findViewById(R.id.mode_select);
            // Follows the same selection flow as mode rows, but also passes the bitmap cached for
            // this position.
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                selectedPosition = position;
                notifyDataSetChanged();

                Logger.d((Object) ("onClick selectId:" + selectedPosition));
                if (listener != null)
                    listener.onItemSelected(items.get(position), bitmapCache.get(position));

            });
        }

        /**
         * Both branches use the Orig loaders and store the delivered Bitmap in bitmapCache under
         * this position, so a click can pass it on without loading it again.
         */
        void bind(MediaItem item, int position) {
            String fileName = AppUtils.getLastPathSegment(item.getUrl());
            File photo = new File(StoragePaths.stickerDir + "/" + fileName);
            if (photo.exists()) {
                ImageLoader.loadFileOrigBitmap(context, photoSubImage, photo, new ImageLoader.ImageCallback() {
                    @Override
                    public void onImageFailed() {

                    }

                    @Override
                    public void onImageReady(Rect size, Object resource) {
                        if (resource instanceof Bitmap) {
                            // The callback keeps the position from bind time, so the bitmap lands
                            // under the row that requested it.
                            bitmapCache.append(position, (Bitmap) resource);
                        }
                    }
                });
            } else {
                ImageLoader.loadOrigBitmap(context, photoSubImage, item.getUrl(), new ImageLoader.ImageCallback() {
                    @Override
                    public void onImageFailed() {
                        Logger.e("loadFail:");
                    }

                    @Override
                    public void onImageReady(Rect size, Object resource) {
                        if (resource instanceof Bitmap) {
                            bitmapCache.append(position, (Bitmap) resource);
                            // A network load fills the cache and also writes the file, so later
                            // binds take the disk branch.
                            AppUtils.saveBitmapToSdcard(StoragePaths.stickerDir, fileName, (Bitmap) resource);
                        }
                    }
                }, 0);
            }
            modeSelect.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            itemView.setTag(position);
        }
    }
}
