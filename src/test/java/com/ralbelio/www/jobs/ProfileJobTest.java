/*
 * Robolectric tests cover the profile screen reached from the Me tab of MainActivity, run against
 * the test server after logIn. openProfile stores the MainActivity in main and the for-result
 * request in started. Each test then hands UserInfoActivity's result back to main by hand under
 * that request. The first test edits the nickname, then feeds a gallery pick and a crop as
 * activity results and checks the uploaded bytes; the second opens the QR card and logs out.
 * Because every later for-result start overwrites started, the tests copy the profile intent
 * first.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.util.ImageCompressor;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.MyBarcodeActivity;
import com.ralbelio.www.views.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the profile screen from the Me tab: the user, a new nickname and avatar, the QR card, logging out. */
public class ProfileJobTest extends JobTestBase {
    /**
     * Set by openProfile; the tests deliver the profile screen's result to this activity.
     */
    private MainActivity main;
    /**
     * Last for-result start seen, assigned inside wait conditions; in the first test it holds the
     * profile request, then the gallery pick, then the crop request.
     */
    private IntentForResult started;

    /** The profile shows the user; an empty nickname is refused, a new one and a new photo are saved and come back to the Me tab. */
    @Test
    public void profileSavesANewNicknameAndAvatar() throws Exception {
        logIn();
        UserInfoActivity info = openProfile();
        // Copied now because the gallery and crop starts overwrite started.
        Intent profileIntent = started.intent;
        assertEquals("演示用户", text(info, R.id.name_et));
        assertEquals(PHONE, text(info, R.id.phone_tv));

        ((EditText) info.findViewById(R.id.name_et)).setText(" ");
        info.findViewById(R.id.right_tv).performClick();
        assertEquals("请填写昵称", toast());
        ((EditText) info.findViewById(R.id.name_et)).setText("车主小王");
        info.findViewById(R.id.right_tv).performClick();
        waitFor("the nickname saved", () -> "修改成功".equals(toast()));

        // Storage permissions are granted on the application shadow before the avatar row is
        // tapped.
        shadowOf(App.instance).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        info.findViewById(R.id.head_rl).performClick();
        // Read straight after the click with no wait, so the popup must be shown synchronously.
        PopupWindow popup = shadowOf(App.instance).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album_text).performClick();
        waitFor("the gallery", () -> (started = shadowOf(info).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // Returned as the gallery result; the crop request must carry this same URI as its data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("the crop", () -> (started = shadowOf(info).getNextStartedActivityForResult()) != null);
        assertEquals(picked, started.intent.getData());
        // The crop target is the file named by EXTRA_OUTPUT; the test writes a 30 by 30 PNG there
        // itself and reports success with a null intent, so the app must read the file, not the
        // result data.
        File cropped = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", cropped);
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, null);
        // String.valueOf turns a missing URL into the text null, so the check stays false instead
        // of throwing until an /upload/ address is stored.
        waitFor("the avatar saved", () -> String.valueOf(App.userPrefs.getHeaderUrl()).contains("/upload/"));

        // Reads the user back through the repository synchronously with toBlocking().single() to
        // check what the server now holds.
        UserData saved = DataRepository.getInstance().getUserInfo().toBlocking().single().data;
        assertEquals("车主小王", saved.username);
        assertEquals(App.userPrefs.getHeaderUrl(), saved.img);
        // Downloads the stored image and requires its bytes to match ImageCompressor's output for
        // the cropped file exactly.
        try (InputStream in = new URL(saved.img).openStream()) {
            assertArrayEquals(ImageCompressor.compressImage(cropped.getPath()), readAll(in));
        }
        // The back arrow ends the profile; its result code and intent are passed to main under the
        // saved profile intent.
        info.findViewById(R.id.iv_left).performClick();
        shadowOf(main).receiveResult(profileIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        waitFor("the new nickname on the Me tab", () -> shows(main, "车主小王"));
    }

    /** The QR card shows the user; logging out clears the login and the Me tab asks to log in. */
    @Test
    public void qrCardThenLogOut() {
        logIn();
        UserInfoActivity info = openProfile();
        Intent profileIntent = started.intent;
        info.findViewById(R.id.barcode_rl).performClick();
        Intent card = shadowOf(info).getNextStartedActivity();
        MyBarcodeActivity barcode = Robolectric.buildActivity(MyBarcodeActivity.class, card).setup().get();
        assertEquals("演示用户", text(barcode, R.id.name_tv));

        info.findViewById(R.id.logout_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.exit).performClick();
        // Tapping exit in the confirm dialog must finish the profile and clear both the login flag
        // and the token, the token to an empty string.
        assertTrue(info.isFinishing());
        assertFalse(App.userPrefs.isLogin());
        assertEquals("", App.userPrefs.getToken());
        // main receives the result as after the back arrow; the Me tab must then offer 点击登录 and no
        // longer show the user name.
        shadowOf(main).receiveResult(profileIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        waitFor("the logged-out Me tab", () -> shows(main, "点击登录") && !shows(main, "演示用户"));
    }

    /** Starts the app, waits for the user on the Me tab and taps the header. */
    private UserInfoActivity openProfile() {
        // Assigns the shared field so the tests can pass results back to main later.
        main = launchMain();
        // Index 4 selects the Me tab, whose header shows the user once loaded.
        main.switchTab(4);
        waitFor("the user on the Me tab", () -> shows(main, "演示用户"));
        main.findViewById(R.id.go_to_user_info).performClick();
        // The header tap must start the profile for a result; started keeps that request.
        waitFor("the profile screen", () -> (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(UserInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The shadow only records the start, so the profile activity is built from the recorded
        // intent.
        return Robolectric.buildActivity(UserInfoActivity.class, started.intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
