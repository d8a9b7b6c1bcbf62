/*
 * Re-exports layout resource ids from R.layout under the same names. Callers in this package reach
 * the billing, subscription, filter, opinion and article-flow layouts through one class without
 * importing R.
 */
package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Layouts {
    public static final int billing_info_view = R.layout.billing_info_view;
    public static final int subscriptions_plans_view = R.layout.subscriptions_plans_view;
    public static final int subscription_plan = R.layout.subscription_plan;
    public static final int filter_panel_view = R.layout.filter_panel_view;
    public static final int add_opinion_view_with_toolbar = R.layout.add_opinion_view_with_toolbar;
    public static final int article_flow = R.layout.article_flow;
    public static final int article_flow_pullable_recycler_view = R.layout.article_flow_pullable_recycler_view;
    public static final int article_flow_recycler_view = R.layout.article_flow_recycler_view;
}
