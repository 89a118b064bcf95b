// Stand-in for the Baidu map SDK's CoordType (not served by any registry): the coordinate systems
// SDKInitializer.setCoordType accepts.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
