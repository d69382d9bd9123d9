/*
 * RecyclerView adapter that shows the item card at position 0, then the loaded comments, then a
 * load-more row while hasMore is set; row p for p ≥ 1 shows comment p - 1. appendComments adds
 * pages and keeps the item's commentCount, the empty view and the hot/normal section indexes in
 * step. insertComment puts a new comment at the start of the normal section. Creating the card row
 * supplies the empty view and ad container that later calls reuse. An ad is attached once, by
 * whichever of setAdItem or card creation first finds both present.
 */
package in.fenravo.ui.detail;

import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

public class FenravoDetailAdapter extends RecyclerView.Adapter {

    private FenravoItem item;
    private List<FenravoComment> comments;
    private int viewMode;
    private boolean hasMore;
    /**
     * Passed unchanged to the load-more row's updateLoadState; the constructor starts it at -1.
     */
    private int loadMoreStatus;
    private View emptyView; //无评论View
    /**
     * Set once an ad view is attached; after that refreshAdView does nothing, even for a new
     * adItem.
     */
    private boolean adShown;
    private DetailListener listener;
    private boolean showActions;
    /**
     * firstHotIndex stays -1 unless the first comment is hot. firstNormalIndex is where
     * insertComment adds and where the normal section status is drawn.
     */
    private int firstHotIndex = -1, firstNormalIndex;
    private FenravoADItem adItem;
    /**
     * Taken from the card layout and null until the card view holder is created, so an ad set
     * earlier waits until then.
     */
    private LinearLayout adContainer;
    private View adDivider;

    public FenravoDetailAdapter(DetailListener listener, FenravoItem item, boolean showActions) {
        this.comments = new ArrayList<>();
        // The item is required because every row's view type and binding read it.
        if (item == null) {
            throw new IllegalStateException("FenravoItem is null");
        }

        this.listener = listener;
        this.item = item;
        this.showActions = showActions;

        // This also sets hasMore to true, so a new adapter starts with a load-more row.
        setLoadMoreStatus(-1);
    }

