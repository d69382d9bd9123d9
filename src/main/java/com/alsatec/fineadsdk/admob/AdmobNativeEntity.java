/*
 * Wraps one AdMob ad, either an app install or content native ad or an interstitial, as a
 * FineAdEntity. setOriAd copies headline, body, image URLs and call-to-action into the shared
 * fields; attachView then moves a caller's view inside AdMob's matching native container so taps
 * are credited to the ad, and destroy releases the native ad.
 */
package com.alsatec.fineadsdk.admob;

import android.view.View;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdmobNativeEntity<T> extends FineAdEntity {

    /**
     * Containers are created on first attach and reused, so re-attaching does not nest a second
     * container.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

    public AdmobNativeEntity(Object adEntity) {
        super(adEntity);
    }

    @Override
    public void setOriAd(Object adEntity) {
        if (oriEntity == null) {
            oriEntity = adEntity;
        } else if (oriEntity != adEntity) {
            return;
        }

        if (oriEntity instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) oriEntity;
            fillAppInstallAd(appInstallAd);
        } else if (oriEntity instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) oriEntity;
            fillContentAd(contentAd);
        }
    }

    /**
     * The poster is the first image and is left unchanged when there are none; rating is the star
     * rating as text, so 4.5 gives "4.5" and a missing rating gives "null".
     */
    private void fillAppInstallAd(NativeAppInstallAd appInstallAd) {
        title = appInstallAd.getHeadline().toString();
        describe = appInstallAd.getBody().toString();
        logoUrl = appInstallAd.getIcon().getUri().toString();
        if (!appInstallAd.getImages().isEmpty())
            posterUrl = appInstallAd.getImages().get(0).getUri().toString();
        action = appInstallAd.getCallToAction().toString();
        rating = String.valueOf(appInstallAd.getStarRating());
    }

    /**
     * Logo and images are optional; any exception stops copying, leaving the remaining fields as
     * they were.
     */
    private void fillContentAd(NativeContentAd contentAd) {
        try {
            title = contentAd.getHeadline().toString();
            describe = contentAd.getBody().toString();
            if (contentAd.getLogo() != null) {
                logoUrl = contentAd.getLogo().getUri().toString();
            }
            if (!contentAd.getImages().isEmpty()) {
                posterUrl = contentAd.getImages().get(0).getUri().toString();
            }
            action = contentAd.getCallToAction().toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void attachView(View adView) {
        if (oriEntity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
        if (oriEntity instanceof NativeAppInstallAd) {
            AdUtils.logDebug("registerAdView NativeAppInstallAd");
            registerAppInstallView(adView);
        } else if (oriEntity instanceof NativeContentAd) {
            AdUtils.logDebug("registerAdView NativeContentAd");
            registerContentView(adView);
        }
    }


    @Override
    public void detachView(View adView) {

    }

    /**
     * Puts adView inside a NativeAppInstallAdView that takes its place in the parent with the same
     * layout params, and makes the whole view the call-to-action. adView needs a parent ViewGroup.
     * On a repeat call adView already sits in the container, so the container's own parent and
     * params are used; the container is emptied, refilled with adView and re-added to that parent.
     */
    private void registerAppInstallView(View adView) {
        ViewGroup parent = (ViewGroup) adView.getParent();
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (appInstallAdView != null && parent == appInstallAdView) {
            layoutParams = appInstallAdView.getLayoutParams();
            parent = (ViewGroup) appInstallAdView.getParent();
        }
        if (appInstallAdView == null) {
            appInstallAdView = new NativeAppInstallAdView(parent.getContext());
        }
        appInstallAdView.removeAllViews();
        parent.removeView(adView);
        appInstallAdView.addView(adView);
        appInstallAdView.setCallToActionView(adView);
        appInstallAdView.setNativeAd((NativeAppInstallAd) oriEntity);
        if (appInstallAdView.getParent() != null) {
            ((ViewGroup) appInstallAdView.getParent()).removeView(appInstallAdView);
        }
        parent.addView(appInstallAdView, layoutParams);
    }

    /**
     * Same wrapping as registerAppInstallView, with a NativeContentAdView container.
     */
    private void registerContentView(View adView) {
        ViewGroup parent = (ViewGroup) adView.getParent();
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (contentAdView != null && parent == contentAdView) {
            layoutParams = contentAdView.getLayoutParams();
            parent = (ViewGroup) contentAdView.getParent();
        }
        if (contentAdView == null) {
            contentAdView = new NativeContentAdView(parent.getContext());
        }
        contentAdView.removeAllViews();
        parent.removeView(adView);
        contentAdView.addView(adView);
        contentAdView.setCallToActionView(adView);
        contentAdView.setNativeAd((NativeContentAd) oriEntity);
        if (contentAdView.getParent() != null) {
            ((ViewGroup) contentAdView.getParent()).removeView(contentAdView);
        }
        parent.addView(contentAdView, layoutParams);
    }


    @Override
    public void destroy() {
        if (oriEntity != null) {
            if (oriEntity instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) oriEntity).destroy();
            } else if (oriEntity instanceof NativeContentAd) {
                ((NativeContentAd) oriEntity).destroy();
            }
            oriEntity = null;
        }
    }

    @Override
    protected void performAction() {

    }

    @Override
    protected String getOriginalInfo() {
        return oriEntity == null ? "null ad entity" : "unknow error";
    }

}
