/*
 * Builds a billing form view that inflates its layout on construction and is then filled through
 * bind. bind takes stored UI values, masks a stored card number, and writes the values into the
 * fields and the country and expiry pickers. It also wires focus moves, label color animations and
 * the process button, and shows a trial explanation for a given subscription. init runs from every
 * constructor and sets billingDataView, which bind reads, so bind must come after construction.
 * When a card number was stored, bind keeps the card number and cvv views in fields so that
 * clearMaskedValues can later blank the masked text once the user edits the holder name or picks
 * an expiry month or year.
 */
package com.evsanor.pressreader.android.accounts.payment.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsanor.pressreader.android.registration.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.Subscription;

import java.util.List;

import app.shared.core.base.CoreBools;
import app.shared.core.base.CoreStrings;
import app.shared.core.base.accounts.Colors;
import app.modules.shared.core.Ids;
import app.modules.shared.core.Layouts;
import app.shared.core.base.accounts.Strings;
import app.shared.core.base.accounts.Styleables;
import app.shared.core.base.accounts.payment.billing.BillingFormBinder;
import app.shared.core.base.accounts.payment.billing.CountryAdapter;
import app.shared.core.base.accounts.ui.listeners.LabelColorAnimatorListener;
import app.shared.core.base.accounts.ui.listeners.MaskedFieldFocusListener;
import com.evsanor.pressreader.android.app.App;
import app.shared.core.base.common.geo.Country;
import app.shared.core.base.countries.CountryList;
import app.shared.core.base.util.parse.NumberUtils;

public class BillingInfoView extends LinearLayout {

    public interface ProcessListener {
        void onProcessClick();
    }

    /**
     * Set only by bind when a card number was stored; clearMaskedValues reads all four, so it must
     * not run before that.
     */
    public LabeledEditTextLayout cardNumberLayout;
    public TextView cardNumberText;
    public LabeledEditTextLayout cvvLayout;
    public TextView cvvText;
    /**
     * Values keyed by view id; bind rewrites the card number and cvv entries in this map in place,
     * so the caller's object also holds the masked text afterwards.
     */
    public BillingInfoUiData uiData;
    /**
     * Child with id billing_data, looked up in init; bind finds the country and expiry views
     * inside it.
     */
    public View billingDataView;

