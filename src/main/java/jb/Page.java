package jb;

/**
 * One page of a tag: its index and its data in hex.
 */
public class Page {
    private final int index;
    private final String data;

    public Page(int index, String data) {
        this.index = index;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
