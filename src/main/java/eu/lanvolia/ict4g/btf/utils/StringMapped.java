/*
 * Pairs a string resource id with a raw value, and can hold an active icon id and a disabled icon
 * id. Its static helpers work on lists of these pairs. getLabels turns the pairs into localised
 * labels in list order. findByValue and getIndexByValue look up a pair by its raw value, so a list
 * index and the pair at that index stay linked.
 */
package eu.lanvolia.ict4g.btf.utils;

import eu.lanvolia.ict4g.btf.BTF;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to map the String values of the server with the labels used in the App.
 */

public class StringMapped {
    private int stringId;
    private String value;
    private int activeIconId;
    private int disabledIconId;

    public StringMapped(int stringId, String value, int activeIconId, int disabledIconId) {
        this.stringId = stringId;
        this.value = value;
        this.activeIconId = activeIconId;
        this.disabledIconId = disabledIconId;
    }

    /**
     * The icon ids are left at 0 when this constructor is used.
     */
    public StringMapped(int stringId, String value) {
        this.stringId = stringId;
        this.value = value;
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getActiveIconId() {
        return activeIconId;
    }

    public void setActiveIconId(int activeIconId) {
        this.activeIconId = activeIconId;
    }

    public int getDisabledIconId() {
        return disabledIconId;
    }

    public void setDisabledIconId(int disabledIconId) {
        this.disabledIconId = disabledIconId;
    }

    /**
     * Resolves each string id through the application context, so the labels come out in the same
     * order and at the same index as the input list.
     */
    public static List<String> getLabels(ArrayList<StringMapped> list) {
        ArrayList<String> labels = new ArrayList<>();
        for (StringMapped stringMapped : list) {
            labels.add(BTF.getContext().getString(stringMapped.getStringId()));
        }
        return labels;
    }

    /**
     * Returns the first element whose value equals the argument, or null if none does. An element
     * with a null value throws a NullPointerException when it is reached.
     */
    public static StringMapped findByValue(List<StringMapped> list, String value) {
        for (StringMapped stringLabelled : list) {
            if (stringLabelled.getValue().equals(value))
                return stringLabelled;
        }
        return null;
    }

    /**
     * Same match as findByValue, but returns the position of the first match, or -1 when there is
     * none.
     */
    public static int getIndexByValue(List<StringMapped> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            StringMapped stringMapped = list.get(i);
            if (stringMapped.getValue().equals(value))
                return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return "StringMapped{" +
                "stringId=" + stringId +
                ", value='" + value + '\'' +
                ", activeIconId=" + activeIconId +
                ", disabledIconId=" + disabledIconId +
                '}';
    }
}
