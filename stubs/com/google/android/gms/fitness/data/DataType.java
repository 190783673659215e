/*
 * Stand-in for Google Fit's DataType (play-services-fitness, not served): the data types the app
 * reads and stores, with their fields, the OAuth scope that guards them and the aggregate type an
 * aggregated read turns them into.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    static final String ACTIVITY = "https://www.googleapis.com/auth/fitness.activity.read";
    static final String LOCATION = "https://www.googleapis.com/auth/fitness.location.read";
    static final String BODY = "https://www.googleapis.com/auth/fitness.body.read";

    /** How an aggregated read combines the points of one bucket. */
    public static final int AGGREGATE_SUM = 1;
    public static final int AGGREGATE_SUMMARY = 2;
    public static final int AGGREGATE_ACTIVITY = 3;
    public static final int AGGREGATE_AVERAGE = 4;

    /**
     * Each AGGREGATE_ constant here is a separate instance, and DataType keeps Object's identity
     * equals, so AGGREGATE_STEP_COUNT_DELTA and TYPE_STEP_COUNT_DELTA are unequal despite having
     * the same name and field. In Google Fit those two constants are the same object, and DataType
     * equality compares name and fields.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", ACTIVITY, null, 0, Field.FIELD_STEPS);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", ACTIVITY, null, 0, Field.FIELD_CALORIES);
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", LOCATION, null, 0, Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", ACTIVITY, null, 0, Field.FIELD_ACTIVITY, Field.FIELD_DURATION, Field.FIELD_NUM_SEGMENTS);
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", BODY, null, 0, Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("com.google.speed.summary", LOCATION, null, 0, Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = new DataType("com.google.weight.summary", BODY, null, 0, Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_POWER_SUMMARY = new DataType("com.google.power.summary", ACTIVITY, null, 0, Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", ACTIVITY, AGGREGATE_STEP_COUNT_DELTA, AGGREGATE_SUM, Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CADENCE = new DataType("com.google.step_count.cadence", ACTIVITY, null, AGGREGATE_AVERAGE, Field.FIELD_RPM);
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", ACTIVITY, AGGREGATE_ACTIVITY_SUMMARY, AGGREGATE_ACTIVITY, Field.FIELD_ACTIVITY);
    public static final DataType TYPE_ACTIVITY_SAMPLES = new DataType("com.google.activity.samples", ACTIVITY, null, AGGREGATE_AVERAGE, Field.FIELD_ACTIVITY, Field.FIELD_CONFIDENCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", ACTIVITY, AGGREGATE_CALORIES_EXPENDED, AGGREGATE_SUM, Field.FIELD_CALORIES);
    public static final DataType TYPE_POWER_SAMPLE = new DataType("com.google.power.sample", ACTIVITY, AGGREGATE_POWER_SUMMARY, AGGREGATE_SUMMARY, Field.FIELD_WATTS);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", BODY, AGGREGATE_HEART_RATE_SUMMARY, AGGREGATE_SUMMARY, Field.FIELD_BPM);
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample", LOCATION, null, AGGREGATE_AVERAGE, Field.FIELD_LATITUDE, Field.FIELD_LONGITUDE, Field.FIELD_ACCURACY, Field.FIELD_ALTITUDE);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", LOCATION, AGGREGATE_DISTANCE_DELTA, AGGREGATE_SUM, Field.FIELD_DISTANCE);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", LOCATION, AGGREGATE_SPEED_SUMMARY, AGGREGATE_SUMMARY, Field.FIELD_SPEED);
    public static final DataType TYPE_CYCLING_WHEEL_RPM = new DataType("com.google.cycling.wheel_revolution.rpm", ACTIVITY, null, AGGREGATE_AVERAGE, Field.FIELD_RPM);
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("com.google.cycling.pedaling.cadence", ACTIVITY, null, AGGREGATE_AVERAGE, Field.FIELD_RPM);
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", BODY, AGGREGATE_WEIGHT_SUMMARY, AGGREGATE_SUMMARY, Field.FIELD_WEIGHT);

    private static final List<DataType> INPUT_TYPES = Arrays.asList(TYPE_STEP_COUNT_DELTA,
            TYPE_STEP_COUNT_CADENCE, TYPE_ACTIVITY_SEGMENT, TYPE_ACTIVITY_SAMPLES, TYPE_CALORIES_EXPENDED,
            TYPE_POWER_SAMPLE, TYPE_HEART_RATE_BPM, TYPE_LOCATION_SAMPLE, TYPE_DISTANCE_DELTA, TYPE_SPEED,
            TYPE_CYCLING_WHEEL_RPM, TYPE_CYCLING_PEDALING_CADENCE, TYPE_WEIGHT);

    private final String name;
    private final String scope;
    private final DataType aggregateType;
    private final int aggregation;
    private final List<Field> fields;

    private DataType(String name, String scope, DataType aggregateType, int aggregation, Field... fields) {
        this.name = name;
        this.scope = scope;
        this.aggregateType = aggregateType;
        this.aggregation = aggregation;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The OAuth scope that reading this type needs. */
    public String getScope() {
        return scope;
    }

    /** The type an aggregated read of this input type produces (the input type itself if none). */
    public DataType getAggregateType() {
        return aggregateType == null ? this : aggregateType;
    }

    /** One of the AGGREGATE_* rules; 0 for types that are not aggregation inputs. */
    public int getAggregation() {
        return aggregation;
    }

    /** The recorded input type with the given name, or null. */
    public static DataType forInputName(String name) {
        for (DataType type : INPUT_TYPES) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataType{" + name + fields + "}";
    }
}
