package com.pelnotra.supplieshousekeeper.util;

/**
 * Input format checks.
 */
public class VerifyUtils {

    /**
     * Mainland mobile number: 11 digits, starting 13-19.
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
