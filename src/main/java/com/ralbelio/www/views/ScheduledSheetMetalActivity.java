/*
 * Lets the user pick one of their vehicles, choose service projects from tags, pick a day among
 * the next seven and a time slot on it, then submit an appointment of type "3". Startup runs as a
 * chain through the shared requestCallback. onCreate asks for the user's vehicles, the vehicle
 * response triggers the project list, the project response fills the tags and day headers, and the
 * headers trigger the first time-table load. Each response is routed by its API path: onFailure
 * unpacks the response data into fields and slot labels, and onSuccess acts on them. Tapping a day
 * header reloads that date's slots, and the OK button packs the chosen car, tags, note and slot
 * into a ParamMap for submission.
 */
package com.ralbelio.www.views;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.DateData;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AppointProjectModel;
import com.ralbelio.www.model.request.AppointTimeTableModel;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.util.DateUtils;
import com.ralbelio.www.views.adapter.TimeTableAdapter;
import com.ralbelio.www.views.widgets.ConsultDialog;
import com.ralbelio.www.views.widgets.GridDecoration;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.MessagePopupWindow;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.TagListView;
import com.ralbelio.www.views.widgets.TagViewLite;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for clicks, picker dismissal and selection, tag toggles and the
 * swipe-back touch check; onCreate and the widgets below are handed this same instance.
 */
