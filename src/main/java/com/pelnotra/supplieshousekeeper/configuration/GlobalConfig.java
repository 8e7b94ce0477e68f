/*
 * Keeps app-wide settings in one static map keyed by GlobalConfigKeys values. The single instance
 * is made lazily through a holder class, and its constructor registers a shared Handler. The
 * with-methods return the same instance so calls can be chained. getConfiguration reads entries
 * back as the caller's expected type.
 */
package com.pelnotra.supplieshousekeeper.configuration;

import android.os.Handler;

import java.util.HashMap;

public final class GlobalConfig {

    /**
     * The map is static and shared by every caller, and a later put replaces the value stored
     * under the same key.
     */
    private static final HashMap<Object, Object> SUPPILES_CONFIGS = new HashMap<>();
    /**
     * new Handler() binds to the looper of the thread that first loads this class, and it throws
     * if that thread has no Looper.
     */
    private static final Handler HANDLER = new Handler();

    private GlobalConfig() {
        SUPPILES_CONFIGS.put(GlobalConfigKeys.HANDLER,HANDLER);
    }

    static GlobalConfig getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises this holder only on the first getInstance call, giving one lazily built
     * instance without explicit locking.
     */
    private static class Holder{
        private static final GlobalConfig INSTANCE = new GlobalConfig();
    }

    public final GlobalConfig withApiHost(String host){
        SUPPILES_CONFIGS.put(GlobalConfigKeys.BASE_URL,host);
        return this ;
    }

    public final GlobalConfig withLatitude(double latitude){
        SUPPILES_CONFIGS.put(GlobalConfigKeys.LATITUDE,latitude);
        return this ;
    }

    public final GlobalConfig withLongitude(double longitude){
        SUPPILES_CONFIGS.put(GlobalConfigKeys.LONGITUDE,longitude);
        return this ;
    }

    public final GlobalConfig withUserInfo(String userinfo){
        SUPPILES_CONFIGS.put(GlobalConfigKeys.USERINFO,userinfo);
        return this ;
    }

    public final GlobalConfig withUserRole(String role){
        SUPPILES_CONFIGS.put(GlobalConfigKeys.ROLE,role);
        return this ;
    }

    public final GlobalConfig withUserId(String userId) {
        SUPPILES_CONFIGS.put(GlobalConfigKeys.USERID,userId);
        return this ;
    }

    /**
     * This returns the live map rather than a copy, so puts made through it, as in Supplies.init,
     * change the shared settings.
     */
    public final HashMap<Object,Object> getLatteConfigs(){
        return SUPPILES_CONFIGS;
    }

    /**
     * A missing key gives null; a stored value of the wrong type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    final <T> T getConfiguration(Object key) {
        if(SUPPILES_CONFIGS.get(key) == null){
            return null;
        }
        return (T) SUPPILES_CONFIGS.get(key);
    }
}
