package com.tortetec.util;

import com.tortetec.album.ListItem;

import java.util.Comparator;

/**
 * Orders items newest first. Items with equal times compare as 0.
 */
public class FileComparator implements Comparator<ListItem> {

    @Override
    public int compare(ListItem item1, ListItem item2) {
        // An older item1 returns 1 and sorts after item2.
        if (item1.getLastModified() < item2.getLastModified()) {
            return 1;
        } else if (item1.getLastModified() > item2.getLastModified()) {
            return -1;
        } else {
            return 0;
        }
    }
}
