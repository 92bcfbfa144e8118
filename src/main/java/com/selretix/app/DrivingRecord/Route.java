package com.selretix.app.DrivingRecord;

/**
 * Holds a route: its id, number and name.
 */
public class Route {

    private int id;

    private String routeNo;

    private String routeName;

    public Route(int id, String routeNo, String routeName) {
        this.id = id;
        this.routeNo = routeNo;
        this.routeName = routeName;
    }

    public int getId() {
        return id;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public String getRouteName() {
        return routeName;
    }
}
