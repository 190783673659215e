// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataPoint (not served):
// a time interval of one data type with a value per field.
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final Map<String, Value> values;

    DataPoint(DataType dataType, long startNanos, long endNanos, Map<String, Value> values) {
        this.dataType = dataType;
        this.startNanos = startNanos;
        this.endNanos = endNanos;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        Value value = values.get(field.getName());
        if (value == null) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataType.getName());
        }
        return value;
    }
}
