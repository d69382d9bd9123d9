/*
 * Shared click and logging behaviour for every ad entity. A view that registers the entity as its
 * OnClickListener routes its clicks to performAction, and toString prints the display fields with
 * the wrapped ad described by getOriginalInfo.
 */
package com.alsatec.fineadsdk.f;

import android.view.View;

/**
 * Wraps a network-specific ad object T. The display fields default to "" rather than null.
 * Subclasses supply binding the network's ad, view binding, release and the click action.
 */
public abstract class FineAdEntity<T> implements View.OnClickListener {

    public String action = "";
    /**
     * Set by the constructor, and setOriAd lets a subclass swap it later.
     */
    public T oriEntity;

    public String title = "";
    public String subTitle = "";
    public String describe = "";
    public String logoUrl = "";
    public String posterUrl = "";
    public String rating = "";
    public String tag = "";
    public String width = "";
    public String height = "";

    public View view;

    public abstract void destroy();

    public FineAdEntity(T oriEntity) {
        this.oriEntity = oriEntity;
    }

    public abstract void attachView(View view);

    public abstract void detachView(View view);

    public abstract void setOriAd(T oriEntity);

    /**
     * The clicked view v is ignored, so every view sharing this listener triggers the same action.
     */
    @Override
    public void onClick(View v) {
        performAction();
    }

    @Override
    public String toString() {
        // tag and view are left out of the text.
        return "FineAdEntity{" +
                "action='" + action + '\'' +
                ", oriEntity=" + getOriginalInfo() +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                '}';
    }

    protected abstract String getOriginalInfo();

    protected abstract void performAction();
}
