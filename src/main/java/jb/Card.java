package jb;

import java.util.List;

/**
 * A tag that was read: its name and its pages.
 */
public class Card {
    private final String name;
    private final List<Page> pages;

    public Card(String name, List<Page> pages) {
        this.name = name;
        this.pages = pages;
    }

    public List<Page> getPages() {
        return pages;
    }
}
