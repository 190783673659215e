// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataSet (not served):
// the data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
    private final List<DataPoint> dataPoints;

    DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
