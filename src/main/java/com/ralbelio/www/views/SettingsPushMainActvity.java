/*
 * Shows two switches bound to the push fields of the UserData passed in and saves each toggle to
 * the server as soon as it happens. onSwitchChanged sends the switch's field with "1" or "0"; on
 * success the value is written into userData and changed is set, and on either error path restore
 * flips the switch back. The overridden finish attaches the updated userData only when changed is
 * true, so whichever way the screen closes, the caller learns of every accepted save.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.model.request.UserInfoModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.LoadingDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推送设置. Holds the push switches of the UserData sent as "data" (push_status: pushes on,
 * push_night: quiet at night; "1" on, else off). Each change is saved at once with
 * updateProfile; once one is saved, the screen returns RESULT_OK with the updated "data".
 */
public class SettingsPushMainActvity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DATA = "data";

    private UserData userData;
    /**
     * Only its handleError is used: a refused save shows the message, and code -1 logs out.
     */
    private UserInfoModel userInfoModel;
    /**
     * Set after the first accepted save and never cleared; finish reads it.
     */
    private boolean changed;
    private LoadingDialog loading;
    private Switch pushSwitch;
    private Switch nightSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push);
        ((TextView) findViewById(R.id.title)).setText("推送设置");
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ImageView iv = findViewById(R.id.iv_left);
        iv.setImageResource(R.drawable.ic_back_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);

        loading = findViewById(R.id.loading);
        userInfoModel = new UserInfoModel(this, destroySubscriptions, pauseSubscriptions);
        pushSwitch = findViewById(R.id.push_switch);
        nightSwitch = findViewById(R.id.night_switch);

        // Each switch is on only for the exact string "1"; null or any other value shows it off.
        userData = (UserData) getIntent().getSerializableExtra(EXTRA_DATA);
        pushSwitch.setChecked("1".equals(userData.push_status));
        nightSwitch.setChecked("1".equals(userData.push_night));
        // The listeners are attached after setChecked, so the initial state does not send a save.
        pushSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        nightSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    private void onSwitchChanged(CompoundButton button, boolean checked) {
        // The field is chosen by identity: any button that is not pushSwitch maps to push_night.
        final String field = button == pushSwitch ? "push_status" : "push_night";
        final String value = checked ? "1" : "0";
        // field and value are captured per toggle, so each reply writes back the value that
        // request sent, even if the user toggles again before it returns.
        destroySubscriptions.add(DataRepository.getInstance()
                .updateProfile(field, value, userData.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onStart() {
                        loading.show();
                    }

                    @Override
                    public void onSuccess(ResponseData repoData) {
                        // userData changes only after the server accepts, so finish never reports
                        // a value the server refused.
                        if (field.equals("push_status")) {
                            userData.push_status = value;
                        } else {
                            userData.push_night = value;
                        }
                        changed = true;
                        loading.dismiss();
                    }

                    @Override
                    public void showError(String message, int code) {
                        AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        restore(button, checked);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        userInfoModel.handleError(message, code);
                        restore(button, checked);
                    }
                }));
    }

    /**
     * A change the server did not take is undone on the switch, without saving again.
     */
    private void restore(CompoundButton button, boolean checked) {
        loading.dismiss();
        // setChecked fires the change listener, so it is detached around the flip and the same
        // handler is put back, keeping later taps saving.
        button.setOnCheckedChangeListener(null);
        button.setChecked(!checked);
        button.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    @Override
    public void finish() {
        // Placing this in finish covers the back arrow and any other path that calls finish; with
        // no accepted save no result is set.
        if (changed) {
            Intent data = new Intent();
            data.putExtra(EXTRA_DATA, userData);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
