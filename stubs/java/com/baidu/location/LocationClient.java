// Stand-in for the Baidu location SDK class LocationClient (the device's positioning service).
// start() and requestLocation() deliver a BDLocation to the registered listeners on the main
// thread. The position is this machine's setting, read at each delivery from the Java system
// properties baidu.location.lat / baidu.location.lng / baidu.location.province /
// baidu.location.city (default: Tian'anmen, Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts the service; the first fix follows on the main thread. */
    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    /** Asks for one more fix; ignored while the client is stopped. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("baidu.location.lat", "39.915119")),
                        Double.parseDouble(System.getProperty("baidu.location.lng", "116.403963")),
                        option.isNeedAddress ? System.getProperty("baidu.location.province", "北京市") : null,
                        option.isNeedAddress ? System.getProperty("baidu.location.city", "北京市") : null,
                        option.openGps ? 10f : 40f, 0f);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
