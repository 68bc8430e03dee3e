package com.mibeza.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the start, account and settings job tests share: waiting for the app, its dialogs, and the service's own calls. */
final class StartSteps {

    static final String API = "http://ecg-backend.example/EcgService/api/";

    private StartSteps() {
    }

    /** Runs the main looper until the condition holds (AsyncTasks and the service stand-in work meanwhile). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app starts, once it does. */
    static Intent nextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the activity the intent names, as the system would start it. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The showing alert dialog whose message contains the text, once it shows. */
    static AlertDialog alertSaying(String text) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        await("a dialog saying \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()) {
                    CharSequence message = shadowOf((AlertDialog) d).getMessage();
                    if (message != null && message.toString().contains(text)) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Presses a dialog button as the user does (the dialog hands the press on through the main looper). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Closes the dialogs a test leaves open: screens keep some in static fields and show no other while one shows. */
    static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /** The newest alert dialog still showing. */
    static AlertDialog showingAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A GET on the service, as any of its clients makes it. */
    static String get(String path) throws Exception {
        HttpResponse r = new DefaultHttpClient().execute(new HttpGet(API + path));
        return EntityUtils.toString(r.getEntity());
    }

    /** An upload through the service's own upload call: query values, plus multipart parts. */
    static String post(String path, Map<String, String> query, Map<String, byte[]> parts) throws Exception {
        StringBuilder url = new StringBuilder(API + path);
        char sep = '?';
        for (Map.Entry<String, String> q : query.entrySet()) {
            url.append(sep).append(q.getKey()).append('=').append(URLEncoder.encode(q.getValue(), "UTF-8").replace("+", "%20"));
            sep = '&';
        }
        HttpPost request = new HttpPost(url.toString());
        MultipartEntity entity = new MultipartEntity();
        for (Map.Entry<String, byte[]> p : parts.entrySet()) {
            entity.addPart(p.getKey(), new InputStreamBody(new ByteArrayInputStream(p.getValue()), p.getKey()));
        }
        request.setEntity(entity);
        return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), StandardCharsets.UTF_8.name());
    }
}
