// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataType (not served):
// a type name and its fields.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataType {
    private final String name;
    private final List<Field> fields;

    DataType(String name, List<Field> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
