/*
 * Builds the register screen under Robolectric, takes the clickable spans from the terms text and
 * clicks each one in turn. After each click it checks, through ProfileFragmentTest.shownPage,
 * which bundled asset page is shown.
 */
package com.calbevan.lapz.activity;

import static com.calbevan.lapz.fragments.ProfileFragmentTest.shownPage;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The "terms" and "privacy policy" links under the register form show their pages. */
public class RegisterTermsLinksTest extends BackendTest {

    @Test
    public void linksShowTermsAndPrivacyPages() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView tnc = register.findViewById(R.id.tncText);
        Spanned text = (Spanned) tnc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links are expected. links[0] must cover the word "terms" and open the terms
        // page, and links[1] opens the privacy page, so adding or reordering spans changes which
        // index is tested.
        assertEquals(2, links.length);
        assertEquals("terms", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tnc);
        assertEquals("file:///android_asset/tc.html", shownPage());
        links[1].onClick(tnc);
        assertEquals("file:///android_asset/privacy.html", shownPage());
    }
}
