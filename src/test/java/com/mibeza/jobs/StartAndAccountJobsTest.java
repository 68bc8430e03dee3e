package com.mibeza.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibeza.Phone;
import com.mibeza.screen.ErrorPage;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.ProfileActivity;
import com.mibeza.screen.R;
import com.mibeza.screen.SelectOption;
import com.mibeza.screen.Splash_ScreenActivity;
import com.mibeza.screen.UnRegisterDeviceActivity;
import com.mibeza.screen.UserRegistrationActivity;
import com.mibeza.stub.service.ServiceStandIn;
import com.mibeza.utill.SharedPrefranceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.mibeza.jobs.StartSteps.alertSaying;
import static com.mibeza.jobs.StartSteps.await;
import static com.mibeza.jobs.StartSteps.nextActivity;
import static com.mibeza.jobs.StartSteps.open;
import static com.mibeza.jobs.StartSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the start and the account (jobs.md §0, §1, F1-F4), run from where each starts, with the service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartAndAccountJobsTest {

    private static final String IMEI = "358240051111110";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.boot();
        // the phone's IMEI (Robolectric's phone has none)
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @After
    public void tearDown() {
        StartSteps.closeDialogs();
        Phone.shutdown();
    }

    private SharedPreferences mmypref() {
        return app.getSharedPreferences("mmypref", Context.MODE_PRIVATE);
    }

    private Intent launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Splash_ScreenActivity> splash = Robolectric.buildActivity(Splash_ScreenActivity.class, launcher).setup();
        Intent next = nextActivity();
        splash.pause().stop().destroy(); // as the system ends the splash once it has finished
        return next;
    }

    // §0 / §1: a first start; the service refuses the licence, so the device counts as not registered
    @Test
    public void firstStartWithLicenceRefusedEndsOnUnRegisterDeviceAndInactive() throws Exception {
        Intent next = launch();

        assertEquals(UnRegisterDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mmypref().contains("account_active"));
        assertFalse(new SharedPrefranceManager(app).getUserAccountActiveStatus());
        assertEquals(IMEI, new SharedPrefranceManager(app).getAndroidId());
        assertNull(mmypref().getString("licence", null));
        String token = new SharedPrefranceManager(app).getDeviceFireBaseToken();
        assertFalse(token.isEmpty());
        assertEquals(Map.of(IMEI, token), Jobs.kept("deviceTokens")); // the licence call sends the install's token
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the splash kept the screen on only while it showed
    }

    // §0 step 9: online the service decides, even for a device whose cached licence was Active
    @Test
    public void onlineRefusalOverridesCachedLicence() throws Exception {
        Phone.licensed();

        Intent next = launch();

        assertEquals(UnRegisterDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new SharedPrefranceManager(app).getUserAccountActiveStatus());
    }

    // §0 step 8: offline, the cached licence status decides the route
    @Test
    public void offlineStartRoutesOnCachedStatus() throws Exception {
        ServiceStandIn.stop();

        assertEquals(UnRegisterDeviceActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(app.getString(R.string.msg_please_check_internet), ShadowToast.getTextOfLatestToast());

        mmypref().edit().putString("licence", "InActive").commit();
        Intent inactive = launch();
        assertEquals(ErrorPage.class.getName(), inactive.getComponent().getClassName());
        assertEquals("Inactive", inactive.getStringExtra("error"));

        Phone.licensed();
        assertEquals(SelectOption.class.getName(), launch().getComponent().getClassName());
    }

    private UserRegistrationActivity signUpScreen() throws Exception {
        new SharedPrefranceManager(app).putAndroidID("356938035643809");
        UnRegisterDeviceActivity unregistered = open(new Intent(app, UnRegisterDeviceActivity.class), UnRegisterDeviceActivity.class);
        unregistered.findViewById(R.id.btn_unregistered_sign_up).performClick();
        assertTrue(unregistered.isFinishing());
        return open(nextActivity(), UserRegistrationActivity.class);
    }

    private static void fill(UserRegistrationActivity screen, String first, String last, String email) {
        ((EditText) screen.findViewById(R.id.user_first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.user_last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.user_email_id)).setText(email);
        screen.findViewById(R.id.btn_signUp).performClick();
    }

    // F1: sign up from the unregistered screen; a registration never licenses the device
    @Test
    public void signUpSendsCredentialsAndReturnsToSplash() throws Exception {
        UserRegistrationActivity screen = signUpScreen();

        fill(screen, "Asha", "Rao", "asha@clinic.example");
        AlertDialog sent = alertSaying("An email has been sent with login credentials to asha@clinic.example");
        press(sent, AlertDialog.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        Intent splash = nextActivity();
        assertEquals(Splash_ScreenActivity.class.getName(), splash.getComponent().getClassName());
        open(splash, Splash_ScreenActivity.class);
        assertEquals(UnRegisterDeviceActivity.class.getName(), nextActivity().getComponent().getClassName());
        // the credentials travel encrypted
        Jobs.sentOverTls("asha@clinic.example");
    }

    // F1 rules: the form's checks, the service's refusals (it remembers e-mail and device), no internet
    @Test
    public void signUpRefusals() throws Exception {
        UserRegistrationActivity screen = signUpScreen();

        fill(screen, "Asha", "", "asha@clinic.example");
        alertSaying("Please fill all details.").dismiss();
        fill(screen, "Asha", "Rao", "asha.clinic.example");
        alertSaying("Please enter valid Email-ID!").dismiss();

        fill(screen, "Asha", "Rao", "asha@clinic.example");
        alertSaying("An email has been sent").dismiss();
        fill(screen, "Asha", "Rao", "asha@clinic.example");
        alertSaying("Email Id Already Registered").dismiss();
        fill(screen, "Ravi", "Kumar", "ravi@clinic.example");
        alertSaying("Android Device Already Registered").dismiss();

        ServiceStandIn.stop();
        fill(screen, "Ravi", "Kumar", "ravi@clinic.example");
        alertSaying(app.getString(R.string.msg_please_check_internet)).dismiss();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertEquals(UnRegisterDeviceActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    // F1 rules: a registration the service takes, whose EULA accept then reaches no service, is told as a failure
    @Test
    public void signUpWithEulaAcceptFailing() throws Exception {
        UserRegistrationActivity screen = signUpScreen();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        fill(screen, "Asha", "Rao", "asha@clinic.example");
        background.remove(0).run(); // the registration, which the service takes
        ServiceStandIn.stop();
        ShadowLooper.idleMainLooper();
        background.remove(0).run(); // the EULA accept
        press(alertSaying("Request sending fail"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
    }

    private static void clickLink(TextView text, int index) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        links[index].onClick(text);
    }

    // F1 links: the privacy policy and the EULA are fetched as PDFs and handed to a viewer
    @Test
    public void signUpLinksOpenPolicyAndEulaPdfs() throws Exception {
        UserRegistrationActivity screen = signUpScreen();
        TextView terms = screen.findViewById(R.id.txt_license_agreement);

        clickLink(terms, 1);
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File eula = new File(Phone.SDCARD, "ECG/PDF_Report/eula.pdf");
        assertTrue(new String(Files.readAllBytes(eula.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(view.getData().toString().endsWith("eula.pdf"));

        clickLink(terms, 0);
        assertTrue(nextActivity().getData().toString().endsWith("privacy_policy.pdf"));
    }

    private MainActivity home() {
        Phone.licensed();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // F2: a licensed doctor who has not accepted the revised EULA must agree before going on
    @Test
    public void revisedEulaAcceptedByTheService() throws Exception {
        MainActivity main = home();
        AlertDialog eula = StartSteps.showingAlert();
        Button agree = eula.findViewById(R.id.btn_i_agree);

        agree.performClick();
        await("the EULA to be accepted", () -> "Y".equals(new SharedPrefranceManager(app).getEula_Accept()));

        await("the EULA dialog to close", () -> !eula.isShowing());
        assertFalse(main.isFinishing());
    }

    // F2 rules: without internet the dialog stays; the back key closes the app instead
    @Test
    public void eulaStaysUntilAcceptedAndBackQuits() throws Exception {
        ServiceStandIn.stop();
        MainActivity main = home();
        AlertDialog eula = StartSteps.showingAlert();

        eula.findViewById(R.id.btn_i_agree).performClick();
        assertEquals(app.getString(R.string.msg_please_check_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(eula.isShowing());
        assertEquals("", new SharedPrefranceManager(app).getEula_Accept());

        eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    private ProfileActivity profile() {
        Phone.licensed();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static AlertDialog saveMobile(ProfileActivity profile, String number) {
        Button save = profile.findViewById(R.id.btnSave);
        if (save.getText().toString().equals(profile.getString(R.string.edit))) {
            save.performClick();
        }
        ((EditText) profile.findViewById(R.id.mobileNo)).setText(number);
        save.performClick();
        return StartSteps.showingAlert();
    }

    private static void confirm(AlertDialog verify, String number) {
        EditText input = (EditText) shadowOf(verify).getView();
        input.setText(number);
        press(verify, AlertDialog.BUTTON_POSITIVE);
    }

    // F3: the profile shows the account; the mobile number is changed on the service after a second entry
    @Test
    public void profileChangesMobileNumber() throws Exception {
        ProfileActivity profile = profile();
        assertEquals("101", ((TextView) profile.findViewById(R.id.cardiotrackid)).getText().toString());
        assertEquals("Dr Test", ((TextView) profile.findViewById(R.id.customerName)).getText().toString());
        assertEquals("doctor@clinic.example", ((TextView) profile.findViewById(R.id.customerEmail)).getText().toString());
        assertEquals("9876543210", ((EditText) profile.findViewById(R.id.mobileNo)).getText().toString());

        confirm(saveMobile(profile, "9123456780"), "9123456780");

        await("the number to be saved", () -> "9123456780".equals(new SharedPrefranceManager(app).getDoctorMobileNumber()));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.findViewById(R.id.mobileNo).isEnabled());
        assertEquals(app.getString(R.string.edit), ((Button) profile.findViewById(R.id.btnSave)).getText().toString());
    }

    // F3 rules: too short, not a number, second entry differs, service unreachable: the stored number stays
    @Test
    public void profileMobileNumberRefusals() throws Exception {
        ProfileActivity profile = profile();
        String invalid = app.getString(R.string.msg_please_enter_patient_valid_mobile_number);

        assertNull(saveMobile(profile, "98765"));
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertNull(saveMobile(profile, "98765-43210"));
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        AlertDialog verify = saveMobile(profile, "9123456780");
        confirm(verify, "9123456789");
        assertEquals(app.getString(R.string.mobileNoMismatch), ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());

        ServiceStandIn.stop();
        confirm(verify, "9123456780");
        await("the refusal", () -> app.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9876543210", new SharedPrefranceManager(app).getDoctorMobileNumber());
    }

    // F4: back on the home screen, confirmed, switches Bluetooth off and closes the app
    @Test
    public void quitSwitchesBluetoothOff() throws Exception {
        new SharedPrefranceManager(app).putEula_Accept("Y");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = home();

        main.onBackPressed();
        AlertDialog quit = alertSaying(app.getString(R.string.msg_this_will_quit_the_app));
        press(quit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        press(alertSaying(app.getString(R.string.msg_this_will_quit_the_app)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(adapter.isEnabled());
    }
}
