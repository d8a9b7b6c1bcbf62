package app.core.base.common.library;

public class BindParams {
    /** Text shown in place of the title; the tile then takes the date as its title. */
    public String customText;
}
