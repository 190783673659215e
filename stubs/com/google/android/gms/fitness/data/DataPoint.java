/*
 * Stand-in for Google Fit's DataPoint (play-services-fitness, not served): a value for each field
 * of a data type over a time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final double[] values;

    /** A point of the given type from start to end (milliseconds), one value per field. */
    public DataPoint(DataType dataType, long startMillis, long endMillis, double[] values) {
        // Takes the type directly and has no DataSource, unlike Google Fit, where points are built
        // from a data source with DataPoint.builder.
        if (values.length != dataType.getFields().size()) {
            throw new IllegalArgumentException("Expected " + dataType.getFields().size() + " values for " + dataType.getName());
        }
        this.dataType = dataType;
        this.startNanos = TimeUnit.MILLISECONDS.toNanos(startMillis);
        this.endNanos = TimeUnit.MILLISECONDS.toNanos(endMillis);
        this.values = values.clone();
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
        int index = dataType.getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + dataType.getName());
        }
        return new Value(field.getFormat(), values[index]);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("DataPoint{").append(dataType.getName());
        for (Field field : dataType.getFields()) {
            text.append(' ').append(field.getName()).append('=').append(getValue(field));
        }
        return text.append('}').toString();
    }
}
