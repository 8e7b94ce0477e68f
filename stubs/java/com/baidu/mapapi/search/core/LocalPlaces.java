// Part of the stand-in for the Baidu search service (no Baidu class of this name): the places the
// stand-in SuggestionSearch and PoiSearch search in. The Java system property baidu.places may name
// a UTF-8 text file with one place a line, "uid,name,city,district,latitude,longitude" (blank lines
// and lines starting with # are skipped); without it a small built-in list is used. The file is
// read at each search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalPlaces {

    private static final List<String> DEFAULT_PLACES = Arrays.asList(
            "bj001,天安门,北京市,东城区,39.915119,116.403963",
            "bj002,北京站,北京市,东城区,39.910353,116.433883",
            "bj003,王府井大街,北京市,东城区,39.919412,116.417929",
            "bj004,北京西站,北京市,丰台区,39.901043,116.328209",
            "bj005,北京南站,北京市,丰台区,39.871306,116.385962",
            "bj006,中关村大街,北京市,海淀区,39.983928,116.322617",
            "bj007,国家体育场,北京市,朝阳区,39.998859,116.403084",
            "bj008,首都国际机场,北京市,顺义区,40.085156,116.610219",
            "sh001,上海火车站,上海市,静安区,31.255813,121.462473",
            "sh002,外滩,上海市,黄浦区,31.245105,121.497013",
            "sh003,上海虹桥站,上海市,闵行区,31.200367,121.327834",
            "gz001,广州南站,广州市,番禺区,22.994767,113.275933");

    /** The places whose city, district and name together contain the keyword, in the given city if any. */
    public static List<PoiInfo> search(String keyword, String city) {
        List<PoiInfo> result = new ArrayList<>();
        for (PoiInfo place : all()) {
            boolean inCity = city == null || city.isEmpty() || city.contains(place.city) || place.city.contains(city);
            if (keyword != null && inCity && (place.city + place.area + place.name).contains(keyword)) {
                result.add(place);
            }
        }
        return result;
    }

    /** The place with this uid, or null. */
    public static PoiInfo find(String uid) {
        for (PoiInfo place : all()) {
            if (place.uid.equals(uid)) {
                return place;
            }
        }
        return null;
    }

    private static List<PoiInfo> all() {
        List<String> lines = DEFAULT_PLACES;
        String file = System.getProperty("baidu.places");
        if (file != null) {
            try {
                lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("baidu.places: " + file, e);
            }
        }
        List<PoiInfo> places = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",");
            PoiInfo place = new PoiInfo();
            place.uid = fields[0].trim();
            place.name = fields[1].trim();
            place.city = fields[2].trim();
            place.area = fields[3].trim();
            place.location = new LatLng(Double.parseDouble(fields[4].trim()), Double.parseDouble(fields[5].trim()));
            places.add(place);
        }
        return places;
    }
}
