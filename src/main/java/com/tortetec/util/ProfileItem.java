/*
 * get_pofile clears five shared static lists and then fills them from the menu profile that
 * NVTKitModel returns, so readers see the latest query, or empty lists when none came back.
 */
package com.tortetec.util;

import com.tortetec.NVTKitModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The camera's menu profile (3031): option labels and values of photo size (1002), loop recording
 * (2003) and dual-lens style (3028), as parallel lists.
 */
public class ProfileItem {
    public static List<String> list_capturesize = new ArrayList<>();
    public static List<String> list_capturesize_index = new ArrayList<>();
    public static List<String> list_cyclic_rec = new ArrayList<>();
    public static List<String> list_cyclic_rec_index = new ArrayList<>();
    public static List<String> list_double_index = new ArrayList<>();

    public void get_pofile() {
        list_capturesize.clear();
        list_capturesize_index.clear();
        list_cyclic_rec.clear();
        list_cyclic_rec_index.clear();
        list_double_index.clear();
        Map<String, Map<String, String>> profile = NVTKitModel.qryMenuItemList();
        if (profile == null) {
            return;
        }
        fill(profile.get("1002"), list_capturesize, list_capturesize_index);
        fill(profile.get("2003"), list_cyclic_rec, list_cyclic_rec_index);
        fill(profile.get("3028"), null, list_double_index);
    }

    /**
     * Adds each option's map value as a label and its key as a value, in the map's iteration
     * order, so both lists stay aligned by index; e.g. an entry with key "1" and value "A" adds
     * "A" to labels and "1" to values. A null labels list keeps values only, and a missing option
     * map adds nothing.
     */
    private static void fill(Map<String, String> options, List<String> labels, List<String> values) {
        if (options == null) return;
        for (Map.Entry<String, String> option : options.entrySet()) {
            if (labels != null) labels.add(option.getValue());
            values.add(option.getKey());
        }
    }
}
