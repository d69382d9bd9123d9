/*
 * Feeds a RecyclerView that shows an optional auto-scrolling recommendation banner at position 0,
 * then the followed labels, then the unjoined labels. A position is mapped to a label by
 * subtracting one when the banner is present, then indexing followedLabels before unjoinedLabels.
 * getItemViewType picks the row layout from the position and the home tab id. The adapter keeps
 * the banner pager it last set up, so it can start and stop its auto-scroll and avoid rebuilding
 * pages on every bind. Clicks go to an OnLabelClickListener along with the clicked view's tag cast
 * to Label.
 */
package in.fenravo.ui.explore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class LabelExploreAdapter extends RecyclerView.Adapter<LabelExploreAdapter.LabelViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<Label> followedLabels = new ArrayList<>();
    private List<Label> unjoinedLabels = new ArrayList<>();
    /**
     * When this is non-null, position 0 is the banner and every label position shifts by one.
     */
    private RecommendPage recommendData;

    private OnLabelClickListener listener = null;
    private FenravoHomeTab homeTab;

    /**
     * A null recommendAdapter makes the next bind of position 0 build the banner pages again.
     */
    private RecommendPagerAdapter recommendAdapter;
    /**
     * The pager that last got pages; it is stopped when a different banner holder takes over.
     */
    private AutoScrollViewPager recommendPager;

    public LabelExploreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LabelViewHolder viewHolder = null;
        int layoutId;
        View view;

        LayoutInflater inflater = LayoutInflater.from(context);

        // View types 0, 1 and 103 use label row layouts, 2 uses the banner, and anything else, -1
        // included, gets an empty layout.
        switch (viewType) {
            case 0:
                layoutId = R.layout.fenravo_label_explore_item_layout;
                view = inflater.inflate(layoutId, parent,false);
                break;

            case 103:
                layoutId = R.layout.fenravo_label_item_layout;
                view = inflater.inflate(layoutId, parent,false);
                break;

            case 1:
                layoutId = R.layout.fenravo_label_follow_item_layout;
                view = inflater.inflate(layoutId, parent,false);
                break;

            case 2:
                layoutId = R.layout.fenravo_label_recommend_layout;
                view = inflater.inflate(layoutId, parent,false);
                break;

            default:
                layoutId = R.layout.injoyitem_empty_layout;
                view = inflater.inflate(layoutId, parent, false);
                break;
        }

        // Every row, the banner included, sends its click to onClick.
        SkinManager.getInstance().injectSkin(view);
        view.setOnClickListener(this);
        viewHolder = new LabelViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(LabelViewHolder holder, int position) {
        if (position==0 && recommendData!=null) {
            // The banner pages are built when a new RecommendPage is set or a different banner
            // holder is bound.
            if (recommendAdapter==null || recommendPager!=holder.recommendPager) {
                // Only the previous pager is stopped. When the same holder is bound again with new
                // data, it keeps scrolling and just gets a new adapter.
                if (recommendPager!=null && recommendPager!=holder.recommendPager) {
                    recommendPager.stopAutoScroll();
                }
                List<View> list = new ArrayList<>();
                for (RecommendData data: recommendData.getData()) {
                    // Each RecommendData becomes one page showing its image and summary, with a
                    // click handler bound to that item.
                    View view = LayoutInflater.from(context).inflate(R.layout.recommend_pager_item, null);
                    ImageView image = (ImageView)view.findViewById(R.id.recommend_image);

                    ImageLoader.loadBitmap(context, image, data.getMediaUrl(), null, 0);
                    TextView text = (TextView)view.findViewById(R.id.recommend_text);
                    text.setText(data.getSummary());

                    view.setTag(data);
                    view.setOnClickListener(v -> onRecommendItemClick(data));
                    list.add(view);
                }

                recommendAdapter = new RecommendPagerAdapter(list);
                holder.recommendPager.setAdapter(recommendAdapter);
                holder.recommendPager.setInterval(2000);
                holder.recommendPager.startAutoScroll();
                recommendPager = holder.recommendPager;
                holder.indicator.setViewPager(holder.recommendPager);
                holder.indicator.setCurrentItem(0);
            }
            holder.itemView.setTag(recommendData);
        } else {
            // Example: with a banner and 2 followed labels, position 3 becomes index 2, which is
            // past followedLabels and reads unjoinedLabels.get(0).
            if (recommendData!=null && position>0) {
                position = position - 1;
            }
            Label data;
            if (followedLabels.size() > position) {
                data = followedLabels.get(position);
            } else {
                data = unjoinedLabels.get(position - followedLabels.size());
            }

            holder.title.setText(data.getLabelName());
            ImageLoader.loadBitmap(context, holder.image, data.getLabelImage(), null, R.drawable.ic_author_default);
            if (TextUtils.isEmpty(data.getLabelContent())) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(data.getLabelContent());
            }
            // matched color scheme
            int colorPrimary = context.getResources().getColor(R.color.colorPrimary);
            // joke posts
            String postFormat = context.getResources().getString(R.string.label_joks_post);
            String postText = String.format(postFormat, data.getDetailCount());
            SpannableString postSpanText = new SpannableString(postText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorPrimary);
            // The color span runs from the first space of the formatted text to its end, so only
            // the part before the space keeps the default color.
            int posSplitIndex = postText.indexOf(" ");
            postSpanText.setSpan(colorSpan, posSplitIndex, postText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.posts.setText(postSpanText);

            // joined
            String joinedFormat = context.getResources().getString(R.string.label_joke_join);
            String joinedText = String.format(joinedFormat, data.getSubscriptionCount());
            SpannableString joinedSpanText = new SpannableString(joinedText);
            int joinedSplitIndex = joinedText.indexOf(" ");
            joinedSpanText.setSpan(colorSpan, joinedSplitIndex, joinedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.joined.setText(joinedSpanText);

            // count and followButton are found by id and are null in layouts that lack them, so
            // those parts are skipped.
            if (holder.count != null) {
                String countFormat = context.getResources().getString(R.string.label_joks_new);
                String countText = String.format(countFormat, data.getDetailCountNew());
                SpannableString countSpanText = new SpannableString(countText);
                int splitIndex = countText.indexOf(" ");
                countSpanText.setSpan(new ForegroundColorSpan(colorPrimary), splitIndex, countSpanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.count.setText(countSpanText);
            }

            if (holder.followButton != null) {
                // The button carries the row's Label as its tag; onClick tells the button apart
                // from the row by its id.
                holder.followButton.setOnClickListener(this);
                holder.followButton.setTag(data);
                FenravoLabelListFragment.updateFollowButton(context, holder.followButton, data.getStatus());
            }
            holder.itemView.setTag(data);

            // Background and title color are reset on every bind, because a recycled holder may
            // have been styled for the other skin mode.
            boolean nightMode = SkinManager.getInstance().isNightMode();
            holder.itemView.setBackground(context.getResources().getDrawable(
                    nightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
            holder.title.setTextColor(context.getResources().getColor(
                    nightMode ? R.color.base_text_night : R.color.base_text_day));
        }
    }

    @Override
    public int getItemCount() {
        int size = followedLabels.size() + unjoinedLabels.size();
        // One extra item is counted for the banner when recommendation data is set.
        size += (recommendData!=null)? 1 : 0;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        if (position==0 && recommendData!=null) {
            return 2;
        }

        // For tab 102, rows up to the last followed label are type 1 and later rows are type 0.
        // Example: a banner plus 3 followed labels gives size 4, so positions 1 to 3 are type 1
        // and position 4 onward is type 0. Any other tab uses its id as the view type, and no tab
        // gives -1.
        if (homeTab!=null && homeTab.tabId == 102) {
            int size = followedLabels.size() + ((recommendData!=null)? 1 : 0);
            if (size <= position) {
                viewType = 0;
            }
        } else {
            viewType = (homeTab!=null)? homeTab.tabId : -1;
        }
        return viewType;
    }

    public void setLabelList(List<Label> labels) {
        // Splits at the first label with status 0: everything before it is followed, and
        // everything from it on is unjoined, whatever the later statuses are. Example: statuses
        // 1,1,0,1 give two followed and two unjoined labels. A list with no status 0 is all
        // followed, and one starting with status 0 is all unjoined.
        int unjoinIndex = labels.size();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getStatus()==0) {
                unjoinIndex = i;
                break;
            }
        }
        followedLabels.clear();
        unjoinedLabels.clear();
        Logger.d("setLabelList unjoinIndex:" + unjoinIndex);

        if (unjoinIndex > 0) {
            followedLabels.addAll(labels.subList(0, unjoinIndex));
            if (unjoinIndex < labels.size()) {
                unjoinedLabels.addAll(labels.subList(unjoinIndex, labels.size()));
            }
        } else {
            unjoinedLabels.addAll(labels);
        }

        notifyDataSetChanged();
    }

    public void setLabels(int status, List<Label> labels) {
        // Status 1 replaces only the followed list; any other status replaces only the unjoined
        // list, and the other list is left as it was.
        if (status == 1) {
            followedLabels.clear();
            if (labels.size()>0) {
                followedLabels.addAll(labels);
            }
        } else {
            unjoinedLabels.clear();
            if (labels.size()>0) {
                unjoinedLabels.addAll(labels);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A followed label is removed outright, while an unjoined label only flips its status between
     * 1 and 0 and stays in place. Returning right after remove stops the for-each loop from going
     * on over the changed list.
     */
    public void toggleLabel(int labelId) {
        for (Label joined: followedLabels) {
            if (joined.getLabelId()==labelId) {
                followedLabels.remove(joined);
                notifyDataSetChanged();
                return;
            }
        }

        for (Label unjoin: unjoinedLabels) {
            if (unjoin.getLabelId()==labelId) {
                unjoin.setStatus(unjoin.getStatus()==1? 0 : 1);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The follow button is told apart from the row by its view id; both paths cast the view's
        // tag to Label.
        if (view.getId()==R.id.label_follow) {
            if (listener!=null) {
                listener.onFollowClick(view, (Label)view.getTag());
            }
        } else {
            if (listener!=null) {
                listener.onLabelClick(view, (Label)view.getTag());
            }
        }
    }

    public void setHomeTab(FenravoHomeTab tab) {
        this.homeTab = tab;
    }

    public void setRecommendData(RecommendPage data) {
        this.recommendData = data;
        // Clearing recommendAdapter makes the next bind of position 0 build pages from the new
        // data.
        this.recommendAdapter = null;
        this.notifyDataSetChanged();
    }

    public void onRecommendItemClick(RecommendData data) {
        Logger.d("onRecommendItemClick adUrl:" + data.getAdUrl());
        // URLs starting with http open in WebActivity, URLs starting with #Intent are parsed into
        // an Intent, and all others are ignored.
        if (data.getAdUrl()!=null) {
            if (data.getAdUrl().startsWith("http")) {
                WebActivity.start(context, data.getAdUrl(), "");
            } else if (data.getAdUrl().startsWith("#Intent")) {
                try {
                    Intent intent = Intent.parseUri(data.getAdUrl(), 0);
                    // Before launch, the explicit component and the selector are removed,
                    // BROWSABLE is added and the URI-grant flags are cleared. A parse failure or a
                    // missing activity is caught, and nothing happens.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    context.startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                }
            }
        }
    }

    /**
     * Lets the host resume and pause the banner; both calls do nothing until a banner has been
     * bound.
     */
    public void startAutoScroll() {
        if (recommendPager!=null) recommendPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        if (recommendPager!=null) recommendPager.stopAutoScroll();
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView count;
        private TextView posts;
        private TextView joined;
        private TextView followButton;

        private AutoScrollViewPager recommendPager;
        private CirclePageIndicator indicator;

        private View itemView;

        public LabelViewHolder(View itemView, int viewType) {
            super(itemView);

            // The banner item is sized to the screen width, with a height of width*10/27 in
            // integer math; for example, 1080 px wide gives 400 px high.
            if (viewType==2) {
                this.recommendPager = (AutoScrollViewPager)itemView.findViewById(R.id.recommend_pager);
                this.indicator = (CirclePageIndicator)itemView.findViewById(R.id.indicator);
                this.itemView = itemView.findViewById(R.id.recommend_item);

                ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
                layoutParams.width = AppUtils.getScreenWidth();
                layoutParams.height = AppUtils.getScreenWidth() * 10/27;
                this.itemView.setLayoutParams(layoutParams);
            } else {
                // Row fields that a layout lacks stay null, and bindItem checks count and
                // followButton for that reason.
                this.image = (ImageView) itemView.findViewById(R.id.label_image);
                this.title = (TextView) itemView.findViewById(R.id.label_title);
                this.description = (TextView) itemView.findViewById(R.id.label_description);
                this.count = (TextView) itemView.findViewById(R.id.label_count);
                this.posts = (TextView) itemView.findViewById(R.id.label_posts);
                this.joined = (TextView) itemView.findViewById(R.id.label_joined);
                this.followButton = (TextView) itemView.findViewById(R.id.label_follow);
                this.itemView = itemView.findViewById(R.id.label_item);
            }
        }
    }

    public interface OnLabelClickListener {
        public void onLabelClick(View view, Label label);
        public void onFollowClick(View view, Label label);
    }
}
