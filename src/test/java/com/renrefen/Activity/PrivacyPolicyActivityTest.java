/*
 * Checks that PrivacyPolicyActivity shows the HTML of AppConfig.privacyPolicy as styled text under
 * a toolbar with Up, and keeps the layout's own text when no policy is set.
 */
package com.renrefen.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.renrefen.R;
import com.renrefen.Util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.model.PrivacyPolicy;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    @After
    public void tearDown() {
        // privacyPolicy is static and outlives each activity, so it is reset to null for the next
        // test.
        AppConfig.privacyPolicy = null;
    }

    private static TextView policyText(PrivacyPolicyActivity activity) {
        return activity.findViewById(R.id.textview_privacy_policy);
    }

    @Test
    public void showsThePolicyAsFormattedTextAndUpClosesIt() {
        // The single <b> element should become exactly one StyleSpan once parsed.
        AppConfig.privacyPolicy = new PrivacyPolicy("<p>Hindi namin <b>ibinabahagi</b> ang iyong email.</p>");
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        assertEquals(activity.getString(R.string.privacy_policy), activity.toolbar.getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        CharSequence shown = policyText(activity).getText();
        // trim() is needed because the <p> block adds line breaks around the text.
        assertEquals("Hindi namin ibinabahagi ang iyong email.", shown.toString().trim());
        // Counting spans shows the HTML was parsed into styling rather than shown as raw tags or
        // plain text.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class).length);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheLayoutTextWithNoPolicySet() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // With privacyPolicy null, the text view keeps the no_privacy_policy string.
        assertEquals(activity.getString(R.string.no_privacy_policy), policyText(activity).getText().toString());
    }
}
