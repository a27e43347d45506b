/*
 * Shows and edits the logged-in user's profile. userData comes from the intent or from
 * userInfoModel.getUserInfo, and showUser draws the avatar, nickname and phone from it. The save
 * button sends a changed nickname, and the avatar row runs a photo pick, an upload through
 * uploadModel, then saveProfile with "img"; each accepted save updates userData, UserPrefs and the
 * changed flag. finish turns changed into RESULT_OK, while logout clears the stored login, signals
 * MainActivity, sets its own result and resets changed so that finish leaves that result alone.
 */
package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.base.LoadCallback;
import com.ralbelio.www.base.glide.ImageLoader;
import com.ralbelio.www.model.DataRepository;
import com.ralbelio.www.model.ResponseSubscriber;
import com.ralbelio.www.model.beans.ResponseData;
import com.ralbelio.www.model.beans.UploadImgData;
import com.ralbelio.www.model.beans.UserData;
import com.ralbelio.www.model.request.UploadImageModel;
import com.ralbelio.www.model.request.UserInfoModel;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.widgets.AvatarPopupWindow;
import com.ralbelio.www.views.widgets.ExitConfirmDialog;
import com.ralbelio.www.views.widgets.LoadingDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 个人资料. Shows the UserData sent as "data" (loaded from the server when none is sent): a new
 * avatar (photo, uploaded, then saved with updateProfile "img"), the nickname (saved with
 * updateProfile "username"), the QR card (MyBarcodeActivity) and logging out. A saved change
 * returns RESULT_OK without data (the caller reloads); logging out returns RESULT_OK with "data".
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DATA = "data";
    /**
     * Side of the square the picked photo is cropped to, in px.
     */
    private static final int AVATAR_SIZE = 300;

    private UserData userData;
    private UserInfoModel userInfoModel;
    private UploadImageModel uploadModel;
    private AvatarPopupWindow<UserInfoActivity> avatarPopup;
    /**
     * Set by any accepted saveProfile; cleared only by logout, so finish does not replace the
     * logout result with a plain RESULT_OK.
     */
    private boolean changed;
    private LoadingDialog loading;
    private ImageView headImage;
    private EditText nameEt;
    private TextView phoneTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ((TextView) findViewById(R.id.title)).setText("个人资料");
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ImageView iv = findViewById(R.id.iv_left);
        iv.setImageResource(R.drawable.ic_back_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
        TextView save = findViewById(R.id.right_tv);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);

        loading = findViewById(R.id.loading);
        headImage = findViewById(R.id.head_image);
        nameEt = findViewById(R.id.name_et);
        phoneTv = findViewById(R.id.phone_tv);
        findViewById(R.id.head_rl).setOnClickListener(this);
        findViewById(R.id.barcode_rl).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);

        userInfoModel = new UserInfoModel(this, destroySubscriptions, pauseSubscriptions);
        userInfoModel.setCallback(userCallback);
        uploadModel = new UploadImageModel(this, destroySubscriptions, pauseSubscriptions);
        uploadModel.setCallback(uploadCallback);

        // With no extra, userData is null here; the save, avatar and barcode clicks each check for
        // null before using it.
        userData = (UserData) getIntent().getSerializableExtra(EXTRA_DATA);
        if (userData == null) {
            userInfoModel.getUserInfo();
        } else {
            showUser();
        }
    }

    private void showUser() {
        // The avatar is drawn through loadResized with the circle border width and colour from
        // resources; the default head image shows while loading and on error, and dontAnimate
        // turns off Glide's animation for it.
        ImageLoader.loadResized(this, userData.img,
                getResources().getDimensionPixelSize(R.dimen.circle_head_border_width),
                getResources().getColor(R.color.ffe6e6e6))
                .placeholder(R.drawable.ic_own_default)
                .error(R.drawable.ic_own_default)
                .dontAnimate()
                .into(headImage);
        nameEt.setText(userData.username);
        phoneTv.setText(userData.phone);
    }

    /**
     * onLoadStart and onLoadEnd wrap getUserInfo with the loading dialog and onError shows the
     * message; onSuccess redraws from the current userData, and onFailure stores the response's
     * data in userData.
     */
    private LoadCallback<ResponseData<UserData>> userCallback = new LoadCallback<ResponseData<UserData>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<UserData> data, String tag) {
            showUser();
        }

        @Override
        public void onError(String message, int code, String tag) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onFailure(ResponseData<UserData> data, String tag) {
            userData = data.data;
        }
    };

    /**
     * The uploaded photo's address becomes the avatar once updateProfile has saved it.
     */
    private LoadCallback<ResponseData<UploadImgData>> uploadCallback = new LoadCallback<ResponseData<UploadImgData>>() {
        @Override
        public void onLoadStart() {
            loading.show();
        }

        @Override
        public void onSuccess(ResponseData<UploadImgData> data, String tag) {
            // Only the first returned url is used; a null or empty list leaves the avatar as it
            // was although the photo was uploaded.
            ArrayList<String> urls = data.data.upImageCallbackUrls;
            if (urls != null && !urls.isEmpty()) {
                saveProfile("img", urls.get(0));
            }
        }

        @Override
        public void onError(String message, int code, String tag) {
            AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadEnd() {
            loading.dismiss();
        }

        @Override
        public void onFailure(ResponseData<UploadImgData> data, String tag) {
        }
    };

    /**
     * Saves one field ("img" or "username"); once saved it is shown and kept in UserPrefs.
     */
    private void saveProfile(final String field, final String value) {
        // The request runs on the io scheduler with callbacks on the main thread; field and value
        // are final so the callback writes back exactly what was sent.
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
                        loading.dismiss();
                        // Any field other than "img" is treated as the nickname, so callers pass
                        // only these two.
                        if (field.equals("img")) {
                            userData.img = value;
                            // UserPrefs is written as well as userData, so the stored header url
                            // and name match what the server saved.
                            App.userPrefs.setHeaderUrl(value);
                        } else {
                            userData.username = value;
                            App.userPrefs.setUsername(value);
                        }
                        // Redrawing after the update shows the new avatar or name; the toast shows
                        // the server's message.
                        changed = true;
                        showUser();
                        AppUtils.showToast(getApplicationContext(), repoData.msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void showError(String message, int code) {
                        loading.dismiss();
                        AppUtils.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        loading.dismiss();
                        userInfoModel.handleError(message, code);
                    }
                }));
    }

    /**
     * Clears the login as an expired session does (BaseModel.handleError), then tells the main
     * screen (a null state: the push id is unset and the home page reloads) and the caller.
     */
    private void logout() {
        // Every stored login value is cleared and the login flag set false, including the selected
        // car title.
        App.userPrefs.setToken(null);
        App.userPrefs.setUid(null);
        App.userPrefs.setLoginPhone(null);
        App.userPrefs.setUsername(null);
        App.userPrefs.setLogin(false);
        App.userPrefs.setHeaderUrl(null);
        App.userPrefs.setCarInfoSelectedTitle(null);
        // With no live main screen, instance is null and only the stored values change.
        if (MainActivity.instance != null) {
            MainActivity.instance.stateSubject.onNext(null);
        }
        // The result carries userData as it stood. changed is reset after setResult and before
        // finish, because finish would otherwise overwrite this result with RESULT_OK and no data.
        Intent data = new Intent();
        data.putExtra(EXTRA_DATA, userData);
        setResult(RESULT_OK, data);
        changed = false;
        finish();
    }

    @Override
    public void finish() {
        // RESULT_OK with no intent; setting it here covers the back arrow and every other path
        // that ends the screen.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.right_tv:
                // The name is trimmed first: an empty name is refused with 请填写昵称, and a name equal
                // to the current one sends nothing, e.g. " Tom " against "Tom".
                String name = nameEt.getText().toString().trim();
                if (userData == null || TextUtils.isEmpty(name)) {
                    AppUtils.showToast(getApplicationContext(), "请填写昵称", Toast.LENGTH_SHORT);
                } else if (!name.equals(userData.username)) {
                    saveProfile("username", name);
                }
                break;
            case R.id.head_rl:
                if (userData == null) {
                    break;
                }
                // The popup is built on the first tap, given the activity's resultDispatcher, then
                // reused for later taps.
                if (avatarPopup == null) {
                    avatarPopup = new AvatarPopupWindow<>(this, resultDispatcher, new AvatarPopupWindow.AvatarCallback() {
                        @Override
                        public void onImagePicked(String path) {
                            // An empty or null path starts no upload; a real path is uploaded as a
                            // one-item list, and uploadCallback then saves the returned url.
                            if (!TextUtils.isEmpty(path)) {
                                ArrayList<String> files = new ArrayList<>();
                                files.add(path);
                                uploadModel.uploadImages(files, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // Picked photos are cropped to the AVATAR_SIZE square before upload.
                    avatarPopup.avatarSize = AVATAR_SIZE;
                }
                avatarPopup.show(view);
                break;
            case R.id.barcode_rl:
                if (userData != null) {
                    Intent intent = new Intent(this, MyBarcodeActivity.class);
                    intent.putExtra(MyBarcodeActivity.KEY_USER_DATA, userData);
                    AppUtils.startActivityNoStack(this, intent, true);
                }
                break;
            case R.id.logout_btn:
                // Logging out happens only once the dialog is confirmed; cancelling leaves
                // everything as it is.
                new ExitConfirmDialog(this, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                    @Override
                    public void onConfirm(Object data) {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "确定退出登录？").show();
                break;
            default:
                break;
        }
    }
}