    public void appendComments(List<FenravoComment> comments) {
        // No duplicate check: appending the same page twice shows its comments twice.
        this.comments.addAll(comments);
        notifyDataSetChanged();
        // commentCount is used as the comment total. It is raised to the list size when more
        // comments are loaded. It is lowered only when no pages remain. Example: commentCount 10, 7
        // loaded, hasMore false gives 7.
        if (this.comments.size() > item.commentCount) {
            item.commentCount = this.comments.size();
        } else if (this.comments.size() < item.commentCount && !hasMore) {
            //没有更多评论, 将评论数设置为列表长度
            item.commentCount = this.comments.size();
        }

        // Hot comments are expected at the head of the list. Example: [hot, hot, normal] gives
        // firstHotIndex 0 and firstNormalIndex 2. If every comment is hot, firstNormalIndex is the
        // list size.
        if (this.comments.size() > 0) {
            if (this.comments.get(0).isGod) {
                this.firstHotIndex = 0;
                this.firstNormalIndex = this.comments.size();

                for (int i = 1; i < this.comments.size(); i++) {
                    if (!this.comments.get(i).isGod) {
                        this.firstNormalIndex = i;
                        break;
                    }
                }
            } else {
                this.firstNormalIndex = 0;
            }
        }

        // The empty view follows commentCount, not the size of the loaded list.
        if (this.emptyView != null) {
            if (item.commentCount > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Inserting at firstNormalIndex places the comment after the hot comments. With no comments
     * loaded the index is its default 0, so the comment becomes the first comment row.
     */
    public void insertComment(FenravoComment comment) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        comments.add(firstNormalIndex, comment);

        notifyDataSetChanged();
        item.commentCount++;
    }

    /**
     * Updates only the first comment with this id. notifyItemChanged uses i + 1 because row 0 is
     * the card. The item's godComment like count is synced only when the match is the hot comment
     * at index 0.
     */
    public void updateCommentState(int commentId, int likeCount, int replyCount) {
        for (int i = 0; i < comments.size(); i++) {
            FenravoComment comment = comments.get(i);
            if (comment.commentId == commentId) {
                comment.likeCount = likeCount;
                comment.replyCount = replyCount;
                if (comment.isGod && i == 0) {
                    item.godComment.setLikeCount(comment.likeCount);
                }

                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void setAdItem(FenravoADItem ad) {
        if (ad != null) {
            adItem = ad;
            Logger.d("putAdItem adItem:" + adItem);
            refreshAdView();
        }
    }

    public FenravoADItem getAdItem() {
        return adItem;
    }


    private void refreshAdView() {
        Logger.d("refreshAdView showAd: " + adShown);
        // The ad is attached only once, and only when both the card layout and an ad exist;
        // otherwise a later call does the work.
        if (adShown || adContainer == null || adItem == null) {
            return;
        }

        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

        // A content ad is inflated into the local layout and filled by populateContentAd. Any
        // other ad supplies its own view, which is first removed from its old parent because an
        // Android view can have only one parent.
        if (adItem.getAd() instanceof NativeContentAd) {
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(
                    adContainer.getContext()).inflate(R.layout.admob_detail_ad_content, null);
            populateContentAd((NativeContentAd) adItem.getAd(), adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adDivider.setVisibility(View.VISIBLE);
            adShown = true;
        } else {
            View adView = adItem.getAdView();
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.addView(adView, lp);

                adContainer.setVisibility(View.VISIBLE);
                adDivider.setVisibility(View.VISIBLE);
                adShown = true;
            }
        }
    }


    private void populateContentAd(NativeContentAd contentAd, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.injoyitem_ad_title));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.injoyitem_ad_desc));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.injoyitem_ad_icon));
        // Only night mode recolors the background and texts; in day mode the layout's colors stay.
        if (SkinManager.getInstance().isNightMode()) {
            //夜间模式
            contentAdView.setBackground(ContextCompat.getDrawable(contentAdView.getContext(), R.drawable.base_list_item_bg_night));
            ((TextView)contentAdView.getHeadlineView()).setTextColor(ContextCompat.getColor(contentAdView.getContext(), R.color.card_title_text_night));
            ((TextView)contentAdView.findViewById(R.id.injoyitem_sub_title)).setTextColor(ContextCompat.getColor(contentAdView.getContext(), R.color.card_title_text_night));
            ((TextView)contentAdView.getBodyView()).setTextColor(ContextCompat.getColor(contentAdView.getContext(), R.color.card_summary_text_night));
        }

