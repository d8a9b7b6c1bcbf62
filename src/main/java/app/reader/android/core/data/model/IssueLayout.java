package app.reader.android.core.data.model;

import java.util.List;

/** An issue's pages in order, each with its articles. */
public class IssueLayout {
    private final List<Page> pages;

    public IssueLayout(List<Page> pages) {
        this.pages = pages;
    }

    public List<Page> getPages() {
        return pages;
    }

    /** The page with that number, or null. */
    public Page findPage(int number) {
        for (Page page : pages) {
            if (page.number == number) {
                return page;
            }
        }
        return null;
    }
}
