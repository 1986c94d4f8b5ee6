package jb;

import java.util.List;

/**
 * A tag that was read: its name and its pages.
 */
public class t_2 {
    private final String name;
    private final List<s_2> pages;

    public t_2(String name, List<s_2> pages) {
        this.name = name;
        this.pages = pages;
    }

    public List<s_2> a() {
        return pages;
    }
}
