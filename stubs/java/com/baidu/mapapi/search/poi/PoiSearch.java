// Stand-in for the Baidu search SDK class PoiSearch (an outside search service): looks places of
// LocalPlaces up by uid. As with the real SDK the answer comes later, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchPoiDetail(final PoiDetailSearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiDetailInfo> details = new ArrayList<>();
                for (String uid : String.valueOf(option.poiUids).split(",")) {
                    PoiInfo place = LocalPlaces.find(uid.trim());
                    if (place != null) {
                        details.add(new PoiDetailInfo(place.location));
                    }
                }
                if (listener != null) {
                    listener.onGetPoiDetailResult(new PoiDetailSearchResult(details.isEmpty() ? null : details));
                }
            }
        });
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }
}
