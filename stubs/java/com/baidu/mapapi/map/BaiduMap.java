// Stand-in for the Baidu map SDK class BaiduMap: the map state behind a MapView. It keeps the
// overlays, the map status (target, zoom), the my-location data and the listeners. A status
// change calls the OnMapStatusChangeListener at once (start, change, finish). A tap on the view
// goes to the my-location listener or to the marker under it. Test hooks: getOverlays() and
// performMarkerClick(Marker), which stands for a tap on that marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        /** Reason passed to onMapStatusChangeStart for moves made by the app. */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    // The SDK's initial view: Beijing at zoom 12.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915119, 116.403963), 12);
    private boolean myLocationEnabled;
    private boolean locationLayerClickable;
    private MyLocationData locationData;
    private OnMyLocationClickListener onMyLocationClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Mode, direction arrow and icon only change the drawing, and nothing is drawn here. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setLayerClickable(MapLayer layer, boolean clickable) {
        if (layer == MapLayer.MAP_LAYER_LOCATION) {
            locationLayerClickable = clickable;
        }
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        this.onMyLocationClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.onMapStatusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus old = mapStatus;
        mapStatus = update.status;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // Before its first frame the map reports the move once it has been laid out.
            view.post(() -> reportMove(old));
        } else {
            reportMove(old);
        }
    }

    private void reportMove(MapStatus old) {
        OnMapStatusChangeListener listener = onMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(old);
            listener.onMapStatusChangeStart(old, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
            listener.onMapStatusChange(mapStatus);
            listener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /** Without a renderer there are no frames to animate: the move is done at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** Null until the view has been laid out, as the real map before it has loaded. */
    public Projection getProjection() {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        return new Projection(mapStatus, view.getWidth(), view.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay (the my-location layer stays). */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /** A tap at view pixel (x, y): the my-location dot first, then the top-most marker. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        if (projection == null) {
            return;
        }
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        if (myLocationEnabled && locationLayerClickable && locationData != null && onMyLocationClickListener != null
                && projection.isNear(new LatLng(locationData.latitude, locationData.longitude), x, y, slop)
                && onMyLocationClickListener.onMyLocationClick()) {
            return;
        }
        List<Overlay> list = getOverlays();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay overlay = list.get(i);
            if (overlay instanceof Marker && projection.isNear(((Marker) overlay).getPosition(), x, y, slop)) {
                performMarkerClick((Marker) overlay);
                return;
            }
        }
    }

    /** Test hook: the overlays on the map in drawing order (lowest zIndex first). */
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<>(overlays);
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return list;
    }

    /** Test hook: a tap on a marker of this map; returns whether the listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
