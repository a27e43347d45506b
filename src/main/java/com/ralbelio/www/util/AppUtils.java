/*
 * Static helpers for launching activities with fixed transitions, running the runtime-permission
 * flow, showing a single custom toast, and reading the package version. requestPermissions is an
 * RxJava 1 chain. It filters the not-yet-granted permissions, optionally shows a confirmation
 * dialog, and asks through an ActivityResultRequester. It then turns the grant results into one of
 * the RESULT_* codes. It uses -4 and -5 as internal result codes for "nothing to ask" and "user
 * cancelled", and hops between the io and main threads so that dialogs are created on the main
 * thread. The launch helpers cast the Context to Activity, so they need an Activity context.
 */
package com.ralbelio.www.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.ExitConfirmDialog;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 工具类
 */
public class AppUtils {

    //handle permissions
    public final static Integer RESULT_GRANTED = 0;
    /**
     * Outcome codes emitted by requestPermissions; RESULT_GRANTED is also emitted when the user
     * agrees to open the settings screen, not only when permissions are actually granted.
     */
    public final static Integer RESULT_SKIPPED = 1;
    public final static Integer RESULT_CANCELLED = -2;

    /**
     * The toast currently on screen, kept so that showToast can cancel it before showing the next
     * one.
     */
    private static Toast toast;

