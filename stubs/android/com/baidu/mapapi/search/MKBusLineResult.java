// Stand-in for the Baidu map SDK's MKBusLineResult: a search result type this stand-in never produces
// (MKSearch answers reverse geocoding only).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
