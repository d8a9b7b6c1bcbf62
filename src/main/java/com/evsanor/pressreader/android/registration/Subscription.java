package com.evsanor.pressreader.android.registration;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;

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
