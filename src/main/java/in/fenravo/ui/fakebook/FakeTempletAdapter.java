/*
 * Shows a flat list of templates as cards, each with a title and a thumbnail, and opens a
 * template's screen when its card is tapped. onCreateViewHolder inflates a card, applies the
 * current skin and builds a holder. onBindViewHolder fills the holder and stores the bound
 * Template as the root view's tag. onClick reads that tag back to get the id and title it passes
 * to FakeTempletActivity.start.
 */
package in.fenravo.ui.fakebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.data.network.entity.Template;
import in.fenravo.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FakeTempletAdapter extends RecyclerView.Adapter<FakeTempletAdapter.FakeTempletViewHolder> {

    private Context context;

    private List<Template> items = new ArrayList<>();

    public FakeTempletAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored, so the previous list stays in place. The list is kept by reference
     * and no change notification is sent, so the caller must refresh the adapter afterwards.
     */
    public void setItems(List<Template> items) {
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public FakeTempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fake_card_item_layout, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new FakeTempletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FakeTempletViewHolder holder, int position) {

        Template templet = items.get(position);
        holder.templetName.setText(templet.getTitle());

        ImageLoader.loadThumBitmap(context, holder.templetImage, templet.getPreviewUrl(), null, 0, 0, Priority.HIGH);
        // The tag is replaced on every bind, so a recycled holder's click opens the template it
        // now shows rather than the one it first displayed.
        holder.rootView.setTag(templet);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FakeTempletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        private ImageView templetImage;
        private TextView templetName;

        public FakeTempletViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            rootView.setOnClickListener(this);

            templetImage = (ImageView) itemView.findViewById(R.id.templet_image);
            templetName = (TextView) itemView.findViewById(R.id.templet_name);

            // The night-mode colour is applied once, when the holder is created, not on each bind.
            if (SkinManager.getInstance().isNightMode()) {
                templetName.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The listener sits on the root view, so this case matches only if the card
                // layout's root carries the templet_item id; any other id does nothing.
                case R.id.templet_item:
                    Template templet = (Template) v.getTag();
                    FakeTempletActivity.start(context, templet.getId(), templet.getTitle());
                    break;
            }
        }
    }
}
