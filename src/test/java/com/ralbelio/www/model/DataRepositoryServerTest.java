/*
 * Integration tests that drive the Rx calls of DataRepository against a StubServer run in the same
 * process. Before each test the DataRepository and CacheManager singletons are cleared by
 * reflection and built again, and the server starts on the port of the configured base URL; after
 * each test the server stops. logIn stores the uid, token and login flag in App.userPrefs, which
 * the authenticated calls then read. Every call is made synchronous with toBlocking, so each reply
 * can be checked in line against the memory store, the cache database or the server's files.
 */
package com.ralbelio.www.model;

import android.database.Cursor;
import android.util.Base64;

import com.ralbelio.www.App;
import com.ralbelio.www.ProgressTracker;
import com.ralbelio.www.R;
import com.ralbelio.www.model.beans.AMapLocationBean;
import com.ralbelio.www.model.beans.MainNewsData;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.TokenData;
import com.ralbelio.www.model.beans.UploadImgData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.util.ImageCompressor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's data layer against the stub server, started in-process on the address of the app's
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryServerTest {
    /**
     * These are the demo account's phone and password. logIn expects code 1 with them.
     */
    private static final String PHONE = "13800138000", PASSWORD = "123456";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private DataRepository repo;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test's App; each test starts them on its own App's stores.
        for (Class<?> c : new Class<?>[]{DataRepository.class, CacheManager.class}) {
            // The static field named instance is cleared, so the next init builds the singleton
            // anew on this test's App stores.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // init must run before getInstance, because the field was just set to null.
        DataRepository.init();
        repo = DataRepository.getInstance();
        // The port comes from the api_base_url string, so the server listens where the repository
        // sends its requests.
        server = StubServer.start(URI.create(App.instance.getString(R.string.api_base_url)).getPort());
    }

    @After
    public void tearDown() {
        // The shared ProgressTracker is cleared, so a listener from one test gets no reports in
        // the next.
        ProgressTracker.instance.setListener(null);
        server.stop();
    }

    /** Logs in with the password and keeps the session as the app does after a login. */
    private TokenData logIn() {
        ResponseData<TokenData> reply = repo.loginByPassword(PHONE, PASSWORD).toBlocking().single();
        // Code 1 is the success code, the one that ResponseSubscriber sends to onSuccess.
        assertEquals(1, reply.code);
        App.userPrefs.setUid(reply.data.uid);
        App.userPrefs.setToken(reply.data.token);
        App.userPrefs.setLogin(true);
        return reply.data;
    }

    @Test
    public void aLoggedInUserReadsTheirInfoWithTheToken() {
        TokenData session = logIn();
        UserData user = repo.getUserInfo().toBlocking().first().data;
        assertEquals(session.uid, user.id);
        assertEquals(PHONE, user.phone);
        // The seed gives the demo user one order at the shop and one done, none unfinished.
        assertEquals("1", user.arrive_count);
        assertEquals("1", user.done);
        assertEquals("0", user.undone);

        // With a token the server doesn't know, the reply has code -1.
        App.userPrefs.setToken("not-a-token");
        assertEquals(-1, repo.getUserInfo().toBlocking().first().code);
    }

    @Test
    public void aWrongPasswordReachesTheCallerAsARefusalWithTheServersMessage() {
        final List<String> calls = new ArrayList<>();
        repo.loginByPassword(PHONE, "wrong-password").subscribe(new ResponseSubscriber<TokenData>() {
            @Override
            public void showError(String message, int code) {
                calls.add(code + ":" + message);
            }

            @Override
            public void onSuccess(ResponseData<TokenData> data) {
                calls.add("success");
            }

            @Override
            public void onFailure(String message, int code) {
                calls.add("failure " + code);
            }
        });
        // Only showError fires, with CODE_REQUEST_FAILED and the server's message. Checking right
        // after subscribe assumes the call delivers before subscribe returns.
        assertEquals(Collections.singletonList(ResponseSubscriber.CODE_REQUEST_FAILED + ":密码错误"), calls);
    }

    /**
     * Only the page changes between calls, and the type stays at "1".
     */
    private static Map<String, String> newsPage(String page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("type", "1");
        return params;
    }

    @Test
    public void onlyTheFirstPageOfAListIsCached() {
        // DataRepository's key: the other parameters' values, the type, the path.
        String key = Base64.encodeToString("[1]".getBytes(), Base64.CRLF) + "1_/api/web/app-news-list";

        MainNewsData second = repo.getNewsList(newsPage("2"), "1").toBlocking().first().data;
        assertEquals(2, second.page);
        assertFalse(second.res.isEmpty());
        // Fetching page 2 sets no cached flag under the key.
        assertFalse(App.memoryStore.getBoolean(key));

        MainNewsData first = repo.getNewsList(newsPage("1"), "1").toBlocking().first().data;
        assertEquals(10, first.res.size());
        // The count equals the items on both pages, so this list has exactly two pages: 10 items,
        // then the rest.
        assertEquals(first.count, first.res.size() + second.res.size());
        assertTrue(App.memoryStore.getBoolean(key));
        String cached = CacheManager.getInstance().getValue(key, true).toBlocking().single();
        // The comma stops a page number such as 10 from matching.
        assertTrue(cached.contains("\"page\":1,"));
        assertTrue(cached.contains(first.res.get(0).url));

        // A later page leaves the first page's copy as it was.
        repo.getNewsList(newsPage("2"), "1").toBlocking().first();
        assertEquals(cached, CacheManager.getInstance().getValue(key, true).toBlocking().single());
    }

    @Test
    public void aLaterPageOfOrdersLeavesTheFirstPagesCopy() {
        logIn();
        // This asks for status "0", page 1.
        ResponseData<OrderData> first = repo.getOrderList("0", 1).toBlocking().first();
        assertFalse(first.data.res.isEmpty());
        repo.getOrderList("0", 2).toBlocking().first();

        boolean kept = false;
        // Every row of the cache table is scanned for one whose value is exactly the Gson JSON of
        // the first reply. try-with-resources closes the cursor.
        try (Cursor rows = App.cacheDb.getReadableDatabase().rawQuery("select value from cache", null)) {
            while (rows.moveToNext())
                kept |= rows.getString(0).equals(AppComponents.getGson().toJson(first));
        }
        assertTrue(kept);
    }

    @Test
    public void anUploadReportsProgressAndAnswersTheImagesUrl() throws Exception {
        logIn();
        File photo = folder.newFile("car.jpg");
        // A black 64 by 48 JPEG written to a temporary file serves as the photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Synchronized lists let the listener add reports from whatever thread the upload reports
        // on.
        final List<long[]> sent = Collections.synchronizedList(new ArrayList<long[]>());
        final List<int[]> done = Collections.synchronizedList(new ArrayList<int[]>());
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(int progress, int max) {
                done.add(new int[]{progress, max});
            }

            @Override
            public void onProgressLong(long total, long current) {
                sent.add(new long[]{total, current});
            }
        };
        ArrayList<String> images = new ArrayList<>(Collections.singletonList(photo.getPath()));
        ResponseData<UploadImgData> reply = repo.uploadImages(images, listener).toBlocking().single();

        assertEquals(1, reply.code);
        String url = reply.data.upImageCallbackUrls.get(0);
        // Passing the URL as the message shows it if the check fails.
        assertTrue(url, url.startsWith(App.instance.getString(R.string.api_base_url) + "upload/"));
        // The request body was reported up to its full length, and the one image as finished.
        boolean whole = false;
        for (long[] p : sent)
            whole |= p[0] > 0 && p[0] == p[1];
        assertTrue(whole);
        // The last onProgress report must give 1, meaning one image finished.
        assertEquals(1, done.get(done.size() - 1)[0]);

        // The URL serves the image as the app sent it.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // Bytes are copied in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; )
                served.write(buf, 0, n);
        }
        // The served bytes must equal a fresh compressImage of the same file, so this holds only
        // if compression gives the same bytes each time.
        assertArrayEquals(ImageCompressor.compressImage(photo.getPath()), served.toByteArray());
    }

    /**
     * Returns the haversine distance in metres on a sphere of radius 6371000 m between two
     * "longitude,latitude" strings. Index 0 is the longitude and index 1 the latitude. Points
     * 0.001 degree of latitude apart come out about 111.2 m apart.
     */
    private static double metres(String from, String to) {
        String[] a = from.split(","), b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void theNearbySearchAnswersTheNearestPlacesFirst() {
        // The point is written longitude first, the order that metres reads.
        String here = "116.397,39.909";
        ArrayList<AMapLocationBean> all = repo.searchNearbyPlaces(here, "", "1").toBlocking().single();
        assertFalse(all.isEmpty());
        // Each place must be no farther from the point than the place after it.
        for (int i = 1; i < all.size(); i++)
            assertTrue(metres(here, all.get(i - 1).location) <= metres(here, all.get(i).location));

        // A keyword keeps some of the places, in the same order.
        ArrayList<AMapLocationBean> repair = repo.searchNearbyPlaces(here, "维修", "1").toBlocking().single();
        assertFalse(repair.isEmpty());
        assertTrue(repair.size() < all.size());
        // retainAll keeps the order of the full list, so equality means the keyword results appear
        // in the same order as in the full list. Matching relies on how AMapLocationBean defines
        // equals.
        List<AMapLocationBean> kept = new ArrayList<>(all);
        kept.retainAll(repair);
        assertEquals(repair, kept);
        // Past the last page there is nothing more.
        assertTrue(repo.searchNearbyPlaces(here, "", "9").toBlocking().single().isEmpty());
    }
}
