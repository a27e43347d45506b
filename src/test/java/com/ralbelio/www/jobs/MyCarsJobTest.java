/*
 * Tests the my-cars screens opened from the Me tab: listing, adding with a licence photo, editing,
 * deleting, the maintenance log and the maintenance settings. carsScreen logs in and follows the
 * Me tab's manage entry. forResult then builds each form from its recorded for-result intent.
 * Picker results, gallery results and form results are handed back by hand with receiveResult.
 * After each save, the test reads the server's userCars and uploads tables to check what was
 * stored. tap runs the main looper after every click, because a second click in the same frame
 * would be dropped.
 */
package com.ralbelio.www.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.model.beans.BrandListData;
import com.ralbelio.www.model.beans.VehicleData;
import com.ralbelio.www.views.AddManagerCarsActivity;
import com.ralbelio.www.views.CarsManagerActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.ProtectedHistoryListActivity;
import com.ralbelio.www.views.SelectBrandDetailActivity;
import com.ralbelio.www.views.SettingsCarsProtectedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: my cars, from the Me tab: the list, add with a licence photo, edit, delete, the maintenance log and settings. */
public class MyCarsJobTest extends JobTestBase {

    /**
     * Linear search of the server's cars by plate. It returns null when no car has the plate,
     * which the delete check relies on.
     */
    private JsonObject serverCar(String plate) throws Exception {
        for (JsonObject car : this.<List<JsonObject>>stored("userCars")) {
            if (car.get("license_plate").getAsString().equals(plate)) {
                return car;
            }
        }
        return null;
    }

    /**
     * Waits for the name on the Me tab before tapping manage, then for the demo car in the list.
     */
    private CarsManagerActivity carsScreen() {
        logIn();
        Activity main = launchMain();
        ((MainActivity) main).switchTab(4);
        waitFor("the user on the Me tab", () -> shows(main, "演示用户"));
        main.findViewById(R.id.manage).performClick();
        waitFor("the cars screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarsManagerActivity.class.getName(), intent.getComponent().getClassName());
        CarsManagerActivity cars = Robolectric.buildActivity(CarsManagerActivity.class, intent).setup().get();
        waitFor("the demo car", () -> shows(cars, "京A12345"));
        return cars;
    }

    /** The list row that shows the plate. */
    private static View row(Activity cars, String plate) {
        // Only laid-out children are searched, so the row must be on screen.
        RecyclerView list = cars.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.order_name);
            // endsWith lets the plate match even when other text comes before it in the name.
            if (name != null && name.getText().toString().endsWith(plate)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + plate);
    }

    private static <T extends Activity> T forResult(Activity from, Class<T> screen) {
        // plain starts (request code -1, as the Me tab's start of this screen) are logged there too
        waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0);
        // The for-result entry is taken off the queue, so the next call sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap, then the main looper run: ButterKnife takes one click a frame. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Running the main looper lets the next frame come, so the next click is accepted.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aCarIsAddedWithALicencePhotoThenEditedAndDeleted() throws Exception {
        CarsManagerActivity cars = carsScreen();

