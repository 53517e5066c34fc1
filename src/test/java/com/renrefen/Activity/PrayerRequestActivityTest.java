/*
 * Drives PrayerRequestActivity under Robolectric. Each test stores a login in the "login" shared
 * preferences, may add a users row, and then launches the activity through its full setup. The
 * sending tests point AppConfig.prayerRequestUrl at a local PrayerRequestService on a free port
 * and click send. They then run the main looper until the spinner hides, and check the toast, the
 * success message, the request field and what the server recorded. tearDown puts the URL back and
 * stops the server, since both outlive a single test.
 */
package com.renrefen.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.renrefen.R;
import com.renrefen.Util.AppConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.database.DatabaseHelper;
import stubs.PrayerRequestService;

@RunWith(RobolectricTestRunner.class)
public class PrayerRequestActivityTest {
    /**
     * Read when the class loads, before any test changes the static field, so tearDown can restore
     * the default.
     */
    private static final String DEFAULT_URL = AppConfig.prayerRequestUrl;
    /**
     * Set only by launchAgainstStandIn and left null in tests that start no server, which is why
     * tearDown checks it.
     */
    private PrayerRequestService service;

    @After
    public void tearDown() {
        AppConfig.prayerRequestUrl = DEFAULT_URL;
        if (service != null) {
            service.stop();
        }
    }

    /**
     * These keys supply the name and email that the launched activity shows. commit() writes them
     * synchronously before the launch.
     */
    private static void storeLogin(String name, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", name).putString("userEmail", email).commit();
    }