public class ScheduledSheetMetalActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, SwipeBackLayout.TouchInterceptor, TagViewLite.OnTagSelectListener, MessagePopupWindow.OnMessageSelectedListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView  title;
    @BindView(R.id.selection_title)
    TextView        selectionTitle;
    @BindView(R.id.car_title)
    TextView        carTitle;
    @BindView(R.id.tags_view)
    TagListView     tagsView;
    @BindView(R.id.tag_bottom)
    View            tagBottom;
    @BindView(R.id.extr_content_et)
    AutoCheckEditText extrContentEt;
    @BindView(R.id.head_1)
    TextView        head1;
    @BindView(R.id.head_2)
    TextView        head2;
    @BindView(R.id.head_3)
    TextView        head3;
    @BindView(R.id.head_4)
    TextView        head4;
    @BindView(R.id.head_5)
    TextView        head5;
    @BindView(R.id.head_6)
    TextView        head6;
    @BindView(R.id.head_7)
    TextView        head7;
    @BindView(R.id.time_title)
    HorizontalScrollView timeTitle;
    @BindView(R.id.time_table)
    RecyclerView          timeTable;
    @BindView(R.id.pro_time)
    TextView              proTime;
    @BindView(R.id.loading)
    LoadingDialog         loading;

    /**
     * The day header now highlighted; its tag holds that header's arrow view, set in onCreate,
     * which selectHead relies on.
     */
    private View          selectedHead;
    /**
     * Used here only to submit the appointment.
     */
    private VehicleModel  appointRequest;
    /**
     * Used here only to load the user's vehicle list.
     */
    private CarAssessModel vehicleRequest;
    private AppointProjectModel projectRequest;
    private AppointTimeTableModel timeTableRequest;
    /**
     * Index 0 to 6 of the header shown, set by onClick before selectHead runs.
     */
    public  int                   selectedHeadIndex = 0;
    /**
     * Pair of header index and slot index for the picked slot; -1 in the second cell means no
     * slot. Within this class only onError writes it, to clear the slot.
     */
    public  int[]                 timeSelection     = new int[]{selectedHeadIndex, -1};
    /**
     * The picked slot once it has passed the status check; the OK button requires it to be
     * non-null.
     */
    public  DateData              selectedTime      = null;
    private MyCarInfoData         myCarInfo;
    /**
     * Display titles of the user's vehicles, index-aligned with myCarInfo.carInfoList as
     * showCarInfo and the submission assume.
     */
    private List<MessageData>     carTitles;
    private MessagePopupWindow    carPicker;
    /**
     * Position of the chosen car in both carTitles and carInfoList.
     */
    private int                   selectedCarIndex  = 0;
    private MyCarInfoData.Project[]      projects;
    /**
     * Project name to its project_time; a repeated name keeps the last time put.
     */
    private HashMap<String, Integer> projectTimes      = new HashMap<>();
    /**
     * Sum of project_time over the selected tags, kept up to date by onTagSelected.
     */
    private int                   totalTime         = 0;
    private StaggeredGridLayoutManager layoutManager;
    private TimeTableAdapter     timeAdapter;
    /**
     * One callback serves all four request models, so every branch below is chosen by comparing
     * the API path string.
     */
    private LoadCallback<ResponseData<Object>> requestCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            loading.hide();
        }

        @Override
        public void onSuccess(ResponseData<Object> result, String api) {
            // Car titles for this path are filled in onFailure; with none there is nothing to
            // book, so the screen closes.
            if (api.equals("/api/vehicle/user-vehicle-list")) {
                if (carTitles == null || carTitles.isEmpty()) {
                    AppUtils.showToast(getApplicationContext(), "\u8bf7\u6dfb\u52a0\u8f66\u8f86\u540e\u9884\u7ea6", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    if (carPicker != null) {
                        carPicker.setMessages(carTitles);
                    }
                    showCarInfo();
                    // The chain continues to the project list only once a car is shown; "3" is the
                    // same appointment type later sent for the time table and the submission.
                    projectRequest.loadAppointProjects("3");
                }
            } else if (api.equals("/api/appoint/appoint-project")) {
                if (projects != null && projects.length > 0) {
                    // Tag labels keep project order, and each name is mapped to its time so tag
                    // toggles can sum durations.
                    String[] pros = new String[projects.length];
                    for (int i = 0; i < projects.length; i++) {
                        pros[i] = projects[i].project_name;
                        projectTimes.put(pros[i], projects[i].project_time);
                    }
                    tagsView.addTagsWithFlag(pros, false, -1, ScheduledSheetMetalActivity.this, R.layout.item_tag_scheduled, true);
                    // Any number of projects may be selected, up to all of them.
                    tagsView.setMaxSelected(pros.length);
                    // Day headers and the first time-table load come only after the tags exist.
                    loadHeadTitles();
                }
            } else if (api.equals("/api/appoint/time-table")) {
                // Slot labels and the restored selection were already prepared in onFailure for
                // this path.
                timeAdapter.setData((List) result.data, true);
            } else if (api.equals("/api/appoint/appoint-maintain")) {
                MainActivity.instance.stateSubject.onNext("MeFragment");
                // Confirming the dialog opens the orders screen at index 1 and closes this one.
                new ConsultDialog(ScheduledSheetMetalActivity.this, R.style.Dialog, () -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MyOrdersActivity.indexExtra, 1);
                    AppUtils.openActivityWithBundle(ScheduledSheetMetalActivity.this, MyOrdersActivity.class, bundle, true);
                    finish();
                }).showWithText("\u9884\u7ea6\u6210\u529f", result.msg);
            }
        }

        // Unpacks each path's response data into fields and slot labels that the onSuccess
        // branches then use.
        @Override
        public void onFailure(ResponseData<Object> result, String api) {
            if (api.equals("/api/vehicle/user-vehicle-list")) {
                // Besides showCarInfo, this is the only place that sets carTitles, and the early
                // return below keeps them.
                myCarInfo = (MyCarInfoData) result.data;
                if (myCarInfo.carInfoList != null) {
                    carTitles = myCarInfo.titles;
                    if (carTitles != null && !carTitles.isEmpty()) {
                        // The car choice falls back from the shared in-memory value to the one
                        // saved in preferences. A saved car no longer in the list is replaced by
                        // the first title, which is then saved.
                        MainActivity.instance.messageData = MainActivity.instance.messageData == null ? App.userPrefs.getCarInfoSelectedTitle() : MainActivity.instance.messageData;
                        if (MainActivity.instance.messageData != null && carTitles.contains(MainActivity.instance.messageData)) {
                            selectedCarIndex = carTitles.indexOf(MainActivity.instance.messageData);
                        } else {
                            MainActivity.instance.messageData = carTitles.get(0);
                            App.userPrefs.setCarInfoSelectedTitle(MainActivity.instance.messageData);
                            selectedCarIndex = 0;
                        }
                        return;
                    }
                }
                // No cars: every copy of the selection is cleared, so onSuccess finds no titles
                // and closes the screen.
                App.userPrefs.setCarInfoSelectedTitle(null);
                carTitles = null;
                myCarInfo = null;
                MainActivity.instance.messageData = null;
            } else if (api.equals("/api/appoint/appoint-project")) {
                // Stored for onSuccess, which reads it only when it is non-null and non-empty.
                projects = ((MyCarInfoData.Project) result.data).list;
            } else if (api.equals("/api/appoint/time-table")) {
                if (result.data != null) {
                    for (DateData data : (List<DateData>) result.data) {
                        // Builds the label from the first five characters of each end. For
                        // instance, "08:30:00" and "09:30:00" give "08:30-09:30", so both strings
                        // need at least five characters.
                        data.timeShow = data.start_date.substring(0, 5) + "-" + data.end_date.substring(0, 5);
                    }
                    // An earlier pick carries over only when this table belongs to the header it
                    // was made on and that slot still has status 0; otherwise the pick is dropped.
                    if (timeSelection[0] == selectedHeadIndex) {
                        if (timeSelection[1] != -1) {
                            DateData dateData = ((List<DateData>) result.data).get(timeSelection[1]);
                            if (dateData.status == 0) {
                                timeAdapter.selectedPosition = timeSelection[1];
                                selectedTime = dateData;
                                return;
                            }
                        }
                        selectedTime = null;
                    }
                    // Reached whenever the pick does not carry over, including a table for another
                    // header, so that table shows no highlight.
                    timeAdapter.selectedPosition = -1;
                }
            }
        }

        @Override
        public void onError(String errorMsg, int code, String path) {
            AppUtils.showToast(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
            // Only a time-table failure clears the slot choice and the grid's highlight, and the
            // choice only while the current head is the one it belongs to.
            if (path.equals("/api/appoint/time-table")) {
                timeAdapter.selectedPosition = -1;
                if (timeSelection[0] == selectedHeadIndex) {
                    timeSelection[1] = -1;
                    selectedTime = null;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_metal);
        // Views must be bound before any field below is touched.
        ButterKnife.bind(this);
        //init request models
        vehicleRequest = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        // All four models report to the same callback and share the activity's destroy and pause
        // subscription sets.
        vehicleRequest.setCallback(requestCallback);
        projectRequest = new AppointProjectModel(this, destroySubscriptions, pauseSubscriptions);
        projectRequest.setCallback(requestCallback);
        timeTableRequest = new AppointTimeTableModel(this, destroySubscriptions, pauseSubscriptions);
        timeTableRequest.setCallback(requestCallback);
        appointRequest = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        appointRequest.setCallback(requestCallback);
        //init views
        title.setText("\u786e\u5b9a\u65f6\u95f4");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);
        selectionTitle.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        View head1Arrow = findViewById(R.id.head_1_arr);
        View head2Arrow = findViewById(R.id.head_2_arr);
        View head3Arrow = findViewById(R.id.head_3_arr);
        View head4Arrow = findViewById(R.id.head_4_arr);
        View head5Arrow = findViewById(R.id.head_5_arr);
        View head6Arrow = findViewById(R.id.head_6_arr);
        View head7Arrow = findViewById(R.id.head_7_arr);
        // Each header carries its own arrow view as its tag, so the arrow can be toggled through
        // the header alone.
        head1.setTag(head1Arrow);
        head2.setTag(head2Arrow);
        head3.setTag(head3Arrow);
        head4.setTag(head4Arrow);
        head5.setTag(head5Arrow);
        head6.setTag(head6Arrow);
        head7.setTag(head7Arrow);
        head1.setOnClickListener(this);
        head2.setOnClickListener(this);
        head3.setOnClickListener(this);
        head4.setOnClickListener(this);
        head5.setOnClickListener(this);
        head6.setOnClickListener(this);
        head7.setOnClickListener(this);
        // A new activity has no header chosen yet, so the first day starts selected to match
        // selectedHeadIndex 0.
        if (selectedHead == null) {
            selectedHead = head1;
            selectedHead.setSelected(true);
            head1Arrow.setVisibility(View.VISIBLE);
        }
        // Four slots per row in a vertical grid, with nested scrolling turned off for the grid.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        timeTable.setLayoutManager(layoutManager);
        timeTable.setHasFixedSize(true);
        timeTable.setNestedScrollingEnabled(false);
        GridDecoration decoration = new GridDecoration(this, R.color.ffe6e6e6);
        timeTable.addItemDecoration(decoration);
        timeTable.setItemAnimator(new DefaultItemAnimator());
        timeTable.setHasFixedSize(true);
        timeAdapter = new TimeTableAdapter(this);
        timeTable.setAdapter(timeAdapter);
        // Starts the startup chain; the next requests are issued from the callback's response
        // branches.
        vehicleRequest.loadUserVehicles(false);
    }

    /**
     * Resolves the shared chosen car to its index off the main thread, then shows its plate,
     * brand, vehicle model and model. If messageData is not in carTitles, indexOf gives -1, the
     * list lookup throws and the error handler only prints the trace, leaving the old text shown.
     */
    private void showCarInfo() {
        pauseSubscriptions.add(Observable.just(0).map(i -> {
            carTitles = myCarInfo.titles;
            selectedCarIndex = carTitles.indexOf(MainActivity.instance.messageData);
            return myCarInfo.carInfoList.get(selectedCarIndex);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(info -> {
            selectionTitle.setText(info.licensePlate);
            carTitle.setText(info.brand_text + " " + info.vehicle_model_text + " " + info.model_text);
        }, Throwable::printStackTrace));
    }

    /**
     * Fills the seven headers with DateUtils.getDateAfterDays(0) through (6) and loads the first
     * day's slots. selectHead later sends a header's text as the date, so it depends on this
     * having run.
     */
    private void loadHeadTitles() {
        pauseSubscriptions.add(Observable.just(0).map(i -> {
            String[] dates = new String[7];
            for (int j = 0; j < dates.length; j++) {
                dates[j] = DateUtils.getDateAfterDays(j);
            }
            return dates;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(dates -> {
            head1.setText(dates[0]);
            head2.setText(dates[1]);
            head3.setText(dates[2]);
            head4.setText(dates[3]);
            head5.setText(dates[4]);
            head6.setText(dates[5]);
            head7.setText(dates[6]);
            timeTableRequest.loadTimeTable("3", dates[0]);
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.selection_title:
                // The plate stays marked while the picker is open; onDismiss clears the mark.
                selectionTitle.setSelected(true);
                // The picker is built once with the titles at that moment; later changes reach it
                // through setMessages.
                if (carPicker == null) {
                    carPicker = new MessagePopupWindow(this, selectionTitle, this, this, carTitles, false);
                }
                carPicker.showAt(selectionTitle, MainActivity.instance.messageData);
                break;
            case R.id.ok_btn:
                // Both a slot index and the slot itself are required before submitting, picked on
                // the head shown.
                if (timeSelection[1] == -1 || selectedTime == null || timeSelection[0] != selectedHeadIndex) {
                    AppUtils.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u65f6\u95f4", Toast.LENGTH_SHORT);
                } else {
                    // Parameters are built on an io thread and handed to the main thread for
                    // submission; any exception goes to onError, which only hides the loading
                    // view.
                    destroySubscriptions.add(Observable.create((Observable.OnSubscribe<Object>) emitter -> {
                        ParamMap paramMap = new ParamMap();
                        try {
                            String tags = tagsView.getTags();
                            // Selected tags are split on commas and sent as a JSON array, so "A,B"
                            // becomes ["A","B"]. With no tag selected, the empty string splits
                            // into one empty element.
                            String[] tagArray = tags.split(",");
                            String projectContents = DataRepository.getInstance().getGson().toJson(tagArray, new TypeToken<String[]>() {}.getType());
                            // Appointment time is the header's date text, a space, then the slot's
                            // start_date.
                            StringBuilder time = new StringBuilder(((TextView) selectedHead).getText());
                            time.append(" ").append(selectedTime.start_date);
                            paramMap.putValue("appoint_type", "3");
                            // selectedCarIndex must still match carInfoList, which showCarInfo
                            // keeps in step with the chosen title.
                            MyCarInfoData.CarInfo carInfo = myCarInfo.carInfoList.get(selectedCarIndex);
                            paramMap.putValue("vehicle_id", carInfo.vehicleId);
                            paramMap.putValue("appoint_content", projectContents);
                            paramMap.putValue("mileage", carInfo.currentMileage);
                            paramMap.putValue("extra_demand", extrContentEt.getText().toString());
                            paramMap.putValue("appoint_time", time.toString());
                            emitter.onNext(paramMap);//appoint
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        } finally {
                            emitter.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            submitAppoint((ParamMap) o);
                        }

                        @Override
                        public void onStart() {
                            loading.show();
                        }

                        @Override
                        public void onCompleted() {
                            loading.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loading.hide();
                        }

                        public void submitAppoint(ParamMap paramMap) {
                            appointRequest.submitAppointMaintain(paramMap);
                        }
                    }));
                }
                break;
            case R.id.head_1:
                // The index is set before selectHead so the coming time-table response is compared
                // against the new header.
                selectedHeadIndex = 0;
                selectHead(view);
                break;
            case R.id.head_2:
                selectedHeadIndex = 1;
                selectHead(view);
                break;
            case R.id.head_3:
                selectedHeadIndex = 2;
                selectHead(view);
                break;
            case R.id.head_4:
                selectedHeadIndex = 3;
                selectHead(view);
                break;
            case R.id.head_5:
                selectedHeadIndex = 4;
                selectHead(view);
                break;
            case R.id.head_6:
                selectedHeadIndex = 5;
                selectHead(view);
                break;
            case R.id.head_7:
                selectedHeadIndex = 6;
                selectHead(view);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the highlight and arrow to the tapped header and reloads its slots, even when the same
     * header is tapped again. An older pick stays in timeSelection but counts only while its
     * header index equals selectedHeadIndex.
     */
    private void selectHead(View view) {
        if (!selectedHead.equals(view)) {
            selectedHead.setSelected(false);
            ((View) selectedHead.getTag()).setVisibility(View.INVISIBLE);
            selectedHead = view;
        }
        selectedHead.setSelected(true);
        ((View) selectedHead.getTag()).setVisibility(View.VISIBLE);
        timeTableRequest.loadTimeTable("3", ((TextView) selectedHead).getText().toString());
    }

    /**
     * Pairs with the selection_title click, which marks the plate while the picker is open.
     */
    @Override
    public void onDismiss() {
        selectionTitle.setSelected(false);
    }

    /**
     * Ignores a pick made before the picker exists, or of the car already chosen. The new car goes
     * only into MainActivity.instance.messageData, not into preferences, and only the shown car
     * info is refreshed; projects and slots are not reloaded.
     */
    @Override
    public void onMessageSelected(MessageData messageData) {
        if (carPicker == null || messageData.equals(MainActivity.instance.messageData)) {
            return;
        }
        pauseSubscriptions.add(Observable.just(0).map(t -> {
            MainActivity.instance.messageData = messageData;
            return carTitles.indexOf(messageData);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(index -> {
            carPicker.setMessages(carTitles);
            showCarInfo();
        }, Throwable::printStackTrace));
    }

    /**
     * Reports true for a touch inside the visible area of the horizontal header strip while that
     * strip is scrolled away from its start. Otherwise it reports false, including after unbind
     * has set the strip to null.
     */
    @Override
    public boolean intercept(MotionEvent ev) {
        if (timeTitle != null) {
            Rect rect = new Rect();
            timeTitle.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY()) && timeTitle.getScrollX() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the check mark and adds or subtracts that project's time. With projects of 30
     * and 45 selected the total is 75, and deselecting the 30 leaves 45. Every tag name comes from
     * the project list, so it is always found in projectTimes.
     */
    @Override
    public void onTagSelected(View view, TagViewLite tagViewLite, String tagName, boolean selected) {
        if (selected) {
            tagViewLite.findViewById(R.id.select_image).setVisibility(View.VISIBLE);
            totalTime += projectTimes.get(tagName);
        } else {
            tagViewLite.findViewById(R.id.select_image).setVisibility(View.GONE);
            totalTime -= projectTimes.get(tagName);
        }
        proTime.setText(DateUtils.formatDuration(totalTime));
    }
}