    public BillingInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public BillingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BillingInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here: stored values are masked before they are written to the views, the
     * country adapter is set before a country is selected, and the masked-field listeners are
     * attached last. This updateMode argument is separate from the XML attribute that init reads.
     */
    public void bind(Activity activity,
                     BillingFormBinder binding,
                     BillingInfoUiData uiData,
                     Subscription subscription,
                     boolean updateMode,
                     ProcessListener processListener) {
        // This keeps the raw stored number even after masking. The check below only tests it for null,
        // so masked-field handling also runs for numbers shorter than 16.
        String cardNumber = null;
        if (uiData != null) {
            cardNumber = uiData.values.get(Ids.payment_credit_card_number);
            // Show only the first and last four digits of a stored card number
            if ((cardNumber != null) && (cardNumber.length() >= 16)) {
                int c = cardNumber.length();
                // Example: 1234567890123456 becomes 1234********3456; a 19-digit number also shows
                // as sixteen characters: four digits, eight stars, four digits.
                uiData.values.put(Ids.payment_credit_card_number,
                             cardNumber.substring(0, 4) + "********" + cardNumber.substring(c - 4, c));
                // The cvv is replaced by stars only when the number was masked, so a short stored
                // number leaves the stored cvv as it is.
                uiData.values.put(Ids.payment_credit_cvv, "***");
            }
            if (updateMode) {
                // Removed after any masking, so in update mode setTextValue finds no stored cvv to
                // show.
                uiData.values.remove(Ids.payment_credit_cvv);
            }
        }
        this.uiData = uiData;
        // Fill the country field unless its spinner already has an adapter
        View countryView = billingDataView.findViewById(Ids.user_credit_card_country);
        if (countryView != null) {
            boolean isSpinner = countryView instanceof Spinner;
            // A plain Spinner that already has an adapter is left alone; any other view with this
            // id is treated as an EditTextSpinner and gets a fresh adapter on each bind.
            if (!isSpinner || ((Spinner) countryView).getAdapter() == null) {
                List<Country> countryList = CountryList.getCountries();
                // The row layout follows the view type: a spinner item for a Spinner, a simple
                // list item otherwise; the same list is passed for both list arguments.
                ArrayAdapter<Country> adapter = new CountryAdapter(binding, activity,
                        isSpinner ? android.R.layout.simple_spinner_item : android.R.layout.simple_list_item_1,
                        countryList, countryList);
                if (isSpinner) {
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ((Spinner) countryView).setAdapter(adapter);
                } else {
                    ((EditTextSpinner) countryView).setAdapter(adapter, countryList);
                }
            }
        }
        if (this.uiData != null) {
            setTextValue(Ids.payment_credit_card_holder);
            setTextValue(Ids.payment_credit_card_number);
            setTextValue(Ids.payment_credit_cvv);
            setTextValue(Ids.payment_credit_card_street);
            setTextValue(Ids.payment_credit_card_city);
            setTextValue(Ids.payment_credit_card_state);
            setTextValue(Ids.payment_credit_card_zip);
            // Stored year and month are parsed with 0 as the fallback argument, while the branch
            // without data passes -1 for both.
            binding.bindExpiryDate(activity, billingDataView,
                      NumberUtils.parseInt(this.uiData.values.get(Ids.payment_credit_card_expire_year), 0),
                      NumberUtils.parseInt(this.uiData.values.get(Ids.payment_credit_card_expire_month), 0));
            String countries = CountryList.normalize(this.uiData.values.get(Ids.user_credit_card_country));
            List<Country> list = CountryList.getCountries();
            // The first entry whose code or name equals the stored country, ignoring case, gives
            // the selection index; no match leaves the selection unchanged. The index comes from
            // getCountries, so it lines up with the adapter only when that adapter was built from
            // the same list order.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).code.equalsIgnoreCase(countries) || list.get(i).name.equalsIgnoreCase(countries)) {
                    ((EditTextSpinner) billingDataView.findViewById(Ids.user_credit_card_country)).setSelection(i);
                    break;
                }
            }
        }
        else {
            binding.bindExpiryDate(activity, billingDataView, -1, -1);
        }
        // Only these six fields get the editor action handler; the zip field keeps its default
        // editor action.
        for (int id: new int[]{
                     Ids.payment_credit_card_holder, Ids.payment_credit_card_number, Ids.payment_credit_cvv,
                     Ids.payment_credit_card_street, Ids.payment_credit_card_city, Ids.payment_credit_card_state}) {
            LabeledEditTextLayout et = (LabeledEditTextLayout) findViewById(id);
            // Read once per field and captured by the listener; a field with no next-focus id gets
            // no listener.
            final int nextFocusId = et.getNextFocusDownId();
            if (nextFocusId != NO_ID) {
                et.getTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                        // The next-focus id must name a LabeledEditTextLayout, because its inner
                        // text view is the one that takes focus.
                        LabeledEditTextLayout ll = (LabeledEditTextLayout)findViewById(nextFocusId);
                        ll.getTextView().requestFocus();
                        // Consumed, so the default handling does not move the focus on again.
                        return true;
                    }
                });
            }

        }
        // Looked up once and shared by the year and month listeners, so both expiry fields
        // highlight the same label.
        final TextView expireDateLabel = (TextView) billingDataView.findViewById(Ids.payment_credit_card_expire_date_label);
        // The country label is looked up again on each focus change rather than captured.
        billingDataView.findViewById(Ids.user_credit_card_country).setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                animateFocusHighlight(BillingInfoView.this, hasFocus, (TextView) billingDataView.findViewById(Ids.user_credit_card_country_label));
            }
        });
        billingDataView.findViewById(Ids.payment_credit_card_expire_year).setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                animateFocusHighlight(BillingInfoView.this, hasFocus, expireDateLabel);
            }
        });
        billingDataView.findViewById(Ids.payment_credit_card_expire_month).setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                animateFocusHighlight(BillingInfoView.this, hasFocus, expireDateLabel);
            }
        });
        findViewById(Ids.billing_info_process_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a null listener makes the button do nothing; init
                // hides this button in update mode.
                if (processListener != null) {
                    processListener.onProcessClick();
                }
            }
        });
        if (cardNumber != null) {
            cardNumberLayout = (LabeledEditTextLayout) findViewById(Ids.payment_credit_card_number);
            cvvLayout = (LabeledEditTextLayout) findViewById(Ids.payment_credit_cvv);

            cardNumberText = cardNumberLayout.getTextView();
            cvvText = cvvLayout.getTextView();

            cardNumberLayout.setOnFocusChangeListener(new MaskedFieldFocusListener(this));
            // In update mode the cvv was dropped from the stored values, so only the card number
            // gets the masked-field focus listener.
            if (!updateMode) {
                cvvLayout.setOnFocusChangeListener(new MaskedFieldFocusListener(this));
            }
            TextView name = ((LabeledEditTextLayout) findViewById(Ids.payment_credit_card_holder)).getTextView();
            final EditTextSpinner yearSpinner = (EditTextSpinner) findViewById(Ids.payment_credit_card_expire_year);
            final EditTextSpinner monthSpinner = (EditTextSpinner) findViewById(Ids.payment_credit_card_expire_month);

            // Any edit of the card data drops the masked number and cvv
            name.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The first name change detaches this watcher and both spinner listeners, so
                    // clearing runs once from here. The spinner listeners below leave this watcher
                    // in place, so a later name edit can call clearMaskedValues again, which
                    // blanks only fields still holding stars.
                    name.removeTextChangedListener(this);
                    monthSpinner.setOnSelectionListener(null);
                    yearSpinner.setOnSelectionListener(null);
                    clearMaskedValues(BillingInfoView.this);
                }
                public void afterTextChanged(Editable s) { }
            });
            yearSpinner.setOnSelectionListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    monthSpinner.setOnSelectionListener(null);
                    yearSpinner.setOnSelectionListener(null);
                    clearMaskedValues(BillingInfoView.this);

                }
            });
            monthSpinner.setOnSelectionListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    monthSpinner.setOnSelectionListener(null);
                    yearSpinner.setOnSelectionListener(null);
                    clearMaskedValues(BillingInfoView.this);

                }
            });
        }
        if (subscription != null) {
            // The confirmation template is filled from the subscription and shown in the
            // explanation view; without a subscription that view keeps its layout visibility.
            String description = subscription.applyTemplate(getContext().getString(Strings.pressreader_7day_trial_2018_ConfirmationBody));
            TextView textView = ((TextView) findViewById(Ids.explanation));
            textView.setText(description);
            textView.setVisibility(VISIBLE);
        }

    }

    public String getViewTitle() {
        return getContext().getString(Strings.billing_information);
    }

    public int getContentHeight() {
        return findViewById(Ids.main_frame).getHeight();
    }

    public final void init(Context context, AttributeSet attrs) {
        boolean updateMode = false;
        if (attrs != null) {
            // Reads billing_update_mode from XML, defaulting to false when the flag is absent or
            // the view is built in code without attributes; the TypedArray is recycled right
            // after.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.BillingInfoView);
            updateMode = a.getBoolean(Styleables.BillingInfoView_billing_update_mode, false);
            a.recycle();
        }
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(inflater);
        // Inflated into this view, so every later findViewById, including the billingDataView
        // lookup, depends on this layout.
        li.inflate(Layouts.billing_info_view, this);
        billingDataView = findViewById(Ids.billing_data);
        // Update mode removes the frame padding and hides the process button.
        if (updateMode) {
            View frame = findViewById(Ids.main_frame);
            if (frame != null) {
                frame.setPadding(0,0,0,0);
            }
            findViewById(Ids.billing_info_process_button).setVisibility(View.GONE);
        }
        // Builds with the huawei flag label the field as "country/region"
        TextView countryLabel = (TextView) findViewById(Ids.user_credit_card_country_label);
        if (countryLabel != null) {
            Context labelContext = countryLabel.getContext();
            if (labelContext != null) {
                Resources resources = labelContext.getResources();
                if (resources != null && resources.getBoolean(CoreBools.huawei)) {
                    // Joins the two strings with a slash, so Country and Region give
                    // Country/Region.
                    String label = String.format("%s/%s",
                            resources.getString(CoreStrings.country), resources.getString(CoreStrings.region));
                    countryLabel.setText(label);
                }
            }
        }
        // Runs on each construction, so every new view records one screen view.
        App.instance.analytics.trackScreen("/exampleapp/payment/billing_info");
    }

    /**
     * Needs uiData set and a LabeledEditTextLayout with this id; bind calls it only inside its
     * uiData null check.
     */
    private void setTextValue(int id) {
        ((LabeledEditTextLayout) findViewById(id)).getTextView().setText(uiData.values.get(id));
    }

    /**
     * Gaining focus runs the animation from white to green and losing focus runs it from green to
     * white, over 500 ms. LabelColorAnimatorListener applies each interpolated color to the label,
     * and each call starts a new animator.
     */
    public static void animateFocusHighlight(final BillingInfoView view, final boolean hasFocus, final TextView label) {
        final int white = view.getResources().getColor(Colors.white);
        final int green = view.getResources().getColor(Colors.pressreader_main_green);
        final ValueAnimator anim = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                hasFocus ? white : green,
                hasFocus ? green : white);
        anim.addUpdateListener(new LabelColorAnimatorListener(view, label));
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Focus listeners are dropped at once, then the text check is posted so it runs after the
     * current text or selection callback returns. Only text containing a star is emptied:
     * 1234********3456 and *** are cleared, while a number the user has already retyped in full is
     * kept.
     */
    public static void clearMaskedValues(final BillingInfoView view) {
        view.cardNumberLayout.setOnFocusChangeListener(null);
        view.cvvLayout.setOnFocusChangeListener(null);
        view.post(() -> {
            if (view.cardNumberText.getText().toString().contains("*")) {
                view.cardNumberText.setText("");
            }
            if (view.cvvText.getText().toString().contains("*")) {
                view.cvvText.setText("");
            }
        });
    }

}
