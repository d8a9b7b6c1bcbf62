package app.shared.core.base.common.geo;

/** A country: its ISO code and its name, which lists show. */
public class Country {
    public final String code;
    public final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
