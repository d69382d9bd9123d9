package com.alsatec.fineadsdk.d;

import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;

/**
 * Receives error and click events for one loaded ad entity.
 */
public interface AdListener2 {

    void onAdError(FineAdEntity entity, FineAdError error);

    void onAdClick(FineAdEntity adInfo);

}
