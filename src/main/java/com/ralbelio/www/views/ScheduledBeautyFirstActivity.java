/*
 * Loads the user's vehicles, then the beauty projects, and lets the user pick a car, one or more
 * projects and an extra note before moving on. Both models report to one callback that tells the
 * requests apart by path. For each path, onFailure stores the reply's data and onSuccess acts on
 * what was stored. The selected car is MainActivity.instance.messageData, which is shared with
 * MainActivity and saved through App.userPrefs; selectedIndex is its position in titles.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AppointProjectModel;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.util.DateUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.MessagePopupWindow;
import com.ralbelio.www.views.widgets.TagListView;
import com.ralbelio.www.views.widgets.TagViewLite;

import java.util.List;

/**
 * 预约美容: the first booking step for a beauty service (appointment type "2"). It shows the
 * selected car, the beauty projects as tags and their total time, and opens
 * ScheduledBeautySecondActivity with "carInfo", "total_time" and "projectes".
 */
public class ScheduledBeautyFirstActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, TagViewLite.OnTagSelectListener, MessagePopupWindow.OnMessageSelectedListener {
    /**
     * Appointment type sent to loadAppointProjects and written into the car info that is passed
     * on.
     */
    public static final String APPOINT_TYPE = "2";
    /**
     * Set in onCreate and cleared in finish, so finishInstance only reaches a live screen.
     */
    private static ScheduledBeautyFirstActivity instance;
    private CarAssessModel vehicleListModel;
    private AppointProjectModel appointProjectModel;
    private TextView selectionTitle;
    private TextView carTitle;
    private TextView proTime;
    private TagListView tagsView;
    private EditText extrContentEt;
    private LoadingDialog loading;

