/*
 * Shows up to nine photo previews of one item in a grid and forwards taps with the tapped index.
 * setFenravoItem picks the URL list by item type and sets two columns for two or four photos,
 * three otherwise. It then refreshes the inner adapter, which reads the shared photoUrls and
 * fenravoItem fields. The grid position passed to the click listener matches the index into
 * photoUrls.
 */
package in.fenravo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.utils.ImageLoader;

public class MulitPhotoGridView extends GridView {
    private OnPhotoClickListener clickListener;
    private PhotoAdapter adapter = new PhotoAdapter();
    private String[] photoUrls;
    private FenravoItem fenravoItem;

    public MulitPhotoGridView(Context context) {
        super(context);
        initListeners();
    }

    public MulitPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public MulitPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    /**
     * Runs from every constructor, so the adapter and item click handling exist before any item is
     * set; taps are dropped while no listener is set.
     */
    private void initListeners() {
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            if (clickListener != null) {
                clickListener.onPhotoClick(position, view);
            }
        });
    }

    public void setMulitPhotoClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFenravoItem(FenravoItem fenravoItem) {
        this.fenravoItem = fenravoItem;
        // Type 11 takes each media entry's preferred preview URL; every other type splits
        // mediaPreviewUrl on commas, so "a,b,c" gives three URLs.
        if (fenravoItem.fenravoType == 11) {
            // A null or empty media list returns at once, leaving photoUrls, the column count and
            // the adapter as they were.
            if (fenravoItem.mediaList == null || fenravoItem.mediaList.size() <= 0)
                return;
            photoUrls = new String[fenravoItem.mediaList.size()];
            for (int i = 0; i < fenravoItem.mediaList.size(); i++) {
                photoUrls[i] = fenravoItem.mediaList.get(i).getPreferredPreviewUrl();
            }
        } else {
            if (!TextUtils.isEmpty(fenravoItem.mediaPreviewUrl)) {
                photoUrls = fenravoItem.mediaPreviewUrl.split(",");
            } else {
                photoUrls = null;
            }
        }

        // Two or four photos fill a 2x1 or 2x2 grid. Other counts, including none, use three
        // columns, so five photos make a row of three and a row of two.
        if (photoUrls != null && (photoUrls.length == 2 || photoUrls.length == 4)) {
            setNumColumns(2);
        } else {
            setNumColumns(3);
        }
        adapter.notifyDataSetChanged();
        setAdapter(adapter);
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int index, View v);
    }

    private class PhotoAdapter extends BaseAdapter {

        public PhotoAdapter() {
        }

        @Override
        public int getCount() {
            int count;
            if (photoUrls == null) {
                count = 0;
            } else {
                // The grid shows at most nine cells even when more URLs are given.
                if (photoUrls.length > 9) {
                    count = 9;
                } else {
                    count = photoUrls.length;
                }
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return photoUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells get a background for the current day or night skin; recycled cells keep
            // the color chosen when they were created.
            if (convertView == null) {
                GifImageView imageView = new GifImageView(parent.getContext());
                boolean isNightMode = SkinManager.getInstance().isNightMode();
                imageView.setBackgroundColor(getContext().getResources().getColor(isNightMode ? R.color.card_media_bg_night : R.color.card_media_bg_day));
                convertView = imageView;
            }

            // A cell is marked as a GIF only when mediaList has an entry at the same position with
            // sub type 3.
            if (fenravoItem.mediaList != null && fenravoItem.mediaList.size() > position && fenravoItem.mediaList.get(position).getSubType() == 3) { //media is gif
                ((GifImageView) convertView).setGif(true);
            } else {
                ((GifImageView) convertView).setGif(false);
            }
            ImageLoader.loadBitmap(parent.getContext(), ((GifImageView) convertView), photoUrls[position], null, 0);
            return convertView;
        }
    }
}
