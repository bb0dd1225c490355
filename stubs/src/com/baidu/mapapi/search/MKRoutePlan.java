// Stand-in for the Baidu map SDK's route plan, the type of MKDrivingRouteResult.getPlan(i): the
// routes that together make one way from start to end.
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
