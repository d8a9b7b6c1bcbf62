package app.reader.client.core;

import java.util.List;

import app.core.shared.common.widget.MenuBuilder;
import app.core.shared.common.widget.menu.MenuItem2;

/** A screen that adds its own items to the options menus shown over it. */
public interface MenuHost {
    void populateMenu(MenuBuilder menu, List<MenuItem2> items);
}
