/*
 * Wraps the ordered sources of a playlist and reads them by index.
 */
package com.calravel.player;

import java.util.List;

public class SbtMediaSourceList {

    private final List<SbtMediaSource> items;

    public SbtMediaSourceList(List<SbtMediaSource> items) {
        // The list is kept as given, so later changes to it show through here.
        this.items = items;
    }

    public SbtMediaSource get(int index) {
        return items.get(index);
    }

    public List<SbtMediaSource> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }
}
