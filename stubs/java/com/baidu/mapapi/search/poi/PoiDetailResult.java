// Stand-in for the Baidu search SDK class PoiDetailResult: the old form of a place detail answer,
// only a parameter type here (the stand-in answers with PoiDetailSearchResult).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
