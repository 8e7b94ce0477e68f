// Stand-in for the Baidu search SDK class PoiIndoorResult: the answer to an indoor place search,
// only a parameter type here (the app issues no indoor search).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
