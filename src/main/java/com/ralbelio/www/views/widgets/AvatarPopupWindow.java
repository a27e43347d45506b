/*
 * Shows a full-screen bottom sheet with camera, album and cancel choices and turns the chosen one
 * into an image file path for an AvatarCallback. Each choice first starts the animated dismiss. It
 * then asks for permissions through AppUtils and runs the pick or capture activity through
 * ActivityResultRequester, and a crop activity when avatarSize is above zero. The imageUri and
 * avatarFile fields carry state from one step of a chain to the next. Every subscription is added
 * to the host's destroySubscriptions, so the context must be a BaseActivity or the casts throw
 * ClassCastException.
 */
package com.ralbelio.www.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.R;
import com.ralbelio.www.util.ActivityResultRequester;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.util.CacheDirs;
import com.ralbelio.www.base.BaseActivity;

import ralbelio.com.filemanager.PhotoUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 头像选择弹窗
 */

public class AvatarPopupWindow<T extends BaseActivity> extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

  private static final int REQUEST_CODE_PICK = 300;
  private static final int REQUEST_CODE_CROP = 200;
  /**
   * True from the start of the exit animation until it ends; it blocks repeated dismisses and
   * clicks, and through onTouch it blocks every touch on the window.
   */
  private boolean dismissing = false;
  private final ActivityResultRequester requester;
  private Context context;
  private LinearLayout shareLayout;
  /**
   * Edge size passed to the crop intent; zero or below skips cropping and hands back the picked or
   * captured image path as it is.
   */
  public int avatarSize;
  private TextView photographText, photoAlbumText, cancelText; //拍照按钮、相册按钮、取消按钮
  private LinearLayout shareBaseLayout;
  private View contentView;
  private AvatarCallback listener;
  /**
   * Crop output target in image/avatar/ under the cache dir, named as the current millisecond time
   * followed by avatar.png, for example 12345avatar.png; its path is read again when the crop
   * result arrives.
   */
  private File avatarFile;
  /**
   * Holds an image still waiting to be cropped, between the result mapping and the completion
   * callback of a chain; null means there is nothing to crop.
   */
  private Uri imageUri;

  public AvatarPopupWindow(Context context, ActivityResultRequester requester,
      AvatarCallback listener) {
    this.context = context;
    this.requester = requester;
    contentView = LayoutInflater.from(context).inflate(R.layout.my_home_details_popwindow, null);
    shareBaseLayout = (LinearLayout) contentView.findViewById(R.id.share_ll_base);
    shareLayout = (LinearLayout) contentView.findViewById(R.id.share_ll);
    photographText = (TextView) contentView.findViewById(R.id.photograph_text);
    photoAlbumText = (TextView) contentView.findViewById(R.id.photo_album_text);
    cancelText = (TextView) contentView.findViewById(R.id.cancel_text);

    photoAlbumText.setOnClickListener(this);
    photographText.setOnClickListener(this);
    cancelText.setOnClickListener(this);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    //设置弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    // Gives the window a background so PopupWindow handles the back key and outside touches
    // itself; those closes call the overridden dismiss and animate too.
    this.setBackgroundDrawable(new BitmapDrawable());

    this.setFocusable(true);
    this.setOutsideTouchable(true);
    this.setContentView(contentView);

    // While dismissing is true, onTouch returns true and the interceptor consumes every touch, so
    // the animating window ignores taps.
    setTouchInterceptor(this);

    if (listener != null) {
      this.listener = listener;
    }

    // 有状态栏高度时让弹窗铺满整个屏幕
    if (App.statusBarHeight > 0) {
      try {
        Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
        field.setAccessible(true);
        field.set(this, true);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * The fade on the base layer and the slide-up on the sheet start before the window is shown, so
   * both play as it appears.
   */
  public void show(View parent) {
    shareBaseLayout.startAnimation(
        AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
    shareLayout.startAnimation(
        AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
    this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    this.update();
  }

  @Override
  public void dismiss() {
    // A second call while the exit animation runs is ignored, so the animation and the real
    // dismiss happen once.
    if (!dismissing) {
      dismissing = true;

      shareLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
      Animation animation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          dismissing = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          dismissing = false;
          // The real PopupWindow dismiss is posted to this thread's looper, so it runs after this
          // animation callback has returned rather than inside it.
          new Handler().post(() -> AvatarPopupWindow.super.dismiss());
        }
      });
      contentView.startAnimation(animation);
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return dismissing;
  }

  /**
   * 重写点击事件
   */
  @Override
  public void onClick(View v) {

    if (!dismissing) {
      // The window starts closing before the chosen action runs; the permission and activity
      // chains below go on by themselves after it closes.
      dismiss();

      switch (v.getId()) {
        case R.id.cancel_text:      /** 取消 */
          if (listener != null) {
            listener.onCancel();
          }
          break;

        // Album: the permission result maps to the pick intent only when it equals
        // AppUtils.RESULT_SKIPPED, and to null otherwise; the pick runs with REQUEST_CODE_PICK.
        case R.id.photo_album_text:      /** 相册 */
          ((BaseActivity) context).destroySubscriptions.add(AppUtils.requestPermissions(context,
              requester, new String[]{
                  "android.permission.READ_EXTERNAL_STORAGE",
                  "android.permission.WRITE_EXTERNAL_STORAGE"}, 100)
              .map(grantResult -> grantResult == AppUtils.RESULT_SKIPPED ?
                  PhotoUtils.pickImageIntent() : null)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(intent -> {
                ((BaseActivity) context).destroySubscriptions.add(requester
                    .startActivityForResult((BaseActivity) context, intent, REQUEST_CODE_PICK, null)
                    .map(result -> {
                      // Runs on the io scheduler. With RESULT_OK the picked Uri is kept; if
                      // avatarSize is zero or below it is resolved to a path at once and imageUri
                      // is cleared, so the completion step starts no crop. Any other result clears
                      // imageUri and emits null.
                      if (result.getResultCode() == Activity.RESULT_OK) {
                        imageUri = result.getResultData().getData();
                        if (avatarSize <= 0) {
                          // 不需要裁剪，直接返回图片路径
                          String path = PhotoUtils.getImagePath(context, imageUri);
                          imageUri = null;
                          return path;
                        }
                      } else {
                        imageUri = null;
                      }

                      return imageUri;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                      // Only a resolved path reaches the callback here; a Uri or null emitted for
                      // the crop case is ignored.
                      if (o instanceof String && listener != null) {
                        listener.onImagePicked((String) o);
                      }
                    }, Throwable::printStackTrace, () -> {
                      // The mapping has finished by now, so imageUri is non-null only when a crop
                      // is still needed.
                      if (imageUri != null) {
                        File fileCache = CacheDirs.getCacheFile(context, "image/avatar/");
                        avatarFile = new File(
                            fileCache.getPath() + "/" + System.currentTimeMillis() + "avatar.png");
                        // The crop writes into avatarFile; on RESULT_OK its path goes to the
                        // callback, and on any other result the callback gets null.
                        Intent cropIntent = PhotoUtils.cropImageIntent(context, imageUri, avatarFile,
                            avatarSize);
                        ((BaseActivity) context).destroySubscriptions.add(requester
                            .startActivityForResult((BaseActivity) context, cropIntent, REQUEST_CODE_CROP,
                                null)
                            .map(result -> result.getResultCode() == Activity.RESULT_OK ?
                                avatarFile.getPath() : null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> {
                              if (listener != null) {
                                listener.onImagePicked(o);
                              }
                            }, Throwable::printStackTrace));
                      }
                    }));
              }, Throwable::printStackTrace));
          break;

        // Camera: needs the camera permission plus storage. On RESULT_SKIPPED the map builds a
        // capture intent writing to the fixed image/camer/tempcamer.jpg and pairs it with that
        // file, with the intent at index 0 and the file at index 1.
        case R.id.photograph_text:      /** 拍照 */
          ((BaseActivity) context).destroySubscriptions.add(AppUtils.requestPermissions(context,
              requester, new String[]{
                  "android.permission.CAMERA",
                  "android.permission.READ_EXTERNAL_STORAGE",
                  "android.permission.WRITE_EXTERNAL_STORAGE"}, 100)
              .map(grantResult -> {
                if (grantResult == AppUtils.RESULT_SKIPPED) {
                  File fileCache = CacheDirs.getCacheFile(context, "image/camer/");
                  File file = new File(fileCache.getPath() + "/tempcamer.jpg");
                  return new Object[]{PhotoUtils.takePhotoIntent(context, file), file};
                }
                return null;
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(data -> {
                // Null means the permission result was not RESULT_SKIPPED, so no capture starts;
                // the capture itself is launched with REQUEST_CODE_CROP.
                if (data != null) {
                  ((BaseActivity) context).destroySubscriptions.add(requester.startActivityForResult((BaseActivity) context,
                      (Intent) data[0], REQUEST_CODE_CROP, null)
                      .map(result -> {
                        // On RESULT_OK the fixed temp capture is renamed to a time-stamped name
                        // such as 12345tempcamer.jpg, so the next capture can reuse the fixed
                        // name, and the new file's Uri is emitted.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                          File fileCache = CacheDirs.getCacheFile(context, "image/camer/");
                          File file = new File(
                              fileCache.getPath() + "/" + System.currentTimeMillis()
                                  + "tempcamer.jpg");
                          ((File) data[1]).renameTo(file);
                          return Uri.fromFile(file);
                        } else {
                          return null;
                        }
                      })
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(uri -> {
                        if (uri == null) {
                          imageUri = null;
                        } else {
                          imageUri = uri;
                        }
                      }, Throwable::printStackTrace, () -> {
                        if (imageUri != null) {
                          // Without a crop size, the captured file path goes straight to the
                          // callback; otherwise it is cropped into a new avatarFile as in the
                          // album flow.
                          if (avatarSize <= 0) {
                            if(listener != null) {
                              listener.onImagePicked(imageUri.getPath());
                            }
                          } else {
                          File fileCache = CacheDirs.getCacheFile(context, "image/avatar/");
                          avatarFile = new File(
                              fileCache.getPath() + "/" + System.currentTimeMillis() + "avatar.png");
                          Intent intent = PhotoUtils.cropImageIntent(context, imageUri, avatarFile,
                              avatarSize);
                          ((BaseActivity) context).destroySubscriptions.add(requester
                              .startActivityForResult((BaseActivity) context, intent, REQUEST_CODE_CROP,
                                  null)
                              .map(result -> result.getResultCode() == Activity.RESULT_OK ?
                                  avatarFile.getPath() : null)
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(o -> {
                                if (listener != null) {
                                  listener.onImagePicked(o);
                                }
                              }, Throwable::printStackTrace));
                          }
                        }
                      }));
                }
              }, Throwable::printStackTrace));
          break;
      }
    }
  }


  /**
   * 头像操作结果回调
   */
  public interface AvatarCallback {

    /**
     * Receives a local file path; after a crop that did not end with RESULT_OK it receives null.
     */
    public void onImagePicked(String path);

    /**
     * In this class it is called only from the cancel button, not when the window closes another
     * way.
     */
    public void onCancel();
  }
}
