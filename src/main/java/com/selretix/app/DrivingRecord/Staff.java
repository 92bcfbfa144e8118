package com.selretix.app.DrivingRecord;

/**
 * Holds a staff member: id is the staff number. The trained routes and vehicle models are shown
 * as text and start empty, for a staff whose training the server did not send.
 */
public class Staff {

    private String id;

    private String name;

    private String trainedRoutes = "";

    private String trainedVehicleModels = "";

    public Staff(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTrainedRoutes() {
        return trainedRoutes;
    }

    public void setTrainedRoutes(String trainedRoutes) {
        this.trainedRoutes = trainedRoutes;
    }

    public String getTrainedVehicleModels() {
        return trainedVehicleModels;
    }

    public void setTrainedVehicleModels(String trainedVehicleModels) {
        this.trainedVehicleModels = trainedVehicleModels;
    }
}
