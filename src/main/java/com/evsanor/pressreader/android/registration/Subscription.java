package com.evsanor.pressreader.android.registration;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * One subscription plan as the content server lists it. A chosen plan travels in an Intent
 * extra, so it is Serializable.
 */
public class Subscription implements Serializable {

    /** A free trial that comes before the plan's first payment. */
    public static class TrialOffer implements Serializable {
        public int days;

        public TrialOffer(int days) {
            this.days = days;
        }
    }

    public String id;
    public String title;
    public String backIssues;
    public String autoDownloads;
    public String price;
    public boolean popular;
    public TrialOffer trialOffer;

    /** The plans request: the subscription plans the content server lists, read on an io thread. */
    public static Single<List<Subscription>> loadPlans() {
        return Single.fromCallable(() -> {
            URL url = new URL(App.instance.getSettings().getServerUrl() + "plans");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": " + connection.getResponseCode());
                }
                JSONArray array = new JSONArray(new String(JsonRequestHelper.readAll(connection.getInputStream()), StandardCharsets.UTF_8));
                List<Subscription> plans = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    plans.add(fromJson(array.getJSONObject(i)));
                }
                return plans;
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static Subscription fromJson(JSONObject json) {
        Subscription plan = new Subscription();
        plan.id = json.optString("id");
        plan.title = json.optString("title");
        plan.backIssues = json.optString("backIssues");
        plan.autoDownloads = json.optString("autoDownloads");
        plan.price = json.optString("price");
        plan.popular = json.optBoolean("popular");
        JSONObject trial = json.optJSONObject("trialOffer");
        plan.trialOffer = trial != null ? new TrialOffer(trial.optInt("days")) : null;
        return plan;
    }

    /**
     * Fills a text template: {title}, {price}, {trial_days} and {trial_end}, the date the trial
     * ends counted from today (today itself for a plan without a trial).
     */
    public String applyTemplate(String template) {
        int days = trialOffer != null ? trialOffer.days : 0;
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, days);
        return template.replace("{title}", String.valueOf(title))
                .replace("{price}", String.valueOf(price))
                .replace("{trial_days}", String.valueOf(days))
                .replace("{trial_end}", DateFormat.getDateInstance(DateFormat.LONG).format(end.getTime()));
    }
}
