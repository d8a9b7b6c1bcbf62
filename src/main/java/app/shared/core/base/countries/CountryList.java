package app.shared.core.base.countries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.shared.core.base.common.geo.Country;

/** The countries a billing address can be in: every ISO country, named in the device language. */
public final class CountryList {

    private static List<Country> countries;

    public static synchronized List<Country> getCountries() {
        if (countries == null) {
            List<Country> list = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                list.add(new Country(code, new Locale("", code).getDisplayCountry()));
            }
            Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    /** A stored country value as a code or name can match it: trimmed, and empty for none. */
    public static String normalize(String country) {
        return country == null ? "" : country.trim();
    }
}
