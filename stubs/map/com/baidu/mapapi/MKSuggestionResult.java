// Stand-in for the map SDK's MKSuggestionResult.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
