package com.tortetec.util;

import com.tortetec.album.ListItem;

import java.util.Comparator;

/**
 * Orders items newest first. It never returns 0, so items with equal times both compare as 1.
 */
public class FileComparator implements Comparator<ListItem> {

    @Override
    public int compare(ListItem item1, ListItem item2) {
        // An older or equal item1 returns 1 and sorts after item2.
        if (item1.getLastModified() <= item2.getLastModified()) {
            return 1;
        } else {
            return -1;
        }
    }
}
