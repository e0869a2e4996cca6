/*
 * Shows a custom consent screen whose buttons record the user's ad choice in two places: the
 * Consent SDK status and the saved_consent_nonpersonalized entry in STATUS_FILE, which
 * IABConsent.getNPAKey reads to decide on the npa=1 extra. Every button finishes the activity;
 * only the first two change any stored state.
 */
package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class MyConsentFormActivity extends Activity{
    public static final String TAG = "-MyConsentFormActivity-";

    Button button_notpersonalized;
    Button button_personalized;
    Button button_payforadfree;

    public SharedPreferences savedStatusSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_consent_form);

        button_personalized = findViewById(R.id.personilized);
        button_notpersonalized = findViewById(R.id.notpersonilized);
        button_payforadfree = findViewById(R.id.payforadfree);

        // Personalized: stores "other", the same value getNPAKey uses as its default, so a
        // personalized choice and no choice read the same there.
        button_personalized.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MyConsentFormActivity.this);
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                savedStatusSettings = getSharedPreferences(
                        getString(R.string.STATUS_FILE),
                        Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editors = savedStatusSettings.edit();
                editors.putString(
                        getString(R.string.saved_consent_nonpersonalized),
                        "other"
                ).apply();
                // apply writes asynchronously, but the value is in memory at once, so finishing
                // right away keeps it visible to readers in this process.
                finish();
            }
        });

        // Non-personalized: stores "npa", which makes getNPAKey return true and adds npa=1 to
        // later ad requests.
        button_notpersonalized.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MyConsentFormActivity.this);
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                savedStatusSettings = getSharedPreferences(
                        getString(R.string.STATUS_FILE),
                        Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editors = savedStatusSettings.edit();
                editors.putString(
                        getString(R.string.saved_consent_nonpersonalized),
                        "npa"
                ).apply();
                finish();
            }
        });

        // Closes without changing the consent status or the saved choice.
        button_payforadfree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView show_policies = findViewById(R.id.show_policies);
        show_policies.setText(Html.fromHtml(
                "Learn how <a href=\"http://privacy.example/pp_mobile_privacy_policy.xhtml\">Pinkoes Pongoes</a>  and " +
                        " our partners collect and use data."
        ));
        // Without LinkMovementMethod the anchor from Html.fromHtml renders but does not respond to
        // taps.
        show_policies.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void sendToGoogle(View v) {
    }

}
