package com.tortetec;

/**
 * What a tab tells its host: 1 recording state, 2 mic state or resolution label, 3 photo size
 * label, 4 recording state after a card event.
 */
public class Interaction {
    private final int what;
    private final Object value;

    public Interaction(int what, Object value) {
        this.what = what;
        this.value = value;
    }

    public int getWhat() { return what; }
    public Object getValue() { return value; }
}
