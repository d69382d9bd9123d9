/*
 * Recommendation row. bindRecommendEntity fills this instance in place from a RecommendPage and
 * returns it, or returns null when the show type is rejected. Show types come in pairs that map to
 * one layout type each. Section, place, show type and wait time are stored in the flag and type
 * fields. Each data entry is copied into recommendList, which is created once per instance, so
 * binding twice appends the second page's entries after the first.
 */
package in.fenravo.bean;

import com.orhanobut.logger.Logger;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommendation row built from a RecommendPage. fenravoType holds -4, -5 or -6 to select the
 * layout.
 */
public class RecommendItem extends FenravoItem {

    /**
     * A holds the page's section and B its place.
     */
    int recommendFlagA, recommendFlagB;
    int recommendType;
    /**
     * Holds the page's wait time, not a sub-type value.
     */
    int recommendSubType;
    List<RecommendData> recommendList = new ArrayList<>();

    public RecommendItem bindRecommendEntity(RecommendPage entity) {
        RecommendItem item = this;
        //check whether the show type is supported
        if (!RecommendPage.isValidSection(entity.getShowType())) {
            // A rejected show type returns null and leaves every field of this instance unchanged.
            item = null;
        } else {
            // map the show type to an item type
            switch (entity.getShowType()) {
                case 0:
                case 2:
                    fenravoType = -4;
                    break;
                case 1:
                case 3:
                    fenravoType = -5;
                    break;
                case 4:
                case 5:
                    fenravoType = -6;
                    break;
                default:
                    // The default case also returns null before any field is set.
                    return null;
            }
            //build recommendFlagA & B
            recommendFlagA = entity.getSection();
            recommendFlagB = entity.getPlace();
            //build recommendType
            recommendType = entity.getShowType();
            //build recommendSubType
            recommendSubType = entity.getWaitTime();

            //build list data
            List<RecommendData> dataList = entity.getData();
            Logger.d("readFromRecommendEntity size:" + dataList.size());
            if (dataList.size() > 0) {
                for (RecommendData recommendData : dataList) {
                    // Each entry is copied, so later changes to the page's data do not reach this
                    // list.
                    RecommendData data = new RecommendData(recommendData);
                    recommendList.add(data);
                }
            }
        }

        return item;
    }

    public int getRecommendType() {
        return recommendType;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this item.
     */
    public List<RecommendData> getRecommendList() {
        return recommendList;
    }

}