    /**
     * startActivity to the target Activity
     *
     * @param animate  transition
     * @param intent   the Intent of the target Activity
     */
    public static void startActivityNoStack(Context context, Intent intent, boolean animate) {
        // setFlags replaces any flags already on the caller's intent with REORDER_TO_FRONT alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        if (animate) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        } else {
            ((Activity) context).overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
        }
    }

    /**
     * startActivity to the target Activity
     *
     * @param animate transition
     * @param target  the target Activity
     */
    public static void openActivity(Context context, Class<?> target, boolean animate) {
        // Delegates with no extras.
        openActivityWithBundle(context, target, null, animate);
    }

    /**
     * Builds a fresh explicit intent for target, copies the bundle's extras when present, and
     * applies the same flag and transition rules as startActivityNoStack.
     */
    public static void openActivityWithBundle(Context context, Class<?> target, Bundle bundle, boolean animate) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        if (animate) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        } else {
            ((Activity) context).overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
        }
    }

    public static void openActivityWithTransition(Context context, Class<?> target, Bundle bundle, boolean animate, View view, String transitionName) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Shared-element transitions need API 21. Older devices fall back to
        // openActivityWithBundle, which builds its own intent again from target and bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context, view, transitionName).toBundle());
        } else {
            openActivityWithBundle(context, target, bundle, animate);
        }
    }

    /**
     * Emits exactly one RESULT_* code. RESULT_SKIPPED covers several cases: below API 23, nothing
     * left to ask, or no labelled permission denied. RESULT_CANCELLED means the user declined a
     * dialog. RESULT_GRANTED means the user chose to open the app settings. requestCode must
     * differ from -4 and -5, because those values mark the internal cases below. The context must
     * be an Activity.
     */
    public static Observable<Integer> requestPermissions(Context context, ActivityResultRequester requester, String[] permissions, int requestCode) {
        return  Observable.just(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    .flatMap(new Func1<Boolean, Observable<String>>() {
                        @Override
                        public Observable<String> call(Boolean permissionsMode) {
                            // Below API 23 an empty stream is used, so the collected list stays
                            // empty and the flow ends as RESULT_SKIPPED.
                            return permissionsMode ? Observable.from(Arrays.copyOf(permissions, permissions.length)) : Observable.from(new String[0]);
                        }
                    })
                    .collect((Func0<ArrayList<String>>) ArrayList::new, (list, permission) -> {
                        // Keeps only non-null permissions that are not yet granted; for example,
                        // with CAMERA granted and RECORD_AUDIO denied, the list becomes
                        // [RECORD_AUDIO].
                        if (permission != null && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            list.add(permission);
                        }
                    })
                    // check whether any of the denied permissions should show a rationale first
                    .map(new Func1<ArrayList<String>, Object[]>() {
                        @Override
                        public Object[] call(ArrayList<String> denied) {
                            // Returns null when nothing is denied, so the next step passes null
                            // along; otherwise it returns a pair of the rationale flag and the
                            // denied list.
                            if (denied != null && !denied.isEmpty()) {
                                boolean hasPreviouslyDeniedPermissions = false;
                                for (String permission : denied) {
                                    // A true rationale flag for any one denied permission is
                                    // enough to show the explanation dialog before asking.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                                        hasPreviouslyDeniedPermissions = true;
                                        break;
                                    }
                                }
                                return new Object[]{hasPreviouslyDeniedPermissions, denied};
                            }
                            return null;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Object[], Observable<ArrayList<String>>>() {
                        @Override
                        public Observable<ArrayList<String>> call(Object[] objects) {
                            Observable<ArrayList<String>> output;
                            // This step runs on the main thread because of the observeOn just
                            // above, which the dialog needs.
                            if (objects != null) {
                                final boolean hasPreviouslyDeniedPermissions = (boolean) objects[0];
                                final ArrayList<String> denied = (ArrayList<String>) objects[1];
                                if (hasPreviouslyDeniedPermissions) {
                                    // On confirm, the denied list is passed on. On cancel, a
                                    // one-element list holding the marker "cancel" is passed
                                    // instead, which the request step turns into code -5.
                                    output = Observable.create(emitter -> {
                                        new ExitConfirmDialog(context, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                                            @Override
                                            public void onConfirm(Object message) {
                                                emitter.onNext(denied);
                                                emitter.onCompleted();
                                            }

                                            @Override
                                            public void onCancel() {
                                                ArrayList<String> cancel = new ArrayList<String>();
                                                cancel.add("cancel");
                                                emitter.onNext(cancel);
                                                emitter.onCompleted();
                                            }
                                        }, "应用需要一些权限才能运行。是否立即申请权限？").show();
                                    });
                                } else {
                                    output = Observable.just(denied);
                                }
                            } else {
                                // No denied permissions: null flows on and becomes code -4
                                // (skipped) two steps later.
                                output = Observable.just(null);
                            }
                            return output;
                        }
                    })
                    .observeOn(rx.schedulers.Schedulers.io())
                    .map(new Func1<ArrayList<String>, String[]>() {
                        @Override
                        public String[] call(ArrayList<String> strings) {
                            String[] array = null;
                            // A null or empty list becomes a null array, which the next step
                            // treats as nothing to request.
                            if (strings != null && !strings.isEmpty()) {
                                array = new String[strings.size()];
                                for (int i = 0; i < array.length; i++) {
                                    array[i] = strings.get(i);
                                }
                            }

                            return array;
                        }
                    })
                    .flatMap(new Func1<String[], Observable<Instrumentation.ActivityResult>>() {
                        @Override
                        public Observable<Instrumentation.ActivityResult> call(String[] strings) {
                            // Picks one of three paths: no array leads to code -4, the "cancel"
                            // marker leads to code -5, and anything else is asked through the
                            // requester, whose result carries requestCode as its code.
                            if (strings != null && strings.length != 0) {
                                if (!strings[0].equals("cancel")) {
                                    return requester.requestPermissions((Activity) context, strings, requestCode);
                                } else {
                                    return Observable.just(new Instrumentation.ActivityResult(-5, null));
                                }
                            } else {
                                return Observable.just(new Instrumentation.ActivityResult(-4, null));
                            }
                        }
                    })
                    .observeOn(rx.schedulers.Schedulers.io())
                    .flatMap(new Func1<Instrumentation.ActivityResult, Observable<Instrumentation.ActivityResult>>() {
                        @Override
                        public Observable<Instrumentation.ActivityResult> call(Instrumentation.ActivityResult result) {
                            // Only the requester's results have requestCode as their code; the -4
                            // and -5 results carry no data intent, so this check also guards the
                            // dereference below.
                            if (result.getResultCode() == requestCode) {
                                Bundle bundle = result.getResultData().getExtras();
                                String[] permissions = bundle.getStringArray(ActivityResultRequester.permissionsKey);
                                int[] grantResults = bundle.getIntArray(ActivityResultRequester.grantResultsKey);

                                StringBuilder sb = new StringBuilder();
                                // Builds a comma-terminated list of labels for denied entries,
                                // skipping permissions that have no label; two denied labelled
                                // permissions give "A,B,".
                                for (int i = 0; i < grantResults.length; i++) {
                                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                        String name = AppUtils.getPermissionLabel(permissions[i]);
                                        if (!TextUtils.isEmpty(name)) {
                                            sb.append(name).append(",");
                                        }
                                    }
                                }

                                // StringBuilder is Serializable, so it can travel in the bundle
                                // under "name".
                                bundle.putSerializable("name", sb);
                                // getExtras hands back a copy, so the modified bundle has to be
                                // written back for the next step to see "name".
                                result.getResultData().putExtras(bundle);
                            }

                            return Observable.just(result);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Instrumentation.ActivityResult, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> call(Instrumentation.ActivityResult result) {
                            Observable<Integer> output;
                            int resultCode = result.getResultCode();
                            if (resultCode == -4) {
                                output = Observable.just(RESULT_SKIPPED);
                            } else if (resultCode == -5) {
                                output = Observable.just(RESULT_CANCELLED);
                            } else {
                                // Reached only with the requester's result, so "name" was set by
                                // the previous step.
                                Bundle bundle = result.getResultData().getExtras();
                                final StringBuilder sb = (StringBuilder) bundle.getSerializable("name");
                                // An empty builder means every labelled permission was granted;
                                // this case, including a fully granted request, ends as
                                // RESULT_SKIPPED.
                                if (sb.length() > 0) {
                                    output = Observable.create(emitter -> {

                                        // Drops the trailing comma and wraps the list in brackets;
                                        // "A,B," becomes "【A,B】".
                                        sb.deleteCharAt(sb.length() - 1).insert(0, "【").append("】");

                                        new ExitConfirmDialog(context, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                                            @Override
                                            public void onConfirm(Object message) {
                                                Intent intent = new Intent();
                                                // NEW_TASK lets this start succeed from a
                                                // non-Activity context too; the intent opens this
                                                // package's app-details settings screen.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                                intent.setData(uri);
                                                context.startActivity(intent);
                                                // The code is emitted as soon as the settings screen
                                                // is launched, before the user changes anything
                                                // there.
                                                emitter.onNext(RESULT_GRANTED);
                                                emitter.onCompleted();
                                            }

                                            @Override
                                            public void onCancel() {
                                                emitter.onNext(RESULT_CANCELLED);
                                                emitter.onCompleted();
                                            }
                                        },
                                                "哎呀，我没有" + sb + "权限。请到【应用信息】—>【权限管理】手动给我权限,然后重新操作吧")
                                                .show();
                                    });
                                } else {
                                    output = Observable.just(RESULT_SKIPPED);
                                }
                            }
                            return output;
                        }
                    })
                    .observeOn(rx.schedulers.Schedulers.io());

    }

    /**
     * get Permissions label
     */
    public static String getPermissionLabel(String constant) {
        // Maps a permission name to its display label; both storage permissions share one label.
        // Unknown permissions map to "", which requestPermissions leaves out of its denied list. A
        // null argument throws, because the switch is on a String.
        String name;
        switch (constant) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                name = "GPS定位";
                break;

            case Manifest.permission.RECORD_AUDIO:
                name = "录音";
                break;

            case Manifest.permission.READ_PHONE_STATE:
                name = "读取手机状态";
                break;

            case Manifest.permission.CALL_PHONE:
                name = "拨打电话";
                break;

            case Manifest.permission.CAMERA:
                name = "调用相机";
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                name = "读/写存储卡";
                break;

            case Manifest.permission.READ_CONTACTS:
                name = "读取联系人";
                break;
            case Manifest.permission.READ_SMS:
                name = "读取短信";
                break;
            case Manifest.permission.WRITE_CALENDAR:
                name = "写日历";
                break;
            case Manifest.permission.BODY_SENSORS:
                name = "传感器";
                break;

            default:
                name = "";
        }

        return name;
    }

    /**
     * The custom_toast layout must contain a TextView with id text; its text is set from the
     * argument.
     */
    public static void showToast(Context context, String text, int duration) {
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

        // Cancels the previous toast so that quick repeated calls replace it instead of queueing
        // it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = new Toast(context);
        //设置toast显示的位置
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        //设置显示时间
        toast.setDuration(duration);
        //把我们的布局赋值给toast
        toast.setView(layout);
        //获取TextView为Toast设置文字内容
        TextView title = (TextView) layout.findViewById(R.id.text);
        title.setText(text);
        //把吐丝显示出来
        toast.show();
    }

    /**
     * 获取版本号
     */
    public static double getVersionCode(Context context) {
        // Defaults to 1 if the package lookup fails; the int version code is widened to double.
        double versionCode = 1;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @param context
     * @return 0:versionCode, 1:versionName
     */
    public static String[] getVersionInfo(Context context) {
        // Each field keeps its default if the lookup throws, so the array always has two entries.
        String versionName = "1.0.0";
        int versionCode = 1;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{String.valueOf(versionCode), versionName};
    }
}