        ((TextView)contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView)contentAdView.getBodyView()).setText(contentAd.getBody());

        List<NativeAd.Image> images = contentAd.getImages();
        // Only the first image is shown; with no images the image view keeps what the layout gives
        // it.
        if (images.size() > 0) {
            ((ImageView)contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage != null) {
            ((ImageView)contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        contentAdView.setNativeAd(contentAd);
    }


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Every status change also turns hasMore back on, so the load-more row reappears; to hide the
     * row, call setHasMore(false) after this.
     */
    public void setLoadMoreStatus(int status) {
        setHasMore(true);
        loadMoreStatus = status;
        notifyDataSetChanged();
    }

    public FenravoComment getLastComment() {
        if (comments == null || comments.isEmpty()) {
            return null;
        } else {
            return comments.get(comments.size() - 1);
        }
    }


    /**
     * Gives the card row a bottom gap of spacing pixels and every later row a 1px gap that acts as
     * a divider.
     */
    public static class CommentSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing = 20; //20px
        public CommentSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // For XRecyclerView the position comes from its own getItemPosition; the check below
            // treats a negative result as a header or footer row.
            int position = 0;
            if (parent instanceof XRecyclerView) {
                position = ((XRecyclerView)parent).getItemPosition(view);
            } else {
                position = parent.getChildAdapterPosition(view);
            }
            if (position < 0) {
                //Header or FooterView
                outRect.set(0, 0, 0, 0);
            } else if (position == 0) {
                //Header View
                outRect.set(0, 0, 0, spacing);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
        return createItemViewHolder(parent, viewTypeId);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All rows use CommentViewHolder; a row whose view does not implement DetailItemView gets
        // a holder that ignores every bind call.
        bindItemViewHolder((CommentViewHolder) holder, position);
    }

    /**
     * Example: 3 comments with hasMore give 5 rows: card, 3 comments, load-more.
     */
    @Override
    public int getItemCount() {
        int itemCount = comments.size() + 1; //内容卡和评论
        if (hasMore) {
            itemCount++;//底部的加载更多
            return itemCount;
        } else {
            return itemCount;
        }
    }


    /**
     * fenravoType 5 gives view type 101 and any other gives 100; both inflate the same card layout
     * below.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == 0) {
            switch (item.fenravoType) {
                case 5:
                    viewType = 101;
                    break;
                default:
                    viewType = 100;
                    break;
            }
        } else if (hasMore && position == getItemCount() - 1) {
            //加载更多
            viewType = 103;
        } else {
            //Comments
            viewType = 102;
        }

        return viewType;
    }


    public CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        Logger.d("onCreateViewHolder viewType:" + viewType);
        switch (viewType) {
            case 100:
                v = inflater.inflate(R.layout.fenravo_detail_card_view, parent, false);
                // getRootView returns v itself here because the view has not been attached yet, so
                // these lookups search the card layout.
                emptyView = v.getRootView().findViewById(R.id.fenravo_comment_empty);
                adDivider = v.getRootView().findViewById(R.id.detail_ad_divider);
                adContainer = (LinearLayout) v.getRootView().findViewById(R.id.detail_ad_view);
                refreshAdView();
                // The empty view is set from commentCount here as well, since appendComments may
                // run before this holder exists.
                if (item.commentCount > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                break;
            case 101:
                v = inflater.inflate(R.layout.fenravo_detail_card_view, parent, false);
                emptyView = v.getRootView().findViewById(R.id.fenravo_comment_empty);
                adDivider = v.getRootView().findViewById(R.id.detail_ad_divider);
                adContainer = (LinearLayout) v.getRootView().findViewById(R.id.detail_ad_view);
                refreshAdView();
                if (item.commentCount > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                v = inflater.inflate(R.layout.fenravo_detail_item_comment_view, parent, false);
                break;
            case 103:
                v = inflater.inflate(R.layout.fenravo_detail_loadmore_view, parent, false);
                break;
            default:
                v = inflater.inflate(R.layout.injoyitem_empty_layout, parent, false);
                break;
        }

        CommentViewHolder viewHolder = new CommentViewHolder(v);
        viewHolder.setListener(listener);

        return viewHolder;
    }



    /**
     * Comment rows also get bindItem with the whole item before bindComment; position - 1 maps a
     * row to its comment.
     */
    public void bindItemViewHolder(CommentViewHolder holder, int position) {
        Logger.d("onBindViewHolder position:" + position);
        if (position == 0) {
            holder.bindItem(position, item, viewMode, showActions);
        } else if (hasMore && position == getItemCount() - 1) {
            holder.updateLoadState(position, loadMoreStatus);
        } else {
            holder.bindItem(position, item, viewMode, showActions);
            holder.bindComment(position - 1, comments.get(position - 1));
        }

    }


    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private DetailItemView detailView;
        public CommentViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof DetailItemView) {
                detailView = (DetailItemView) itemView;
            }

        }

        void bindItem(int position, FenravoItem fenravoItem, int viewMode, boolean showAction) {
            if (detailView != null) {
                detailView.bindItem(position, fenravoItem, viewMode, showAction);
            }
        }

        /**
         * Status 1 marks the first hot comment, 2 the first normal comment and 0 any other. With
         * no hot comments firstHotIndex is -1, so the first comment gets 2; if every comment is
         * hot, none gets 2.
         */
        void bindComment(int pos, FenravoComment comment) {
            int status = 0;
            if (firstHotIndex == pos) {
                status = 1;
            } else if (firstNormalIndex == pos) {
                status = 2;
            }
            if (detailView != null) {
                detailView.bindComment(pos, comment, status);
            }
        }

        void updateLoadState(int pos, int status) {
            if (detailView != null) {
                detailView.updateLoadState(pos, status);
            }
        }

        void setListener(DetailListener listener) {
            if (detailView != null) {
                detailView.setListener(listener);
            }
        }

    }

}
