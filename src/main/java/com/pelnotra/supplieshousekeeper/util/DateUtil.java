package com.pelnotra.supplieshousekeeper.util;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server time to local time.
 */
public class DateUtil {

    /**
     * Converts a UTC time from the server, ISO-8601 like "2024-05-01T02:30:00.000Z" (or
     * "2024-05-01 02:30:00"), to local time "yyyy-MM-dd HH:mm:ss". Fractional seconds are dropped.
     * null gives ""; text in another format is returned unchanged.
     */
    public static String GTMToLocal(String gmtTime) {
        if (StringUtils.isEmpty(gmtTime)) {
            return "";
        }
        String time = StringUtils.substringBefore(gmtTime.replace('T', ' ').replace("Z", ""), ".");
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcFormat.setLenient(false);
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return localFormat.format(utcFormat.parse(time));
        } catch (ParseException e) {
            return gmtTime;
        }
    }
}
