/*
 * Stand-in for Google Fit's HistoryClient (play-services-fitness, not served): answers history
 * reads from the data points recorded on this machine. The points live in a text file named by
 * the system property "fitness.history.file" (default: fitness_history.csv in the app's files
 * folder), one point a line:
 *
 *     <data type name>,<start millis>,<end millis>,<field>=<value>[,<field>=<value>...]
 *
 * e.g. "com.google.step_count.delta,1588320000000,1588323600000,steps=420". Lines starting with
 * '#' are skipped. A read aggregates the points of each requested type in each time bucket as
 * Google Fit does: deltas are summed, samples become average/max/min summaries, activity
 * segments become per-activity durations and segment counts.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    public static final String HISTORY_FILE_PROPERTY = "fitness.history.file";

    private final Context context;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Only getAggregatedDataTypes is read, so types a request reads without aggregation yield no
     * data sets here, while Google Fit returns their raw data points.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            for (DataType type : request.getAggregatedDataTypes()) {
                if (!account.getGrantedScopes().contains(new Scope(type.getScope()))) {
                    throw new ApiException(new Status(5000, "Application needs OAuth consent from the user"));
                }
            }
            List<DataPoint> recorded = readRecordedPoints();
            long start = request.getStartTime(TimeUnit.MILLISECONDS);
            long end = request.getEndTime(TimeUnit.MILLISECONDS);
            long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
            List<Bucket> buckets = new ArrayList<>();
            List<DataSet> dataSets = new ArrayList<>();
            // Any positive bucket duration is cut into fixed time slices, the last one shortened
            // to end. Google Fit can also bucket by activity type, activity segment or session,
            // which this stub doesn't tell apart.
            if (bucket > 0) {
                for (long from = start; from < end; from += bucket) {
                    long to = Math.min(from + bucket, end);
                    buckets.add(new Bucket(from, to, aggregate(request.getAggregatedDataTypes(), recorded, from, to)));
                }
            } else {
                dataSets.addAll(aggregate(request.getAggregatedDataTypes(), recorded, start, end));
            }
            return Tasks.forResult(new DataReadResponse(buckets, dataSets));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private File historyFile() {
        String name = System.getProperty(HISTORY_FILE_PROPERTY);
        return name != null ? new File(name) : new File(context.getFilesDir(), "fitness_history.csv");
    }

    private List<DataPoint> readRecordedPoints() throws IOException {
        List<DataPoint> points = new ArrayList<>();
        File file = historyFile();
        if (!file.exists()) {
            return points;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(",");
                DataType type = DataType.forInputName(parts[0].trim());
                if (type == null || parts.length < 3) {
                    throw new IOException("Unreadable data point: " + line);
                }
                double[] values = new double[type.getFields().size()];
                for (int i = 3; i < parts.length; i++) {
                    String[] pair = parts[i].split("=");
                    int index = fieldIndex(type, pair[0].trim());
                    if (index < 0 || pair.length != 2) {
                        throw new IOException("Unknown field in: " + line);
                    }
                    values[index] = Double.parseDouble(pair[1].trim());
                }
                points.add(new DataPoint(type, Long.parseLong(parts[1].trim()), Long.parseLong(parts[2].trim()), values));
            }
        }
        return points;
    }

    private static int fieldIndex(DataType type, String name) {
        for (int i = 0; i < type.getFields().size(); i++) {
            if (type.getFields().get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** One data set per requested type with the points starting in [from, to) combined. */
    private static List<DataSet> aggregate(List<DataType> types, List<DataPoint> recorded, long from, long to) {
        List<DataSet> sets = new ArrayList<>();
        for (DataType type : types) {
            List<DataPoint> inside = new ArrayList<>();
            for (DataPoint point : recorded) {
                long pointStart = point.getStartTime(TimeUnit.MILLISECONDS);
                if (point.getDataType() == type && pointStart >= from && pointStart < to) {
                    inside.add(point);
                }
            }
            sets.add(new DataSet(type.getAggregateType(), combine(type, inside)));
        }
        return sets;
    }

    private static List<DataPoint> combine(DataType type, List<DataPoint> points) {
        if (points.isEmpty()) {
            return Collections.emptyList();
        }
        DataType out = type.getAggregateType();
        List<DataPoint> result = new ArrayList<>();
        if (type.getAggregation() == DataType.AGGREGATE_ACTIVITY) {
            Map<Integer, List<DataPoint>> byActivity = new LinkedHashMap<>();
            for (DataPoint point : points) {
                int activity = point.getValue(Field.FIELD_ACTIVITY).asInt();
                if (!byActivity.containsKey(activity)) {
                    byActivity.put(activity, new ArrayList<>());
                }
                byActivity.get(activity).add(point);
            }
            for (Map.Entry<Integer, List<DataPoint>> entry : byActivity.entrySet()) {
                long duration = 0;
                for (DataPoint point : entry.getValue()) {
                    duration += point.getEndTime(TimeUnit.MILLISECONDS) - point.getStartTime(TimeUnit.MILLISECONDS);
                }
                result.add(new DataPoint(out, start(entry.getValue()), end(entry.getValue()),
                        new double[]{entry.getKey(), duration, entry.getValue().size()}));
            }
            return result;
        }
        List<Field> fields = type.getFields();
        double[] values = new double[out.getFields().size()];
        if (type.getAggregation() == DataType.AGGREGATE_SUMMARY) {
            double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            for (DataPoint point : points) {
                double value = point.getValue(fields.get(0)).asFloat();
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
            values[0] = sum / points.size();
            values[1] = max;
            values[2] = min;
        } else {
            for (DataPoint point : points) {
                for (int i = 0; i < fields.size(); i++) {
                    values[i] += point.getValue(fields.get(i)).asFloat();
                }
            }
            if (type.getAggregation() == DataType.AGGREGATE_AVERAGE) {
                for (int i = 0; i < values.length; i++) {
                    values[i] /= points.size();
                }
            }
        }
        result.add(new DataPoint(out, start(points), end(points), values));
        return result;
    }

    private static long start(List<DataPoint> points) {
        long start = Long.MAX_VALUE;
        for (DataPoint point : points) {
            start = Math.min(start, point.getStartTime(TimeUnit.MILLISECONDS));
        }
        return start;
    }

    private static long end(List<DataPoint> points) {
        long end = Long.MIN_VALUE;
        for (DataPoint point : points) {
            end = Math.max(end, point.getEndTime(TimeUnit.MILLISECONDS));
        }
        return end;
    }
}