    private static PrayerRequestActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // menu exist before the assertions run.
        return Robolectric.buildActivity(PrayerRequestActivity.class).setup().get();
    }

    private static void putUser(String email, String localImgUrl) {
        ContentValues row = new ContentValues();
        row.put("email", email);
        row.put("local_img_url", localImgUrl);
        // CONFLICT_REPLACE lets a later call overwrite the same email's row, as the photo test
        // does. The try-with-resources block closes the helper.
        try (DatabaseHelper dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication())) {
            dbHelper.getWritableDatabase().insertWithOnConflict("users", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static ImageView userImage(PrayerRequestActivity activity) {
        return activity.findViewById(R.id.imageView_user_edit_profile);
    }

    /** Waits, handling the main looper, until the reply or failure has hidden the spinner. */
    private static void awaitReply(PrayerRequestActivity activity) throws InterruptedException {
        View spinner = activity.findViewById(R.id.progressbar_edit_profile);
        // Asserting first that the spinner is showing means a click that never sent anything
        // cannot pass as a reply.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Allows at most 200 rounds of 50 ms, about ten seconds. Each idle() runs whatever has
        // been posted to the main looper, which is where the spinner gets hidden.
        for (int i = 0; i < 200 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
    }

    private static PrayerRequestActivity launchSendingTo(int port, String name, String email) {
        // The URL ends where email's value goes, because the sender's address is appended there.
        AppConfig.prayerRequestUrl = "http://localhost:" + port + "/prayer_request?email=";
        storeLogin(name, email);
        return launch();
    }

    private PrayerRequestActivity launchAgainstStandIn(String name, String email) throws Exception {
        // Port 0 makes the server take a free port, which getPort() then reads back.
        service = new PrayerRequestService(0);
        return launchSendingTo(service.getPort(), name, email);
    }

    @Test
    public void opensWithTheStoredLoginAndUpClosesIt() {
        storeLogin("Maria Santos", "maria@example.com");
        PrayerRequestActivity activity = launch();

        assertEquals(activity.getString(R.string.prayer_request), activity.toolbar.getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Kahilingan sa Panalangin", ((TextView) activity.findViewById(R.id.pg_title)).getText().toString());
        assertEquals("Maria Santos", ((EditText) activity.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        assertEquals("maria@example.com", ((EditText) activity.findViewById(R.id.editText_email_edit_profile)).getText().toString());
        assertEquals("Ibahagi ang iyong kahilingan sa panalangin",
                ((EditText) activity.findViewById(R.id.edt_testimony)).getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_edit_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.success_msg).getVisibility());
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());

        // android.R.id.home is the Up arrow that the previous assertion found enabled, and
        // clicking it must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsThePhotoOfTheStoredUsersRow() throws Exception {
        storeLogin("Maria Santos", "maria@example.com");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maria.png");
        // A 7×5 PNG whose decoded width of 7 proves that the file named in local_img_url was the
        // one loaded.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        putUser("maria@example.com", photo.getPath());
        assertEquals(7, ((BitmapDrawable) userImage(launch()).getDrawable()).getBitmap().getWidth());

        // An empty local_img_url must give the adduser drawable in place of a photo.
        putUser("maria@example.com", "");
        assertEquals(R.drawable.adduser, shadowOf(userImage(launch()).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keepsTheLayoutImageWithoutARowOrALogin() {
        // Neither a missing login nor a login without a users row replaces the layout's
        // ColorDrawable.
        assertTrue(userImage(launch()).getDrawable() instanceof ColorDrawable);

        storeLogin("Maria Santos", "maria@example.com");
        assertTrue(userImage(launch()).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void sendsFromTheButtonAndTheSaveActionButNeverEmptyText() throws Exception {
        // Unencoded, the & would split the query and URLDecoder would turn the + into a space, so
        // the recorded map proves each value round-trips.
        PrayerRequestActivity activity = launchAgainstStandIn("Maria & Jose", "maria+dasal@example.com");
        EditText request = activity.findViewById(R.id.edt_testimony);
        View spinner = activity.findViewById(R.id.progressbar_edit_profile);

        // Empty text must set an error on the field and start no request, so the spinner stays
        // GONE.
        activity.findViewById(R.id.btn_testimony).performClick();
        assertNotNull(request.getError());
        assertEquals(View.GONE, spinner.getVisibility());
        request.setError(null);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNotNull(request.getError());
        assertEquals(View.GONE, spinner.getVisibility());

        request.setText("Gabay para sa pamilya");
        activity.findViewById(R.id.btn_testimony).performClick();
        awaitReply(activity);
        // Exactly one request arrived, and it carries lang from AppConfig.language.
        assertEquals(List.of(Map.of("email", "maria+dasal@example.com", "prequest", "Gabay para sa pamilya",
                "names", "Maria & Jose", "lang", "tl")), service.getRequests());
        assertEquals("Matagumpay na naisumite ang kahilingan sa panalangin", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_msg).getVisibility());
        assertEquals("", request.getText().toString());

        // Sent raw, the = would break a parameter, the % would start an escape and the # would
        // begin a fragment.
        request.setText("Kalusugan & lakas = 100% #1");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        awaitReply(activity);
        assertEquals(2, service.getRequests().size());
        assertEquals("Kalusugan & lakas = 100% #1", service.getRequests().get(1).get("prequest"));
        assertEquals("", request.getText().toString());
    }

    @Test
    public void aRefusalShowsTheServicesResponse() throws Exception {
        // With no stored email the server refuses with status 0. Its response text becomes the
        // toast, and the request text is kept.
        PrayerRequestActivity activity = launchAgainstStandIn("Maria Santos", null);
        EditText request = activity.findViewById(R.id.edt_testimony);
        request.setText("Kalusugan");
        activity.findViewById(R.id.btn_testimony).performClick();
        awaitReply(activity);

        assertEquals("Walang email ng nagpadala", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.success_msg).getVisibility());
        assertEquals("Kalusugan", request.getText().toString());
        assertTrue(service.getRequests().isEmpty());
    }

    @Test
    public void aFailedCallOnlyHidesTheSpinner() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the call fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PrayerRequestActivity activity = launchSendingTo(closedPort, "Maria Santos", "maria@example.com");
        EditText request = activity.findViewById(R.id.edt_testimony);
        request.setText("Kalusugan");
        activity.findViewById(R.id.btn_testimony).performClick();
        awaitReply(activity);

        // A failed connection shows no toast, no success message, and keeps the text.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.success_msg).getVisibility());
        assertEquals("Kalusugan", request.getText().toString());
    }
}
