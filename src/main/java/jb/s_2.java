package jb;

/**
 * One page of a tag: its index and its data in hex.
 */
public class s_2 {
    private final int index;
    private final String data;

    public s_2(int index, String data) {
        this.index = index;
        this.data = data;
    }

    public String a() {
        return data;
    }
}
