// Stand-in for the map SDK's MKWalkingRouteResult.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
