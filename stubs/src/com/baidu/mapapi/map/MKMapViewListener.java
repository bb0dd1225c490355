// Stand-in for the Baidu map SDK's MKMapViewListener. The app only declares a field of this type
// and never sets or calls one, so it has no methods here.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
