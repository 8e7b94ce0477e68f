// Stand-in for the Baidu search SDK class SuggestionSearch (an outside search service): suggests
// the places of LocalPlaces that match the keyword (in the city, if one is given). As with the
// real SDK the answer comes later, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(final SuggestionSearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
                for (PoiInfo place : LocalPlaces.search(option.keyword, option.city)) {
                    suggestions.add(new SuggestionResult.SuggestionInfo(place.name, place.city, place.area, place.uid));
                }
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(suggestions));
                }
            }
        });
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }
}
