/*
 * Tests the Drive export in two parts: DriveUploader running against a MockHttpTransport, and the
 * export screen's spinner after Export is pressed. In the first test, a request whose URL asks for
 * a resumable upload gets back only a Location header. Every other request has its method and body
 * recorded before a JSON id is returned. The test waits on a latch that the uploader's finish
 * callback releases, then checks that one PUT was made per file, carrying that file's text.
 */
package com.pa.weatherapps.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Looper;
import android.view.View;
import app.res.ResourceIds;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.pa.weatherapps.activity.ExportDataToGDriveActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The export's upload: each backup file goes to Drive's upload endpoint, over a local HTTP transport. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploaderTest {

    @Test
    public void uploadsEachFileThenFinishes() throws Exception {
        // Shared between the transport's callers and the test thread; writes are guarded by
        // locking on the list itself.
        List<String> uploads = new ArrayList<>();
        MockHttpTransport transport = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public com.google.api.client.http.LowLevelHttpResponse execute() throws java.io.IOException {
                        // A request that starts a session only gets back the address to send
                        // content to. The URL length keeps each session's address distinct.
                        if (url.contains("uploadType=resumable")) {
                            // Drive's resumable upload: the first call names the file and gets an upload address.
                            return new MockLowLevelHttpResponse().addHeader("Location", "https://drive.local/session/" + url.length());
                        }
                        // Requests that send content have their body copied into a buffer. Each is
                        // recorded as method, space and text, for example "PUT {\"gear\":[]}".
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        getStreamingContent().writeTo(body);
                        synchronized (uploads) {
                            uploads.add(method + " " + body);
                        }
                        // Ids follow the count of recorded uploads, so the first upload answers
                        // with f1 and the second with f2.
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent("{\"id\":\"f" + uploads.size() + "\"}");
                    }
                };
            }
        };
        // Built with no request initializer, so no credentials are attached to any request.
        Drive drive = new Drive.Builder(transport, GsonFactory.getDefaultInstance(), null).setApplicationName("test").build();
        File first = File.createTempFile("backup_locations", ".txt");
        Files.writeString(first.toPath(), "{\"locations\":[]}");
        File second = File.createTempFile("backup_gear", ".txt");
        Files.writeString(second.toPath(), "{\"gear\":[]}");

        CountDownLatch finished = new CountDownLatch(1);
        // The finish callback returns Unit.INSTANCE because it is a Kotlin function type. Counting
        // down the latch is what lets the test go on.
        new DriveUploader(drive, List.of(new FileEntry(first.getPath(), 0), new FileEntry(second.getPath(), 0)), () -> {
            finished.countDown();
            return Unit.INSTANCE;
        }).start();

        // await returns false after ten seconds without the callback, which fails the test.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(2, uploads.size());
        // contains() is used rather than positions, so the test does not fix the order in which
        // files are uploaded.
        assertTrue(uploads.contains("PUT {\"locations\":[]}"));
        assertTrue(uploads.contains("PUT {\"gear\":[]}"));
    }

    /** Export now hands the export to its worker; the screen's spinner does not stay on after that. */
    @Test
    public void exportNowLeavesNoSpinnerRunning() {
        // The user has signed in to Google, as the sign-in screen leaves it on a device.
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccount(new Account("me@example.com", "com.google")), GoogleSignInOptions.DEFAULT_SIGN_IN);
        ExportDataToGDriveActivity activity = Robolectric.buildActivity(ExportDataToGDriveActivity.class).setup().get();
        // Pressing the action button starts the export. Idling the looper then runs whatever it
        // posted before the spinner is checked.
        activity.findViewById(ResourceIds.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(ResourceIds.progressBar).getVisibility());
    }
}
