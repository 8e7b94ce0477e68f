// Stand-in for the Baidu search SDK class SuggestionResult: the places suggested for a text.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /**
     * Unlike the SDK class, this stub keeps no location (pt) for the suggested place.
     */
    public static class SuggestionInfo {
        private final String key;
        private final String city;
        private final String district;
        private final String uid;

        SuggestionInfo(String key, String city, String district, String uid) {
            this.key = key;
            this.city = city;
            this.district = district;
            this.uid = uid;
        }

        public String getKey() {
            return key;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getUid() {
            return uid;
        }
    }
}
