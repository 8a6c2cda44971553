// Stand-in for the map SDK's MKTransitRouteResult.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
