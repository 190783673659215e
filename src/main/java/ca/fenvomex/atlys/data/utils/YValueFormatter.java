/*
 * Formats chart axis values either as durations or as whole numbers with a unit. The constructor
 * maps a chart type to a unit, storing the time format itself as the unit for time types.
 * getFormattedValue uses that match to choose time formatting.
 */
package ca.fenvomex.atlys.data.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YValueFormatter extends ValueFormatter {

    public String timeFormat;
    public String unit;

    public YValueFormatter(String timeFormat, String type) {
        this.timeFormat = timeFormat;
        // Types not listed get the unit "unf"; a null type makes the string switch throw.
        switch (type) {
            case "Sleep":
            case "Screen Time":
            case "usage":
                unit = timeFormat;
                return;
            case "steps":
                unit = "count";
                return;
            case "speed km/h":
                unit = "km/h";
                return;
            case "speed mph":
                unit = "mph";
                return;
            case "speed m/s":
                unit = "m/s";
                return;
            case "calories":
                unit = "kcal";
                return;
            case "distance_chart":
            case "distanceRoute m":
            case "routes":
                unit = "m";
                return;
            case "distanceRoute km":
                unit = "km";
                return;
            default:
                unit = "unf";
        }
    }

    @Override
    public String getFormattedValue(float value) {
        // Time values are milliseconds; for example 3723000 gives 1 hour, 2 minutes and 3 seconds,
        // printed as "01:02:03".
        if (unit.equals(timeFormat)) {
            int second = (int) (value / 1000.0F) % 60;
            int minute = (int) (value / 60000.0F % 60.0F);
            int hour = (int) (value / 3.6E06F);
            String tag = "%02d:%02d:%02d";
            // Each case confirms the exact format with equals. Only "hh:mm" drops the seconds,
            // with the extra argument ignored by String.format; every other format falls through
            // to the three-field pattern.
            switch (timeFormat.hashCode()) {
                case 1250408610:
                    if (timeFormat.equals("'h' 'm' 's'")) {
                        break;
                    }
                    break;
                case 99203674:
                    if (timeFormat.equals("hh:mm")) {
                        return String.format("%02d:%02d", hour, minute, second);
                    }
                    break;
                case 439211904:
                    if (timeFormat.equals("hh:mm:ss")) {
                        return String.format("%02d:%02d:%02d", hour, minute, second);
                    }
                default:
                    break;
            }
            return String.format(tag, hour, minute, second);
        } else {
            // Truncates toward zero and appends the unit with no space; for example 12.9 with km
            // gives "12km".
            return (int) value + unit;
        }
    }
}
