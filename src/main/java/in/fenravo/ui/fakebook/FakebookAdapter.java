/*
 * Shows one card per template label, with the label name, up to three template previews and a
 * "more" link. onBindViewHolder fills three fixed slots from the label's template list and hides
 * any slot that has no template. It tags each shown slot with its Template and tags the more link
 * with the adapter position. The holder's single click handler reads those tags back. A slot opens
 * FakeTempletActivity for its template, while the more link looks up the label in items by
 * position and opens FakeCardActivity with it. Night-mode colours are set once per holder, when it
 * is created.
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
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FakebookAdapter extends RecyclerView.Adapter<FakebookAdapter.FakebookViewHolder> {

    private Context context;

    private List<TemplateLabel> items = new ArrayList<>();

    public FakebookAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held by reference and no change notification is sent here, so the caller must
     * refresh the adapter after replacing it.
     */
    public void setItems(List<TemplateLabel> items) {
        this.items = items;
    }

    @Override
    public FakebookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fakebook_item_layout, parent, false);
        SkinManager.getInstance().injectSkin(view);
        return new FakebookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FakebookViewHolder holder, int position) {
        TemplateLabel label = items.get(position);
        holder.titleView.setText(label.getLabelName());
        // up to three templates are previewed per label
        if (label.getTemplates() != null && label.getTemplates().size() > 0) {
            // Slots fill in order. With two templates, slots 1 and 2 are shown and slot 3 is made
            // INVISIBLE. Templates after the third are never shown in the card.
            Template templet1 = label.getTemplates().get(0);
            holder.templetName1.setText(templet1.getTitle());

            ImageLoader.loadThumBitmap(context, holder.templetImage1, templet1.getPreviewUrl(), null, 0, 0, Priority.HIGH);

            // Each shown slot gets its tag reset on every bind, so a recycled holder opens the
            // current template. A slot hidden on a later bind keeps its old tag, but being
            // INVISIBLE it takes no clicks.
            holder.templetView1.setTag(templet1);
            holder.templetView1.setVisibility(View.VISIBLE);

            if (label.getTemplates().size() > 1) {
                Template templet2 = label.getTemplates().get(1);
                holder.templetName2.setText(templet2.getTitle());

                ImageLoader.loadThumBitmap(context, holder.templetImage2, templet2.getPreviewUrl(), null, 0, 0, Priority.HIGH);

                holder.templetView2.setTag(templet2);
                holder.templetView2.setVisibility(View.VISIBLE);

                if (label.getTemplates().size() > 2) {
                    Template templet3 = label.getTemplates().get(2);
                    holder.templetName3.setText(templet3.getTitle());

                    ImageLoader.loadThumBitmap(context, holder.templetImage3, templet3.getPreviewUrl(), null, 0, 0, Priority.HIGH);

                    holder.templetView3.setTag(templet3);
                    holder.templetView3.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so an empty slot still takes up its space in the
                    // layout.
                    holder.templetView3.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.templetView2.setVisibility(View.INVISIBLE);
                holder.templetView3.setVisibility(View.INVISIBLE);
            }

            // The position is stored as a boxed Integer and indexed into items on click. It is the
            // position at the last bind, so it stays correct only while items has not changed
            // since then.
            holder.moreView.setTag(position);
            // The link is shown only when getMore() is above zero. A value of 0 makes it GONE, so
            // it takes no space either.
            holder.moreView.setVisibility(label.getMore() > 0 ? View.VISIBLE : View.GONE);
        } else {
            // A label with a null or empty template list shows no previews and no more link,
            // whatever getMore() returns.
            holder.templetView1.setVisibility(View.INVISIBLE);
            holder.templetView2.setVisibility(View.INVISIBLE);
            holder.templetView3.setVisibility(View.INVISIBLE);
            holder.moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FakebookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        private TextView titleView;
        private TextView moreView;

        private View templetView1;
        private View templetView2;
        private View templetView3;

        private TextView templetName1;
        private TextView templetName2;
        private TextView templetName3;

        private ImageView templetImage1;
        private ImageView templetImage2;
        private ImageView templetImage3;

        public FakebookViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.card_title);
            moreView = (TextView) itemView.findViewById(R.id.fake_more);
            moreView.setOnClickListener(this);

            templetView1 = itemView.findViewById(R.id.fake_templet1);
            templetView1.setOnClickListener(this);

            templetView2 = itemView.findViewById(R.id.fake_templet2);
            templetView2.setOnClickListener(this);

            templetView3 = itemView.findViewById(R.id.fake_templet3);
            templetView3.setOnClickListener(this);

            templetName1 = (TextView) itemView.findViewById(R.id.templet1_name);
            templetName2 = (TextView) itemView.findViewById(R.id.templet2_name);
            templetName3 = (TextView) itemView.findViewById(R.id.templet3_name);

            templetImage1 = (ImageView) itemView.findViewById(R.id.templet1_image);
            templetImage2 = (ImageView) itemView.findViewById(R.id.templet2_image);
            templetImage3 = (ImageView) itemView.findViewById(R.id.templet3_image);

            // Night mode is checked only here, so an existing holder keeps the colours it was
            // created with.
            if (SkinManager.getInstance().isNightMode()) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.card_bg_night));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
                moreView.setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
            }

        }

        @Override
        public void onClick(View v) {
            Template templet;
            switch (v.getId()) {
                case R.id.fake_more:
                    // Unboxes the Integer position stored by onBindViewHolder.
                    int position = (int) v.getTag();
                    TemplateLabel templetLabel = items.get(position);
                    FakeCardActivity.start(context, templetLabel);
                    break;
                case R.id.fake_templet1:
                case R.id.fake_templet2:
                case R.id.fake_templet3:
                    templet = (Template) v.getTag();
                    // A slot that has never been bound with a template has no tag, so this check
                    // skips it.
                    if (templet != null) {
                        FakeTempletActivity.start(context, templet.getId(), templet.getTitle());
                    }
                    break;
            }
        }
    }
}
