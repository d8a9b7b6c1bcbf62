/*
 * Screen names sent to analytics; ForYou is its only constant.
 */
package app.modules.shared.core.services.analytics.types;

/** Analytics names. */
public enum AnalyticsScreen {
    ForYou
}
