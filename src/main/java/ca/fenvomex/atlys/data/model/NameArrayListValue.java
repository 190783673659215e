/*
 * Holder for chart input: two String label lists, four Long value lists and a list of PieEntry
 * objects from the MPAndroidChart library. The constructor creates every list empty, so the
 * getters return null only if a setter was given null. Setters store the caller's list itself
 * rather than a copy, so later changes the caller makes show through here.
 */
package ca.fenvomex.atlys.data.model;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class NameArrayListValue {

    /**
     * Nothing in the class keeps any two of these lists the same length. Code that reads them by a
     * shared index must keep them aligned itself.
     */
    public ArrayList<String> name12;
    public ArrayList<Long> value1;
    public ArrayList<Long> value2;
    public ArrayList<String> name34;
    public ArrayList<Long> value3;
    public ArrayList<Long> value4;
    public List<PieEntry> arrayList;

    /**
     * Starting with empty lists lets callers add entries straight through the getters without null
     * checks.
     */
    public NameArrayListValue() {
        name12 = new ArrayList<>();
        name34 = new ArrayList<>();
        arrayList = new ArrayList<>();
        value1 = new ArrayList<>();
        value2 = new ArrayList<>();
        value3 = new ArrayList<>();
        value4 = new ArrayList<>();
    }

    public ArrayList<String> getName12() {
        return name12;
    }

    public ArrayList<String> getName34() {
        return name34;
    }

    public List<PieEntry> getArrayList() {
        return arrayList;
    }

    public ArrayList<Long> getValue1() {
        return value1;
    }

    public ArrayList<Long> getValue2() {
        return value2;
    }

    public ArrayList<Long> getValue3() {
        return value3;
    }

    public ArrayList<Long> getValue4() {
        return value4;
    }

    public void setArrayList(List<PieEntry> arrayList) {
        this.arrayList = arrayList;
    }

    public void setName12(ArrayList<String> name12) {
        this.name12 = name12;
    }

    public void setName34(ArrayList<String> name34) {
        this.name34 = name34;
    }

    public void setValue1(ArrayList<Long> value1) {
        this.value1 = value1;
    }

    public void setValue2(ArrayList<Long> value2) {
        this.value2 = value2;
    }

    public void setValue3(ArrayList<Long> value3) {
        this.value3 = value3;
    }

    public void setValue4(ArrayList<Long> value4) {
        this.value4 = value4;
    }
}
