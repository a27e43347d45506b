/*
 * Second booking step: shows the next seven days as header tabs, loads the time slots of the
 * chosen day into a four-column grid, and submits an appointment for the picked slot. onCreate
 * reads the car, the project names and a total-time text from the intent extras and wires up the
 * tabs and the grid. It then calls loadHeadersAndTags, which fills in the tab texts and requests
 * the first day's slots. Both request models report through the one requestCallback, which
 * branches on the request path. selectedIndex, selectedPosition and selectedDate carry the user's
 * pick across reloads, and ok_btn checks all three before it builds the request.
 */
package com.ralbelio.www.views;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ParamMap;
import com.ralbelio.www.model.beans.DateData;
import com.ralbelio.www.model.beans.MyCarInfoData;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.request.AppointTimeTableModel;
import com.ralbelio.www.model.request.VehicleModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.util.DateUtils;
import com.ralbelio.www.views.adapter.TimeTableAdapter;
import com.ralbelio.www.views.widgets.ConsultDialog;
import com.ralbelio.www.views.widgets.GridDecoration;
import com.ralbelio.www.views.widgets.LoadingDialog;
import com.ralbelio.www.views.widgets.SwipeBackLayout;
import com.ralbelio.www.views.widgets.TagListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * Also serves as SwipeBackLayout.TouchInterceptor, so the swipe-back layout can ask intercept
 * whether a touch should stay with the date strip.
 */
public class ScheduledBeautySecondActivity extends BaseActivity implements View.OnClickListener, SwipeBackLayout.TouchInterceptor{
    /**
     * Extra keys the starting intent must carry: the car under CAR_INFO_KEY, the project names as
     * a String array under PROJECTS_KEY, and the text for pro_time under TOTAL_TIME_KEY.
     */
    public static final String CAR_INFO_KEY = "carInfo";
    public static final String TOTAL_TIME_KEY = "total_time";
    public static final String PROJECTS_KEY = "projectes";

    /**
     * The tab now selected. Its tag is the arrow view shown under it, and its text is the date
     * sent with slot loads and with the appointment.
     */
    private View selectedHeadView;
    private RecyclerView timeTableView;
    private StaggeredGridLayoutManager timeTableLayoutManager;
    private TimeTableAdapter timeTableAdapter;
    private HorizontalScrollView timeTitleScroll;
    private MyCarInfoData.CarInfo carInfo;
    /**
     * Project names from the extras; they are shown as tags and sent as a JSON array in
     * appoint_content.
     */
    private String[] projects;
    private TextView headView1;
    private TextView headView2;
    private TextView headView3;
    private TextView headView4;
    private TextView headView5;
    private TextView headView6;
    private TextView headView7;
    private LoadingDialog loadingDialog;
    /**
     * Loads the slots for one date; results reach requestCallback under the time-table path.
     */
    private AppointTimeTableModel timeTableModel;
    /**
     * Submits the appointment; the result reaches requestCallback under the appoint-maintain path.
     */
    private VehicleModel maintainModel;

