// Stand-in for the Baidu map SDK class MapView: the map view of the layouts. It draws nothing; it
// holds one BaiduMap whose projection uses this view's size, and passes taps on to it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }

    /** No renderer to resume here. */
    public void onResume() {
    }

    /** No renderer to pause here. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
