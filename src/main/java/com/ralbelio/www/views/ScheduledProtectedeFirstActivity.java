/*
 * Lets the user pick one of their cars, enter the distance driven and tick maintenance projects,
 * then hands the booking to ScheduledProtectedSecondActivity. Three request models share one
 * LoadCallback that branches on the request path. The vehicle list fills titles and the chosen car
 * and then asks for the appointment projects. Those projects become tags, and the mileage-project
 * result preselects some of them. Typing in the mileage field goes through a debounced
 * PublishSubject, which asks for the mileage projects again only when the number of maintenance
 * cycles changes. The chosen car is shared through MainActivity.instance.messageData and
 * App.userPrefs, and a static instance lets finishCurrent close the screen.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.DateUtils;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.request.CarAssessModel;
import com.ralbelio.www.model.request.AppointProjectModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.MessagePopupWindow;
import com.ralbelio.www.views.widgets.StateButton;
import com.ralbelio.www.views.widgets.TagListView;
import com.ralbelio.www.views.widgets.TagViewLite;
import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 预约保养
 */
public class ScheduledProtectedeFirstActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, TagViewLite.OnTagSelectListener, MessagePopupWindow.OnMessageSelectedListener {
    /**
     * Set in onCreate and cleared in finish, so finishCurrent can reach the open screen.
     */
    private static ScheduledProtectedeFirstActivity instance;
    private CarAssessModel vehicleListModel;
    private AppointProjectModel appointProjectModel;
    private VehicleModel mileageProjectModel;
    /**
     * Position of the chosen car. It indexes both titles and myCarInfo.carInfoList, so the two
     * lists must line up.
     */
    private int selectedIndex = 0;
    /**
     * Vehicle-list data stored by the vehicle-list onFailure branch; null when the user has no
     * cars.
     */
    private MyCarInfoData myCarInfo;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.selection_title)
    TextView selectionTitle;
    @BindView(R.id.car_title)
    TextView carTitle;// 车标题
    @BindView(R.id.cars_driver_num_et)
    AutoCheckEditText carsDriverNumEt;// 公里数
    @BindView(R.id.cars_driver_layout)
    TextInputLayout carsDriverLayout;
    @BindView(R.id.daodian_time)
    TextView daodianTime;
    @BindView(R.id.next_time_overdue)
    LinearLayout nextTimeOverdue;
    @BindView(R.id.compele_deal_time)
    TextView compeleDealTime;
    @BindView(R.id.next_year_overdue)
    LinearLayout nextYearOverdue;
    @BindView(R.id.pro_time_2)
    LinearLayout proTime2;
    @BindView(R.id.tags_view)
    TagListView tagsView;// 标签
    @BindView(R.id.extr_content_et)
    AutoCheckEditText extrContentEt;// 其他需要
    @BindView(R.id.extr_content_layout)
    TextInputLayout extrContentLayout;
    @BindView(R.id.next_btn)
    StateButton nextBtn;
    @BindView(R.id.scrollview_pro)
    ScrollView scrollviewPro;
    @BindView(R.id.loading)
    LoadingDialog loading;


    // 标题列表
    private List<MessageData> titles;
    /**
     * Created on the first tap of the car title and reused afterwards; onMessageSelected ignores
     * picks while it is null.
     */
    private MessagePopupWindow titlePopup;
    /**
     * Last mileage text the debounce pipeline acted on. It starts as "0", which is also what the
     * first mileage-project request sends.
     */
    private String lastInput = "0";
    /**
     * Fed by the mileage field's TextWatcher; completed and set to null in finish.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();
    /**
     * Project list from the appointment-project response; tag positions in tagsView match its
     * indexes.
     */
    private MyCarInfoData.Project[] projects;
    /**
     * True while the loading dialog must stay up across several requests; see onLoadEnd.
     */
    private boolean listLoaded;

    /**
     * Kilometres per maintenance cycle of the chosen car, set by loadCarInfo and used as the
     * divisor in calcProjectTimes.
     */
    private String maintainMileageCycle = "0";// 维保里程周期
    /**
     * Id of the chosen car, sent with each mileage-project request.
     */
    private String vehicleId;

    @Override
    public void finish() {
        // Besides closing the screen, drops the static reference and completes the search subject,
        // which ends the debounce subscription started in onCreate.
        super.finish();
        instance = null;
        if (searchSubject != null) {
            searchSubject.onCompleted();
            searchSubject = null;
        }
    }

    /**
     * Number of maintenance cycles last requested; a new mileage-project request goes out only
     * when this changes.
     */
    private int projectTimes = 1;

    /**
     * Rounds the mileage up to whole cycles: "12000" with a cycle of "5000" gives 2.4, and ceil
     * makes it 3. Empty text counts as one cycle.
     */
    private int calcProjectTimes(String kilometers) {
        return TextUtils.isEmpty(kilometers) ? 1 : (int) Math.ceil(Double.valueOf(kilometers) / Double.valueOf(maintainMileageCycle));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_scheduled);
        instance = this;
        ButterKnife.bind(this);
        // All three models report to the same responseCallback, which tells the requests apart by
        // their path string.
        vehicleListModel = new CarAssessModel(this, destroySubscriptions, pauseSubscriptions);
        vehicleListModel.setCallback(responseCallback);
        appointProjectModel = new AppointProjectModel(this, destroySubscriptions, pauseSubscriptions);
        appointProjectModel.setCallback(responseCallback);
        mileageProjectModel = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
        mileageProjectModel.setCallback(responseCallback);

        title.setText("预约保养");
        title.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        selectionTitle.setOnClickListener(this);
        // 保证scrollview滑动后editext可以失去焦点
        scrollviewPro.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollviewPro.setFocusable(true);
        scrollviewPro.setFocusableInTouchMode(true);
        // Taking focus on touch pulls it away from the edit fields, and returning false lets the
        // scroll view still scroll.
        scrollviewPro.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });
        carsDriverNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is pushed here; the debounce below keeps only a value that stays
                // unchanged for 500 ms.
                searchSubject.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> {
                    // Skips a cleared field when the last handled value was already empty or zero,
                    // and skips a value equal to the last one handled.
                    if (TextUtils.isEmpty(s) && (TextUtils.isEmpty(lastInput) || Integer.valueOf(lastInput) == 0))
                        return;
                    if (lastInput.equals(s))
                        return;
                    lastInput = s;
                    // Example with a 5000 km cycle: 4000 and 4900 both give 1 cycle, which equals
                    // the starting projectTimes, so no request goes out. 5100 gives 2 cycles and
                    // triggers a request.
                    int times = calcProjectTimes(s.toString());
                    System.out.println("times=" + times + ",projectTimes=" + projectTimes);
                    if (times != projectTimes) {
                        projectTimes = times;
                        // 查询保养项目
                        mileageProjectModel.requestMileageProject(s, vehicleId);
                    }
                })
                .subscribe();
        // The home screen passes the car list it holds ("MyCarInfoData"); without it the list is
        // loaded here. Either way it goes through the vehicle-list handlers below.
        MyCarInfoData givenCars = (MyCarInfoData) getIntent().getSerializableExtra(MyCarInfoData.DATA);
        // onFailure runs first because that branch stores myCarInfo and titles; onSuccess then
        // reads titles to show the car and load the project list.
        if (givenCars != null) {
            ResponseData<Object> given = new ResponseData<>();
            given.data = givenCars;
            responseCallback.onFailure(given, "/api/vehicle/user-vehicle-list");
            responseCallback.onSuccess(given, "/api/vehicle/user-vehicle-list");
        } else
            vehicleListModel.loadUserVehicles(false);
    }

    /**
     * Handler shared by the three request models. For the vehicle list, onCreate calls onFailure
     * to store the data before onSuccess acts on it.
     */
    private LoadCallback<ResponseData<Object>> responseCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onLoadEnd() {
            // The dialog stays up while listLoaded is true. That covers the time from the vehicle
            // list's success until the mileage-project result, a later project list or a failed
            // request resets the flag.
            if (!listLoaded)
                loading.dismiss();
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String method) {
            // With cars present, this refreshes the popup, shows the chosen car, asks for the
            // appointment projects and keeps the dialog up through listLoaded. With no cars, the
            // screen closes with a notice.
            if (method.equals("/api/vehicle/user-vehicle-list")) {
                if (titles != null && !titles.isEmpty()) {
                    if (titlePopup != null)
                        titlePopup.setMessages(titles);
                    loadCarInfo();
                    appointProjectModel.loadAppointProjects("1");
                    listLoaded = true;
                } else {
                    AppUtils.showToast(ScheduledProtectedeFirstActivity.this.getApplicationContext(), "请添加车辆后预约", Toast.LENGTH_SHORT);
                    finish();
                }
            } else if (method.equals("/api/appoint/appoint-project")) {
                appointProject(data);
            } else if (method.equals("/api/appoint/mileage-project")) {
                // Each returned project is compared with equals against every entry of projects,
                // and matching positions are selected. All other tags are deselected, so the tag
                // state mirrors the latest mileage result. Without a project list there are no tags
                // to select, so the result is let go.
                listLoaded = false;
                if (projects == null) return;
                // Each match adds the index j of projects, so a project that appears twice in
                // projects selects both positions.
                MyCarInfoData.Project[] selectedProjects = (MyCarInfoData.Project[]) data.data;
                ArrayList<Integer> manitainProjectList = new ArrayList<>();
                for (int i = 0; i < selectedProjects.length; i++) {
                    for (int j = 0; j < projects.length; j++) {
                        if (selectedProjects[i].equals(projects[j]))
                            manitainProjectList.add(j);
                    }
                }
                for (int i = 0; i < projects.length; i++) {
                    if (manitainProjectList.contains(i))
                        tagsView.select(i);
                    else
                        tagsView.deselect(i);
                }
            }
        }

        @Override
        public void onFailure(ResponseData data, String method) {
            // Picks the chosen car. The shared selection falls back to the saved one, and if
            // neither exists or it is no longer among titles, the first car is chosen and saved.
            // The early return keeps the loaded data.
            if (method.equals("/api/vehicle/user-vehicle-list")) {
                myCarInfo = (MyCarInfoData) data.data;
                if (myCarInfo.carInfoList != null) {
                    titles = myCarInfo.titles;
                    if (titles != null && !titles.isEmpty()) {
                        MainActivity.instance.messageData = MainActivity.instance.messageData == null ? App.userPrefs.getCarInfoSelectedTitle() : MainActivity.instance.messageData;
                        if (MainActivity.instance.messageData == null || !titles.contains(MainActivity.instance.messageData)) {
                            MainActivity.instance.messageData = titles.get(0);
                            App.userPrefs.setCarInfoSelectedTitle(MainActivity.instance.messageData);
                            selectedIndex = 0;
                        } else {
                            selectedIndex = titles.indexOf(MainActivity.instance.messageData);
                        }
                        return;
                    }
                }
                // With no car list or no titles, clears the saved selection and all car state, so
                // onSuccess then sees empty titles and closes the screen.
                App.userPrefs.setCarInfoSelectedTitle(null);
                titles = null;
                myCarInfo = null;
                MainActivity.instance.messageData = null;
            } else if (method.equals("/api/appoint/appoint-project")) {
                // The response wraps the projects in a Project whose list holds them;
                // appointProject turns this array into tags.
                projects = ((MyCarInfoData.Project) data.data).list;
            }
        }

        @Override
        public void onError(String error, int errorCode, String method) {
            // Clearing the hold lets onLoadEnd dismiss the dialog.
            listLoaded = false;
            AppUtils.showToast(ScheduledProtectedeFirstActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Builds one tag per project name and allows every tag to be selected at once. On the first
     * call it also requests the mileage projects for the current input, initially "0", so matching
     * tags get preselected. Later calls only release the dialog hold.
     */
    private void appointProject(ResponseData<Object> data) {
        if (projects != null && projects.length > 0) {
            String[] names = new String[projects.length];
            for (int i = 0; i < projects.length; i++)
                names[i] = projects[i].project_name;
            tagsView.addTagsWithFlag(names, false, -1, this, R.layout.item_tag_scheduled, true);
            tagsView.setMaxSelected(names.length);
        }
        if (firstLoad) {
            firstLoad = false;
            mileageProjectModel.requestMileageProject(lastInput, vehicleId);
        } else
            listLoaded = false;
    }

    private boolean firstLoad = true;

    /**
     * Finds the car at the shared selection's position on an io thread. On the main thread it then
     * fills the header views and sets the cycle and vehicle id that the mileage requests use.
     */
    private void loadCarInfo() {
        pauseSubscriptions.add(Observable.just(0)
                        .map(integer -> {
                            titles = myCarInfo.titles;
                            selectedIndex = titles.indexOf(MainActivity.instance.messageData);
                            return myCarInfo.carInfoList.get(selectedIndex);
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> {
                            selectionTitle.setText(info.licensePlate);
                            carTitle.setText(info.brand_text + " " + info.vehicle_model_text + " " + info.model_text);
                            maintainMileageCycle = info.maintainMileageCycle;
                            vehicleId = info.vehicleId;
                            daodianTime.setText(info.insuranceExpireTime);
                            compeleDealTime.setText(info.nextLimitedTime);
                        }, Throwable::printStackTrace)
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.next_btn:
                String mileage = carsDriverNumEt.getText().toString();
                // A blank field or a value of zero blocks the next step.
                if (TextUtils.isEmpty(mileage) || Double.valueOf(mileage) == 0) {
                    AppUtils.showToast(this.getApplicationContext(), "请填写已行驶公里数", Toast.LENGTH_SHORT);
                    return;
                }
                if (tagsView.getSelectedNum() == 0) {
                    AppUtils.showToast(this.getApplicationContext(), "请选择保养项目", Toast.LENGTH_SHORT);
                    return;
                }
                // Builds the intent for the second step off the main thread; the loading dialog
                // shows from onStart until completion or error.
                destroySubscriptions.add(Observable.create((Observable.OnSubscribe<Object>) emitter -> {
                    Intent intent = new Intent(this, ScheduledProtectedSecondActivity.class);
                    try {
                        MyCarInfoData.CarInfo carInfo = myCarInfo.carInfoList.get(selectedIndex);
                        // Mileage, extra demand and appointment type are written into the car
                        // object taken from the list before it is put into the bundle.
                        carInfo.currentMileage = mileage;
                        // The chosen project names come from tagsView.getTags() as one
                        // comma-separated string.
                        String[] carTags = tagsView.getTags().split(",");
                        Integer[] selectedPositions = tagsView.getSelectedPositions();
                        // Sums project_time over the selected tag positions. For example,
                        // positions 0 and 2 with times 30 and 60 give 90, which is formatted by
                        // DateUtils.formatDuration.
                        int totalTime = 0;
                        for (int i = 0; i < selectedPositions.length; i++)
                            totalTime += projects[selectedPositions[i]].project_time;
                        carInfo.extra_demand = extrContentEt.getText().toString();
                        carInfo.appoint_type = "1";
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ScheduledProtectedSecondActivity.CAR_INFO_KEY, carInfo);
                        bundle.putString(ScheduledProtectedSecondActivity.TOTAL_TIME_KEY, DateUtils.formatDuration(totalTime));
                        bundle.putStringArray(ScheduledProtectedSecondActivity.PROJECTS_KEY, carTags);
                        intent.putExtras(bundle);
                        emitter.onNext(intent);
                    } catch (Exception e) {
                        // Any failure while building the intent goes to the emitter instead of
                        // escaping. The handler's onError() then hides the loading dialog.
                        emitter.onError(e);
                    } finally {
                        emitter.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onNext(Object o) {
                                openSecondStep((Intent) o);
                            }

                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onCompleted() {
                                loading.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                loading.dismiss();
                                e.printStackTrace();
                            }

                            public void openSecondStep(Intent intent) {
                                AppUtils.startActivityNoStack(ScheduledProtectedeFirstActivity.this, intent, true);
                            }
                        }));
                break;
            case R.id.selection_title:
                selectionTitle.setSelected(true);
                // The popup keeps the titles it was built with; the vehicle-list branch refreshes
                // it through setMessages.
                if (titlePopup == null)
                    titlePopup = new MessagePopupWindow(this, selectionTitle, this, this, this.titles, false);
                titlePopup.showAt(selectionTitle, MainActivity.instance.messageData);
                break;
        }
    }


    @Override
    public void onTagSelected(View view, TagViewLite tagViewLite, String text, boolean isSelect) {
        // Shows the check image of a selected tag and hides it otherwise.
        if (isSelect) {
            tagViewLite.findViewById(R.id.select_image).setVisibility(View.VISIBLE);
        } else {
            tagViewLite.findViewById(R.id.select_image).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss() {
        // Clears the pressed look that was set when the popup opened.
        selectionTitle.setSelected(false);
    }

    @Override
    public void onMessageSelected(MessageData data) {
        // Ignores picks made before the popup exists and picks of the car that is already chosen.
        if (titlePopup == null || data.equals(MainActivity.instance.messageData)) return;
        pauseSubscriptions.add(Observable.just(0)
                        .map(integer -> {
                            // Only the shared selection in MainActivity changes here; loadCarInfo
                            // then finds the new index from titles.
                            MainActivity.instance.messageData = data;
                            return titles.indexOf(data);
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            titlePopup.setMessages(titles);
                            loadCarInfo();
                        }, Throwable::printStackTrace)
        );
    }

    /**
     * Lets other screens close this one once the booking is made; the opener gets RESULT_OK. It
     * does nothing when no instance is open.
     */
    public static void finishCurrent() {
        if (instance != null) {
            instance.setResult(RESULT_OK);
            instance.finish();
        }
    }
}
