// Stand-in for the map SDK's MKDrivingRouteResult.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
