package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;

/**
 * Receives the outcome of one ad load: the loaded entity through onAdLoaded, or the error.
 */
public interface AdCallback {

    void onAdError(FineAdEntity entity, FineAdError error);

    void onAdLoaded(FineAdEntity adInfo);

}
