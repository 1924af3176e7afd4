/*
 * Robolectric tests showing that IntroductionActivity loads a bundled HTML page into its WebView.
 * The page is chosen by the "type" extra and the locale qualifier, and the test reads back the URL
 * the WebView last loaded.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tortetec.hfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    /**
     * The "type" extra may be null; the activity is brought through setup() before the WebView is
     * read.
     */
    private static IntroductionActivity open(String type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
    }

    private static String loadedUrl(IntroductionActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_faq)).getLastLoadedUrl();
    }

    @Test
    public void privacyPolicyInEnglishFromAssetsAndBackCloses() throws Exception {
        IntroductionActivity activity = open("privacy");
        assertEquals("file:///android_asset/privacy-en.html", loadedUrl(activity));
        // Opens the asset itself, checking that the loaded URL names a page that is really
        // packaged and holds the expected title text.
        try (InputStream page = activity.getAssets().open("privacy-en.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Privacy Policy"));
        }
        activity.findViewById(R.id.iv_faq_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void userAgreementFollowsTraditionalChinese() {
        assertEquals("file:///android_asset/useragreement-hant.html", loadedUrl(open("user")));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void anyOtherTypeGivesTheUserAgreementInSimplifiedChinese() {
        // A null type falls back to the user agreement, here in the hans page because of the
        // zh-rCN qualifier.
        assertEquals("file:///android_asset/useragreement-hans.html", loadedUrl(open(null)));
    }
}