    public int selectedIndex = 0;//当前选中的日期标签序号
    /**
     * Index 0 is the day the pick was made on and index 1 is the slot index in that day's list,
     * with -1 meaning none. The initializer reads selectedIndex while it is still 0, so the array
     * starts as {0, -1}.
     */
    public int[] selectedPosition = {selectedIndex, -1};//上次选择的序号位置
    /**
     * Slot the user last picked. ok_btn submits only when this is non-null and selectedPosition[1]
     * is not -1, for the day shown (selectedPosition[0] == selectedIndex).
     */
    public DateData selectedDate = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_second);
        Bundle bd = getIntent().getExtras();
        // With no extras the screen closes, and the else branch never runs, so no view, model or
        // load is set up.
        if(bd == null)
            finish();
        else{
            // Both models share one callback, so each handler in requestCallback must tell their
            // answers apart by the method path.
            timeTableModel = new AppointTimeTableModel(this, destroySubscriptions, pauseSubscriptions);
            timeTableModel.setCallback(requestCallback);
            maintainModel = new VehicleModel(this, destroySubscriptions, pauseSubscriptions);
            maintainModel.setCallback(requestCallback);
            // carInfo is used later without a null check: its appoint_type feeds every slot load,
            // and the submit reads several of its fields.
            carInfo = (MyCarInfoData.CarInfo)bd.getSerializable(CAR_INFO_KEY);
            projects = bd.getStringArray(PROJECTS_KEY);
            ((TextView)findViewById(R.id.pro_time)).setText(bd.getString(TOTAL_TIME_KEY));
            timeTitleScroll = (HorizontalScrollView)findViewById(R.id.time_title);

            //title
            TextView title = (TextView)findViewById(R.id.title);
            title.setText("确定时间");
            title.setVisibility(View.VISIBLE);

            //back button
            ImageView backIv = (ImageView)findViewById(R.id.iv_left);
            backIv.setImageResource(R.drawable.ic_back_btn);
            backIv.setVisibility(View.VISIBLE);
            backIv.setOnClickListener(this);

            findViewById(R.id.ok_btn).setOnClickListener(this);

            headView1 = (TextView)findViewById(R.id.head_1);
            headView2 = (TextView)findViewById(R.id.head_2);
            headView3 = (TextView)findViewById(R.id.head_3);
            headView4 = (TextView)findViewById(R.id.head_4);
            headView5 = (TextView)findViewById(R.id.head_5);
            headView6 = (TextView)findViewById(R.id.head_6);
            headView7 = (TextView)findViewById(R.id.head_7);
            View sl1 = findViewById(R.id.head_1_arr);
            View sl2 = findViewById(R.id.head_2_arr);
            View sl3 = findViewById(R.id.head_3_arr);
            View sl4 = findViewById(R.id.head_4_arr);
            View sl5 = findViewById(R.id.head_5_arr);
            View sl6 = findViewById(R.id.head_6_arr);
            View sl7 = findViewById(R.id.head_7_arr);
            // Each tab carries its arrow view as its tag; selectHeader reads that tag to hide the
            // old arrow and show the new one.
            headView1.setTag(sl1);
            headView2.setTag(sl2);
            headView3.setTag(sl3);
            headView4.setTag(sl4);
            headView5.setTag(sl5);
            headView6.setTag(sl6);
            headView7.setTag(sl7);
            headView1.setOnClickListener(this);
            headView2.setOnClickListener(this);
            headView3.setOnClickListener(this);
            headView4.setOnClickListener(this);
            headView5.setOnClickListener(this);
            headView6.setOnClickListener(this);
            headView7.setOnClickListener(this);
            // selectedHeadView is still null here, so the first tab starts selected, which matches
            // selectedIndex 0 and the first load in loadHeadersAndTags.
            if(selectedHeadView == null){
                selectedHeadView = headView1;
                selectedHeadView.setSelected(true);
                sl1.setVisibility(View.VISIBLE);
            }

            timeTableView = (RecyclerView)findViewById(R.id.time_table);
            // Four slots per row, stacked vertically.
            timeTableLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            timeTableLayoutManager.setAutoMeasureEnabled(true);
            timeTableView.setLayoutManager(timeTableLayoutManager);
            timeTableView.setHasFixedSize(true);
            timeTableView.setNestedScrollingEnabled(false);
            GridDecoration dec = new GridDecoration(ScheduledBeautySecondActivity.this, R.color.ffe6e6e6);
            timeTableView.addItemDecoration(dec);
            timeTableView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
            timeTableView.setHasFixedSize(true);
            timeTableAdapter = new TimeTableAdapter(this);
            timeTableView.setAdapter(timeTableAdapter);

            loadingDialog = (LoadingDialog)findViewById(R.id.loading);

            // Called last, because it writes to the tabs and starts a load through timeTableModel,
            // and both must already exist.
            loadHeadersAndTags();
        }
    }
    /**
     * Receives the callbacks of both models. method is the request path and chooses the branch, so
     * a new request path needs its own branch here.
     */
    private LoadCallback<ResponseData<Object>> requestCallback = new LoadCallback<ResponseData<Object>>() {
        @Override
        public void onLoadStart() {
            loadingDialog.show();
        }

        @Override
        public void onLoadEnd() {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(ResponseData<Object> data, String method) {
            // setData receives the list already prepared in onFailure.
            if(method.equals("/api/appoint/time-table"))
                timeTableAdapter.setData((List<DateData>)data.data, true);
            else if(method.equals("/api/appoint/appoint-maintain")){
                // Appointment accepted: the main screen is told to switch to MeFragment, and a
                // dialog shows the server message. Confirming the dialog opens MyOrdersActivity at
                // index 1 and closes both booking steps.
                MainActivity.instance.stateSubject.onNext("MeFragment");
                new ConsultDialog(ScheduledBeautySecondActivity.this, R.style.Dialog, ()->{
                    Bundle bundle = new Bundle();
                    bundle.putInt(MyOrdersActivity.indexExtra, 1);
                    AppUtils.openActivityWithBundle(ScheduledBeautySecondActivity.this, MyOrdersActivity.class, bundle, true);
                    ScheduledBeautyFirstActivity.finishInstance();
                    ScheduledBeautySecondActivity.this.finish();
                }).showWithText("预约成功", data.msg);
            }
        }

        @Override
        public void onFailure(ResponseData<Object> data, String method) {
            // Only slot lists are handled here, and only when the response carries a list. Each
            // slot gets its display label, then the previous pick is restored or cleared.
            if(method.equals("/api/appoint/time-table") && data.data != null){
                for(DateData d : ((List<DateData>)data.data)){
                    // The label keeps the first five characters of each time, so a start of
                    // "09:00:00" and an end of "10:00:00" give "09:00-10:00". Both strings need at
                    // least five characters.
                    d.timeShow = d.start_date.substring(0, 5) + "-" + d.end_date.substring(0, 5);
                }
                // A pick is restored only when it was made on the day now loaded. A pick from
                // another day keeps selectedDate, but the grid shows no selection.
                if(selectedPosition[0] == selectedIndex){//如果在本行选择过，则设置本次重新加载时已选中
                    if(selectedPosition[1] != -1) {
                        // selectedPosition[1] must be a valid index into the new list. A slot with
                        // status 0 is marked again and becomes selectedDate. Any other status
                        // nulls selectedDate and leaves selectedPosition[1] as it is, so ok_btn
                        // refuses to submit.
                        DateData date = ((List<DateData>) data.data).get(selectedPosition[1]);
                        if(date.status == 0) {
                            timeTableAdapter.selectedPosition = selectedPosition[1];
                            selectedDate = date;
                            return;
                        }
                    }
                    selectedDate = null;
                }
                // Reached whenever no pick was restored, so the grid shows nothing selected.
                timeTableAdapter.selectedPosition = -1;
            }
        }

        @Override
        public void onError(String msg, int code, String method) {
            // Any failed request shows its message. For a slot load the grid selection is cleared
            // and, if the pick was on the shown day, the pick is forgotten, so ok_btn cannot
            // submit a slot that was not reloaded.
            AppUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            if(method.equals("/api/appoint/time-table")){
                timeTableAdapter.selectedPosition = -1;
                if(selectedPosition[0] == selectedIndex){
                    selectedPosition[1] = -1;
                    selectedDate = null;
                }
            }
        }
    };

    /**
     * Builds the seven tab dates on an io thread. Then, on the main thread, it sets the tab texts,
     * shows the projects as tags and loads the slots for the first date.
     */
    private void loadHeadersAndTags(){
        pauseSubscriptions.add(
                Observable.just(0)
                .map(i->{
                    String[] list = new String[7];
                    for(int j=0; j<list.length; j++){
                        // Offsets 0 to 6 fill the seven tabs in order. These strings are used
                        // exactly as they are: as the date for slot loads and as the first part of
                        // appoint_time.
                        list[j] = DateUtils.getDateAfterDays(j);
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list->{
                    headView1.setText(list[0]);
                    headView2.setText(list[1]);
                    headView3.setText(list[2]);
                    headView4.setText(list[3]);
                    headView5.setText(list[4]);
                    headView6.setText(list[5]);
                    headView7.setText(list[6]);
                    ((TagListView)findViewById(R.id.tags_view))
                            .addTagsWithFlag(projects, false, -1, null, R.layout.item_tag_peotected_history, true);
                    // The first load uses list[0], which matches the first tab selected in
                    // onCreate and selectedIndex 0.
                    timeTableModel.loadTimeTable(carInfo.appoint_type, list[0]);
                })
        );
    }

    @Override
    public void onClick(View view) {
        // Each tab sets selectedIndex before calling selectHeader, so when the reload answers,
        // requestCallback compares the remembered pick against the new day.
        switch (view.getId()){
            case R.id.head_1:
                selectedIndex = 0;
                selectHeader(view);
                break;
            case R.id.head_2:
                selectedIndex = 1;
                selectHeader(view);
                break;
            case R.id.head_3:
                selectedIndex = 2;
                selectHeader(view);
                break;
            case R.id.head_4:
                selectedIndex = 3;
                selectHeader(view);
                break;
            case R.id.head_5:
                selectedIndex = 4;
                selectHeader(view);
                break;
            case R.id.head_6:
                selectedIndex = 5;
                selectHeader(view);
                break;
            case R.id.head_7:
                selectedIndex = 6;
                selectHeader(view);
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.ok_btn:
                // Both the slot index and the slot itself must be set, on the day shown. If either
                // is missing, or the slot was picked on another day, a prompt shows instead.
                if(selectedPosition[1] == -1 || selectedDate == null || selectedPosition[0] != selectedIndex)
                    AppUtils.showToast(getApplicationContext(), "请选择时间", Toast.LENGTH_SHORT);
                else{
                    // The request map is built on an io thread and submitted on the main thread.
                    // The subscriber's onStart shows the loading view as soon as the subscription
                    // starts.
                    destroySubscriptions.add(
                            Observable.create((Observable.OnSubscribe<Object>) emitter -> {
                                ParamMap param = new ParamMap();
                                try{
                                    Gson gson = DataRepository.getInstance().getGson();
                                    // projects is serialized with an explicit String[] type, so
                                    // appoint_content holds a JSON array of the names.
                                    String proStr = gson.toJson(projects, new TypeToken<String[]>(){}.getType());
                                    StringBuilder timeBuilder = new StringBuilder(((TextView) selectedHeadView).getText());
                                    // appoint_time joins the selected tab's text and the slot's
                                    // start_date with one space. For example, tab text D and a
                                    // start of "09:00:00" give "D 09:00:00".
                                    timeBuilder.append(" ").append(selectedDate.start_date);

                                    param.putValue("appoint_type", carInfo.appoint_type);
                                    param.putValue("vehicle_id", carInfo.vehicleId);
                                    param.putValue("appoint_content", proStr);
                                    param.putValue("mileage", carInfo.currentMileage);
                                    param.putValue("extra_demand", carInfo.extra_demand);
                                    param.putValue("appoint_time", timeBuilder.toString());
                                    emitter.onNext(param);
                                }catch (Exception e){
                                    // If building the map throws, no map is emitted and nothing is
                                    // submitted; the subscriber only hides the loading view.
                                    e.printStackTrace();
                                    emitter.onError(e);
                                }finally {
                                    emitter.onCompleted();
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Object>() {
                                        @Override
                                        public void onNext(Object o) {
                                            // Runs on the main thread. submitAppointMaintain then
                                            // reports back through requestCallback under the
                                            // appoint-maintain path.
                                            submit((ParamMap)o);
                                        }

                                        @Override
                                        public void onStart() {
                                            loadingDialog.show();
                                        }

                                        @Override
                                        public void onCompleted() {
                                            loadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            loadingDialog.dismiss();
                                        }

                                        public void submit(ParamMap param) {
                                            maintainModel.submitAppointMaintain(param);
                                        }
                                    })
                    );
                }
                break;
        }
    }

    /**
     * Moves the highlight and the arrow to header. It reloads that date's slots on every call, so
     * tapping the tab already selected also refreshes the day.
     */
    private void selectHeader(View header){
        if(!selectedHeadView.equals(header)){
            selectedHeadView.setSelected(false);
            ((View)selectedHeadView.getTag()).setVisibility(View.INVISIBLE);
            selectedHeadView = header;
        }
        selectedHeadView.setSelected(true);
        ((View)selectedHeadView.getTag()).setVisibility(View.VISIBLE);
        timeTableModel.loadTimeTable(carInfo.appoint_type, ((TextView)selectedHeadView).getText().toString());
    }

    //日期标题栏已横向滚动时，拦截该区域内的触摸
    @Override
    public boolean intercept(MotionEvent ev) {
        // Returns true only when the touch point lies inside the date strip's visible rect and the
        // strip is scrolled off its left edge. For example, a scrollX of 120 gives true and a
        // scrollX of 0 gives false. A null strip, as after an early finish in onCreate, gives
        // false.
        if(timeTitleScroll != null){
            Rect hitRect = new Rect();
            timeTitleScroll.getGlobalVisibleRect(hitRect);
            if(hitRect.contains((int)ev.getX(), (int)ev.getY())){
                if(timeTitleScroll.getScrollX() != 0)
                    return true;
            }
        }

        return false;
    }
}