        tap(cars, R.id.add_car);
        AddManagerCarsActivity add = forResult(cars, AddManagerCarsActivity.class);
        Intent addIntent = add.getIntent();
        tap(add, R.id.add_to);
        // With no plate, saving is refused with a toast.
        assertEquals("请输入车牌号", toast());
        type(add, R.id.cars_num_et, "京B54321");
        type(add, R.id.cars_nick_et, "小蓝");
        // Tapping the SUV type is what sets vehicle_type to "4", as checked below.
        tap(add, R.id.suv);
        tap(add, R.id.brand_rl);
        Intent brandPick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SelectBrandDetailActivity.class.getName(), brandPick.getComponent().getClassName());
        settle();
        // Gives back the brand picker's own result code, with brand 6 and series 62, as a pick
        // would.
        shadowOf(add).receiveResult(brandPick, SelectBrandDetailActivity.RESULT_CODE_SELECT, new Intent()
                .putExtra(SelectBrandDetailActivity.EXTRA_RES_BRAND, new BrandListData.Res("6", "大众"))
                .putExtra(SelectBrandDetailActivity.EXTRA_RES_VEHICLE, new VehicleData.Res("62", "途观L")));
        waitFor("the brand and series", () -> shows(add, "大众 途观L"));

        // the driving licence's face, from the gallery, is uploaded as it is picked
        File photo = new File(add.getCacheDir(), "licence.png");
        // The photo's bytes come from the server's img path and go to a file in the app's cache.
        try (InputStream in = new URL(server.base + "img/licence.png").openStream()) {
            Files.copy(in, photo.toPath());
        }
        // Both storage permissions are granted before the tap, so the gallery path is not held up
        // waiting for permission.
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add, R.id.img_pass_face);
        shadowOf(App.instance).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album_text).performClick();
        // Starts with request code -1 are skipped, so the wait ends at the gallery pick.
        waitFor("the gallery", () -> shadowOf(add).peekNextStartedActivityForResult() != null
                && shadowOf(add).peekNextStartedActivityForResult().requestCode >= 0);
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        settle();
        // The gallery answer is the file's Uri, and picking it starts the upload.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView face = add.findViewById(R.id.img_pass_face);
        waitFor("the uploaded photo shown", () -> face.getDrawable() != null);
        Map<String, byte[]> uploads = stored("uploads");
        // Exactly one upload, which must not be empty; its key is the stored name.
        assertEquals(1, uploads.size());
        String stored = uploads.keySet().iterator().next();
        assertTrue(uploads.get(stored).length > 0);

        tap(add, R.id.add_to);
        waitFor("the car saved", add::isFinishing);
        assertEquals("保存成功", toast());
        JsonObject added = serverCar("京B54321");
        // The saved car keeps the nickname, brand 6, series 62, type 4 and a photo URL built as
        // server.base + "upload/" + that key.
        assertEquals(Arrays.asList("小蓝", "6", "62", "4", server.base + "upload/" + stored),
                Arrays.asList(added.get("nickname").getAsString(), added.get("brand").getAsString(), added.get("vehicle_model").getAsString(),
                        added.get("vehicle_type").getAsString(), added.get("travel_img_1").getAsString()));
        // The cars screen is told the add succeeded so that it reloads the list.
        shadowOf(cars).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor("the new car listed", () -> shows(cars, "京B54321"));

        // edit: the form comes filled with the car; a new plate is saved on the same car
        row(cars, "京B54321").findViewById(R.id.edit_recored).performClick();
        AddManagerCarsActivity edit = forResult(cars, AddManagerCarsActivity.class);
        assertEquals("京B54321", ((TextView) edit.findViewById(R.id.cars_num_et)).getText().toString());
        assertTrue(shows(edit, "大众 途观L"));
        type(edit, R.id.cars_num_et, "京B88888");
        tap(edit, R.id.add_to);
        waitFor("the edit saved", edit::isFinishing);
        // The same vehicle_id shows that the edit changed the existing car and did not make a new
        // one.
        assertEquals(added.get("vehicle_id"), serverCar("京B88888").get("vehicle_id"));
        shadowOf(cars).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        waitFor("the new plate listed", () -> shows(cars, "京B88888"));

        // delete, after the confirmation
        row(cars, "京B88888").findViewById(R.id.delete_recored).performClick();
        // The confirmation dialog's exit button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        waitFor("the car gone", () -> !shows(cars, "京B88888"));
        assertNull(serverCar("京B88888"));
        // Only the chosen car is removed; the demo car stays.
        assertTrue(shows(cars, "京A12345"));
    }

    @Test
    public void theMaintenanceLogAndTheMaintenanceSettings() throws Exception {
        CarsManagerActivity cars = carsScreen();

        row(cars, "京A12345").findViewById(R.id.protect_recored).performClick();
        // The log is started plainly, not for a result.
        Intent logIntent = shadowOf(cars).getNextStartedActivity();
        Activity log = Robolectric.buildActivity(ProtectedHistoryListActivity.class, logIntent).setup().get();
        waitFor("the maintenance log", () -> shows(log, "2024-03-02 09:00:00"));
        assertTrue(shows(log, "更换机油滤清器"));

        tap(cars, R.id.right_long_tv);
        SettingsCarsProtectedActivity settings = forResult(cars, SettingsCarsProtectedActivity.class);
        assertTrue(shows(settings, "京A12345"));
        // The form opens with the car's current mileage cycle, 5000.
        assertEquals("5000", ((TextView) settings.findViewById(R.id.mileage_cycle_et)).getText().toString());
        type(settings, R.id.mileage_cycle_et, "7500");
        type(settings, R.id.time_cycle_et, "8");
        tap(settings, R.id.save_btn);
        waitFor("the settings saved", settings::isFinishing);
        assertEquals("保存成功", toast());
        JsonObject car = serverCar("京A12345");
        // The server stores the new cycles as given: 7500 for mileage and 8 for time.
        assertEquals("7500", car.get("maintain_mileage_cycle").getAsString());
        assertEquals("8", car.get("maintain_time_cycle").getAsString());
    }
}
