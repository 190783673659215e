/*
 * Stand-in for Google Fit's DataReadResponse (play-services-fitness, not served): the buckets of a
 * bucketed read, or the data sets of a read without buckets.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataReadResponse {

    private final List<Bucket> buckets;
    private final List<DataSet> dataSets;

    public DataReadResponse(List<Bucket> buckets, List<DataSet> dataSets) {
        this.buckets = Collections.unmodifiableList(new ArrayList<>(buckets));
        this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    /**
     * Only the whole list here; Google Fit also looks up one data set by its type with
     * getDataSet(DataType).
     */
    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
