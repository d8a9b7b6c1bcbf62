/*
 * Shows subscription plans. The view starts in its loading state, and when plans arrive through
 * onPlansLoaded or populatePlans it hides the loader, fills a footer with links and adds one
 * inflated row per plan to plansContainer. A row click either returns the chosen plan to the host
 * through the selection listener or, without a listener, marks that plan selected and repaints
 * every row. setPlanSelected and saveTextColorTag switch a row's text to white and back, keeping
 * each view's previous color in its tag. The disposable set is disposed when the view leaves the
 * window.
 */
package com.evsanor.pressreader.android.accounts.payment.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.pressreader.android.view.URLSpanNoUnderline;

import java.util.LinkedList;
import java.util.List;

import app.shared.core.base.CoreIds;
import app.shared.core.base.CoreStrings;
import app.shared.core.base.accounts.Colors;
import app.modules.shared.core.Drawables;
import app.modules.shared.core.Ids;
import app.modules.shared.core.Layouts;
import app.shared.core.base.accounts.Strings;
import app.shared.core.base.accounts.ui.controllers.PlansSelectionHandler;
import com.evsanor.pressreader.android.app.App;
import app.core.shared.common.util.device.DeviceUtils;

public class SubscriptionPlansView extends LinearLayout {

    /**
     * Has no methods; populatePlans casts any set listener to PlansSelectionHandler to reach its
     * host, so only that type works here.
     */
    public interface SelectionListener {}

    /**
     * Once disposed on detach, the set disposes anything added later straight away, so a
     * re-attached view cannot reuse it.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Rebuilt by each populatePlans call in row order; the click handler walks it to repaint the
     * selection.
     */
    public List<PlanHolder> planViews;
    public LinearLayout plansContainer;
    public SelectionListener selectionListener;
    /**
     * Id of the locally selected plan; it stays null until a row is clicked without a listener, so
     * rows first render unselected.
     */
    public String selectedId;

    public SubscriptionPlansView(Context context) {
        super(context);
        init(context);
    }

    public SubscriptionPlansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubscriptionPlansView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public String getViewTitle() {
        return getContext().getString(Strings.subscription_plans);
    }

    public int getContentHeight() {
        return findViewById(Ids.subscriptions_view).getHeight();
    }

    /**
     * Taller of the plan list and the loading view, so the value covers both the loading and the
     * loaded state.
     */
    public int getViewHeight() {
        View loading = findViewById(Ids.subscriptions_loading_view);
        return Math.max(
            plansContainer.getHeight(), loading.getHeight()
        );
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.dispose();
    }

    public void setSubscriptionPlansViewListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Inflates into this view and looks up the plans container, which must be a LinearLayout; the
     * screen is tracked once per construction.
     */
    public final void init(Context context) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(inflater);
        li.inflate(Layouts.subscriptions_plans_view, this);
        plansContainer = (LinearLayout) findViewById(Ids.subscriptions_view);
        App.instance.analytics.trackScreen("/exampleapp/payment/subscription_plans");
    }

    /**
     * Takes a raw list, so every element must be a Subscription or populatePlans fails on it.
     */
    public static void onPlansLoaded(SubscriptionPlansView view, List list) {
        view.populatePlans(list);
    }

    /**
     * Order: the loader is hidden and the container shown first, then the footer is filled, then
     * the rows are added, then the header and host layout are updated.
     */
    public final void populatePlans(List<Subscription> subscriptions) {
        findViewById(Ids.subscriptions_loading_view).setVisibility(View.GONE);
        plansContainer.setVisibility(View.VISIBLE);
        TextView footer = (TextView) findViewById(Ids.products_footer);
        // The footer string is HTML; its links lose their underline, respond to taps through
        // LinkMovementMethod and use the green color list.
        Spannable footerText = ((Spannable) Html.fromHtml(App.instance.context.getString(Strings.subscriptions_footer)));
        URLSpanNoUnderline.stripUnderlines(footerText);
        footer.setText(footerText);
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        footer.setLinkTextColor(App.instance.context.getResources().getColorStateList(Colors.pressreader_main_green));
        planViews = new LinkedList<>();
        for (Subscription sub : subscriptions) {
            View view = LayoutInflater.from(getContext()).inflate(Layouts.subscription_plan, plansContainer, false);
            // With a listener the choice is returned as a result; otherwise it is only highlighted
            OnClickListener handler = v -> {
                if (selectionListener != null) {
                    // Result code -1 is the Activity RESULT_OK value; the plan travels under the
                    // selected_subscription extra.
                    Intent intent = new Intent().putExtra("selected_subscription", sub);
                    ((PlansSelectionHandler) selectionListener).host.deliverResult(-1, intent);
                } else {
                    // Every row is repainted against the new id, so only rows whose id equals it
                    // show as selected; rows sharing an id would all highlight.
                    selectedId = sub.id;
                    if (planViews != null) {
                        for (PlanHolder planView: planViews) {
                            setPlanSelected(planView, planView.subscription.id.equals(selectedId));
                        }
                    }
                }
            };
            PlanHolder plan = new PlanHolder(view, sub);
            plan.title.setText(sub.title);
            plan.backIssues.setText(sub.backIssues);
            plan.autoDownloads.setText(sub.autoDownloads);
            plan.price.setText(sub.price);

            plan.popularBadge.setVisibility(sub.popular ? VISIBLE : GONE);

            // Trial plans swap the price for two filled template texts and show a subscribe button
            // wired to the same click handler as the row.
            if (sub.trialOffer != null) {
                String description = sub.applyTemplate(view.getResources().getString(CoreStrings.pressreader_7day_trial_2018_list_description));
                TextView trialText = (TextView) view.findViewById(CoreIds.promo_description);
                trialText.setText(description);
                trialText.setVisibility(View.VISIBLE);

                description = sub.applyTemplate(view.getResources().getString(CoreStrings.pressreader_7day_trial_2018_list_description_date_price));
                TextView textPrice = (TextView) view.findViewById(CoreIds.promo_description_date_price);
                textPrice.setText(description);
                textPrice.setVisibility(View.VISIBLE);
                plan.price.setVisibility(View.GONE);
                view.findViewById(CoreIds.promo_subscribe).setVisibility(View.VISIBLE);
                view.findViewById(CoreIds.promo_subscribe).setOnClickListener(handler);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Top margin of 10 density-independent units in pixels: density 2.0 gives 20, and
            // density 2.625 gives 26 after the cast truncates 26.25.
            lp.setMargins(0, (int)(10 * DeviceUtils.density), 0, 0);
            setPlanSelected(plan, sub.id.equals(selectedId));
            view.setOnClickListener(handler);
            // Rows keep plan order ahead of the container's last child: with one existing child,
            // the first row takes index 0 and the next takes index 1.
            planViews.add(plan);
            // Insert before the container's last child
            plansContainer.addView(view, plansContainer.getChildCount() - 1);
        }
        // The header stays visible only on tablets.
        if (!DeviceUtils.isTablet()) {
            findViewById(Ids.products_header).setVisibility(View.GONE);
        }
        // With a listener, the host's layout is updated after all rows are in place.
        if (selectionListener != null) {
            DeviceUtils.updateLayout(((PlansSelectionHandler) selectionListener).host);
        }
    }

    // Remembers the original text color so it can be restored on deselection
    public final void saveTextColorTag(TextView view) {
        // A view that is already white is taken as selected and its tag is left alone, so
        // selecting twice keeps the first saved color. For example, a gray title is tagged gray,
        // then a second call sees white and skips.
        final int white = App.instance.context.getResources().getColor(Colors.white);
        if (view.getCurrentTextColor() != white) {
            view.setTag(view.getCurrentTextColor());
        }
    }

    /**
     * Deselection restores colors only when the title has a saved tag, so a row never selected
     * keeps its layout colors; the other five views are restored from their own tags.
     */
    public final void setPlanSelected(PlanHolder plan, boolean selected) {
        plan.root.setBackgroundResource(selected ? Drawables.payment_product_selected_bg : Drawables.payment_product_bg);
        if (selected) {
            saveTextColorTag(plan.title);
            saveTextColorTag(plan.backIssues);
            saveTextColorTag(plan.autoDownloads);
            saveTextColorTag(plan.price);
            saveTextColorTag(plan.autoDownloadsLabel);
            saveTextColorTag(plan.backIssuesLabel);
            plan.title.setTextColor(App.instance.context.getResources().getColor(Colors.white));
            plan.backIssues.setTextColor(App.instance.context.getResources().getColor(Colors.white));
            plan.autoDownloads.setTextColor(App.instance.context.getResources().getColor(Colors.white));
            plan.price.setTextColor(App.instance.context.getResources().getColor(Colors.white));
            plan.autoDownloadsLabel.setTextColor(App.instance.context.getResources().getColor(Colors.white));
            plan.backIssuesLabel.setTextColor(App.instance.context.getResources().getColor(Colors.white));
        } else if (plan.title.getTag() != null) {
            plan.title.setTextColor((Integer) plan.title.getTag());
            plan.backIssues.setTextColor((Integer) plan.backIssues.getTag());
            plan.autoDownloads.setTextColor((Integer) plan.autoDownloads.getTag());
            plan.price.setTextColor((Integer) plan.price.getTag());
            plan.autoDownloadsLabel.setTextColor((Integer) plan.autoDownloadsLabel.getTag());
            plan.backIssuesLabel.setTextColor((Integer) plan.backIssuesLabel.getTag());
        }
    }

    /**
     * Caches the text views of one inflated plan row together with its plan, whose id the click
     * handler compares with selectedId.
     */
    public static class PlanHolder {
        public TextView autoDownloads;
        public TextView autoDownloadsLabel;
        public TextView backIssues;
        public TextView backIssuesLabel;
        public TextView popularBadge;
        public TextView price;
        public View root;
        public Subscription subscription;
        public TextView title;

        public PlanHolder(View view, Subscription sub) {
            root = view.findViewById(Ids.root_view);
            title = (TextView) view.findViewById(Ids.subscription_title);
            backIssues = (TextView) view.findViewById(Ids.subscription_back_issues);
            autoDownloads = (TextView) view.findViewById(Ids.subscription_auto_downloads);
            price = (TextView) view.findViewById(Ids.subscription_price);
            popularBadge = (TextView) view.findViewById(Ids.subscription_popular);
            backIssuesLabel = (TextView) view.findViewById(Ids.subscription_back_issues_label);
            autoDownloadsLabel = (TextView) view.findViewById(Ids.subscription_auto_downloads_label);
            subscription = sub;
        }
    }
}
