/*
 * Checks that the app's WebChromeClient passes a file chosen in the picker to the page and passes
 * null when the picker is cancelled. The settings point stuAppUrl at an ai_art page and the
 * parameters at SERVER_DOWN, so the app starts without a reachable server. The same
 * FileChooserParams serves both rounds: one gives a result intent carrying a content URI, the
 * other gives none.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    @Test
    public void aiArtPageGetsChosenFileOrNullOnCancel() throws Exception {
        TestApp.write(WriteToOuter.getAppJsonPath(), "{\"stuAppUrl\":\"http://127.0.0.1:1/ai_art/index.html?x=1\"}");
        TestApp.write(WriteToOuter.getParaJsonPath(), TestApp.SERVER_DOWN);
        MainActivity activity = TestApp.start().get();
        WebChromeClient client = shadowOf(MainActivity.webView).getWebChromeClient();
        assertTrue(client instanceof WVChromeClient);
        // An anonymous FileChooserParams that opens one image; every abstract method must be given
        // a body, even those that only return null or false.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }
        };
        // Each callback call adds one entry, so index 0 holds the chosen-file round and index 1
        // the cancelled round.
        List<Uri[]> pageGot = new ArrayList<>();
        Uri file = Uri.parse("content://media/external/images/1");
        for (Intent result : new Intent[]{new Intent().setData(file), null}) {
            // Returning true means the client kept the callback and will call it later; it must
            // also start the picker for a result from the activity.
            assertTrue(client.onShowFileChooser(MainActivity.webView, pageGot::add, params));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            // The chooser must be started with request code 0x33, which is 51.
            assertEquals(0x33, chooser.requestCode);
            // The callback is called only once the result is delivered to the activity; a
            // RESULT_CANCELED code with a null intent is the round with no file.
            shadowOf(activity).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertArrayEquals(new Uri[]{file}, pageGot.get(0));
        // A cancelled pick must give the page null, not an empty array.
        assertNull(pageGot.get(1));
    }
}
