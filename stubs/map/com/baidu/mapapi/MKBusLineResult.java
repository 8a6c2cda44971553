// Stand-in for the map SDK's MKBusLineResult.
package com.baidu.mapapi;

public class MKBusLineResult {
}
