package in.fenravo.ad;

import android.view.View;

import com.alsatec.fineadsdk.f.FineAdEntity;

import in.fenravo.bean.FenravoItem;

/**
 * A feed item that carries one loaded ad. The ad's title, description, call to action, logo and
 * poster fill authorName, summary, duration, authorIcon and mediaUrl. Type 0 is the ad card;
 * an ad that brings its own view (a banner) is type -3, the card that hosts that view.
 */
public class FenravoADItem extends FenravoItem {

    private FineAdEntity adEntity;

    public FenravoADItem bindAdEntity(FineAdEntity entity) {
        adEntity = entity;
        fenravoType = entity.view == null ? 0 : -3;
        authorName = entity.title;
        summary = entity.describe;
        duration = entity.action;
        authorIcon = entity.logoUrl;
        mediaUrl = entity.posterUrl;
        mediaWidth = parseSize(entity.width, mediaWidth);
        mediaHeight = parseSize(entity.height, mediaHeight);
        return this;
    }

    private static int parseSize(String size, int defaultSize) {
        try {
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return defaultSize;
        }
    }

    /**
     * The network's own ad object, such as an AdMob NativeContentAd.
     */
    public Object getAd() {
        return adEntity == null ? null : adEntity.oriEntity;
    }

    public View getAdView() {
        return adEntity == null ? null : adEntity.view;
    }

    /**
     * A tap on the card is the ad's action.
     */
    public void handleClick(View view) {
        if (adEntity != null) {
            adEntity.onClick(view);
        }
    }
}