    /**
     * Set from the vehicle reply in onFailure, and cleared there when the user has no car.
     */
    private MyCarInfoData myCarInfo;
    private List<MessageData> titles;
    private MessagePopupWindow titlePopup;
    /**
     * Index of the selected car in titles and in myCarInfo.carInfoList; the next button uses it to
     * pick the car that is passed on.
     */
    private int selectedIndex = 0;
    /**
     * Holds the projects in the order their tags are added, so a selected tag position indexes
     * this array in totalTime.
     */
    private MyCarInfoData.Project[] projects;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_scheduled);
        instance = this;
        vehicleListModel = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        vehicleListModel.setCallback(responseCallback);
        appointProjectModel = new AppointProjectModel(this, destroySubscriptions, pauseSubscriptions);
        appointProjectModel.setCallback(responseCallback);

        TextView title = findViewById(R.id.title);
        title.setText("预约美容");
        title.setVisibility(View.VISIBLE);
        ImageView backIv = findViewById(R.id.iv_left);
        backIv.setImageResource(R.drawable.ic_back_btn);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);
        selectionTitle = findViewById(R.id.selection_title);
        selectionTitle.setOnClickListener(this);
        carTitle = findViewById(R.id.car_title);
        proTime = findViewById(R.id.pro_time);
        tagsView = findViewById(R.id.tags_view);
        extrContentEt = findViewById(R.id.extr_content_et);
        loading = findViewById(R.id.loading);
        findViewById(R.id.next_btn).setOnClickListener(this);

        // The project request waits for this reply; see onSuccess.
        vehicleListModel.loadUserVehicles(false);
    }

    private LoadCallback<ResponseData<Object>> responseCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String method) {
            // For this path, titles is filled only by onFailure, so this branch acts on what
            // onFailure stored. A null or empty titles closes the screen.
            if (method.equals("/api/vehicle/user-vehicle-list")) {
                // Nothing can be booked without a vehicle.
                if (titles != null && !titles.isEmpty()) {
                    // The popup exists only after the car title has been tapped, so it is
                    // refreshed only in that case.
                    if (titlePopup != null)
                        titlePopup.setMessages(titles);
                    showCarInfo();
                    // Projects are asked for only once a car is known, so no tags are added to a
                    // screen that is about to close.
                    appointProjectModel.loadAppointProjects(APPOINT_TYPE);
                } else {
                    AppUtils.showToast(getApplicationContext(), "请添加车辆后预约", Toast.LENGTH_SHORT);
                    finish();
                }
            } else if (method.equals("/api/appoint/appoint-project")) {
                if (projects != null && projects.length > 0) {
                    String[] names = new String[projects.length];
                    for (int i = 0; i < projects.length; i++)
                        names[i] = projects[i].project_name;
                    tagsView.addTagsWithFlag(names, false, -1, ScheduledBeautyFirstActivity.this, R.layout.item_tag_scheduled, true);
                    // Any number of projects can be selected, up to all of them.
                    tagsView.setMaxSelected(names.length);
                }
            }
        }

        @Override
        public void onFailure(ResponseData<Object> data, String method) {
            if (method.equals("/api/vehicle/user-vehicle-list")) {
                myCarInfo = (MyCarInfoData) data.data;
                // A reply with no carInfoList or no titles falls through to clear the stored
                // selection, titles, car info and shared selection.
                if (myCarInfo.carInfoList != null) {
                    titles = myCarInfo.titles;
                    if (titles != null && !titles.isEmpty()) {
                        // The shared selection, else the stored one; the first car when neither is
                        // among the titles.
                        MainActivity.instance.messageData = MainActivity.instance.messageData == null ? App.userPrefs.getCarInfoSelectedTitle() : MainActivity.instance.messageData;
                        if (MainActivity.instance.messageData == null || !titles.contains(MainActivity.instance.messageData)) {
                            // For example, a stored title for a car that is no longer in titles is
                            // replaced by the first car, and that car is saved in its place.
                            MainActivity.instance.messageData = titles.get(0);
                            App.userPrefs.setCarInfoSelectedTitle(MainActivity.instance.messageData);
                        }
                        selectedIndex = titles.indexOf(MainActivity.instance.messageData);
                        // Returns so the clearing below runs only when there is no car.
                        return;
                    }
                }
                App.userPrefs.setCarInfoSelectedTitle(null);
                titles = null;
                myCarInfo = null;
                MainActivity.instance.messageData = null;
            } else if (method.equals("/api/appoint/appoint-project")) {
                // The project reply's data is a Project whose list holds the projects.
                projects = ((MyCarInfoData.Project) data.data).list;
            }
        }

        @Override
        public void onError(String error, int errorCode, String method) {
            AppUtils.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
        }
    };

    /**
     * carInfoList runs in step with titles, so the selected title's position picks the car.
     */
    private void showCarInfo() {
        // Recomputed from the shared selection, so a car picked in the popup is used.
        selectedIndex = titles.indexOf(MainActivity.instance.messageData);
        MyCarInfoData.CarInfo info = myCarInfo.carInfoList.get(selectedIndex);
        selectionTitle.setText(info.licensePlate);
        carTitle.setText(info.brand_text + " " + info.vehicle_model_text + " " + info.model_text);
    }

    private int totalTime() {
        int totalTime = 0;
        // For example, positions 0 and 2 with project_time 30 and 45 give 75, which
        // DateUtils.formatDuration turns into the shown text.
        for (Integer position : tagsView.getSelectedPositions())
            totalTime += projects[position].project_time;
        return totalTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.next_btn:
                // Stops here with a toast when no project tag is selected.
                if (tagsView.getSelectedNum() == 0) {
                    AppUtils.showToast(getApplicationContext(), "请选择美容项目", Toast.LENGTH_SHORT);
                    return;
                }
                MyCarInfoData.CarInfo carInfo = myCarInfo.carInfoList.get(selectedIndex);
                // The note and the appointment type are written into the CarInfo object itself
                // before it is serialized into the bundle.
                carInfo.extra_demand = extrContentEt.getText().toString();
                carInfo.appoint_type = APPOINT_TYPE;
                Bundle bundle = new Bundle();
                bundle.putSerializable(ScheduledBeautySecondActivity.CAR_INFO_KEY, carInfo);
                bundle.putString(ScheduledBeautySecondActivity.TOTAL_TIME_KEY, DateUtils.formatDuration(totalTime()));
                // The project names come from the tag view's text, split at commas.
                bundle.putStringArray(ScheduledBeautySecondActivity.PROJECTS_KEY, tagsView.getTags().split(","));
                Intent intent = new Intent(this, ScheduledBeautySecondActivity.class);
                intent.putExtras(bundle);
                AppUtils.startActivityNoStack(this, intent, true);
                break;
            case R.id.selection_title:
                selectionTitle.setSelected(true);
                // Built on the first tap with the titles known at that time; onMessageSelected and
                // the vehicle reply refresh its messages later.
                if (titlePopup == null)
                    titlePopup = new MessagePopupWindow(this, selectionTitle, this, this, titles, false);
                titlePopup.showAt(selectionTitle, MainActivity.instance.messageData);
                break;
        }
    }

    @Override
    public void onTagSelected(View view, TagViewLite tagViewLite, String text, boolean isSelect) {
        tagViewLite.findViewById(R.id.select_image).setVisibility(isSelect ? View.VISIBLE : View.GONE);
        proTime.setText(DateUtils.formatDuration(totalTime()));
    }

    @Override
    public void onDismiss() {
        selectionTitle.setSelected(false);
    }

    @Override
    public void onMessageSelected(MessageData data) {
        // Choosing the car that is already selected does nothing.
        if (titlePopup == null || data.equals(MainActivity.instance.messageData)) return;
        MainActivity.instance.messageData = data;
        titlePopup.setMessages(titles);
        showCarInfo();
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    /**
     * Lets the second step close this one after the booking is made. It does nothing when no
     * instance is open.
     */
    public static void finishInstance() {
        if (instance != null)
            instance.finish();
    }
}
