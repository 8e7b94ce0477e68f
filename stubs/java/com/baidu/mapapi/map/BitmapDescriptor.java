// Stand-in for the Baidu map SDK class BitmapDescriptor: a marker image. It keeps only the drawable
// resource id (no Context is needed to make one); two descriptors of the same resource are equal.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** No bitmap is loaded here, so there is nothing to free. */
    public void recycle() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
