// Stand-in for play-services-fitness com.google.android.gms.fitness.data.Bucket (not served):
// the data sets aggregated over one time bucket.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
