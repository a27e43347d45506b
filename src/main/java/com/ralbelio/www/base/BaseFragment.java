/*
 * Lazy-loading base for pager fragments. The root view is inflated once and reused. onFirstShow
 * runs once, only when the hosting activity exists and the fragment is the visible page, whichever
 * of onActivityCreated and setUserVisibleHint comes last. Later visible hints call onVisible
 * instead, and can first wake a parent fragment returned by getParentCallback. A pending
 * needsRefresh flag triggers one onDataRefresh. Subscriptions in the two groups are cancelled on
 * pause or destroy.
 */
package com.ralbelio.www.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ralbelio.www.util.ActivityResultRequester;
import com.umeng.socialize.UMShareAPI;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    // 内容View
    protected View rootView;
    // 是否需要初始化操作
    protected boolean needsInit;
    // 显示时是否需要刷新数据
    public boolean needsRefresh;
    // Fragment是否真正可见
    private boolean visibleToUser;
    // Fragment关联的Activity是否被创建
    private boolean activityCreated;
    // onDestroy里面取消的异步任务
    public CompositeSubscription destroySubscriptions = new CompositeSubscription();
    // onPause里面取消的异步任务
    public CompositeSubscription pauseSubscriptions = new CompositeSubscription();

    protected Boolean lock = false;

    protected Context context;

    // 父级Fragment的可见性回调
    protected ParentVisibilityCallback parentCallback;

    protected ActivityResultRequester resultDispatcher = new ActivityResultRequester();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Before onActivityCreated the hint is only stored; onActivityCreated then runs the first
        // show if the page was already marked visible.
        if (isVisibleToUser && activityCreated) {
            if (needsInit) {
                needsInit = false;
                onFirstShow();
                System.out.println("this=" + this + "setUserVisibleHint,initialization");
            } else {
                synchronized (lock) {
                    // A fragment that is itself a parent callback refreshes only itself. A child
                    // with a parent also calls the parent's onVisible, so the parent must be a
                    // BaseFragment or the cast throws.
                    if (this instanceof ParentVisibilityCallback) {
                    } else if (parentCallback != null) {
                        ((BaseFragment) parentCallback).onVisible();// 触发parentFragement重新加载数据
                    }
                    onVisible();
                }
                System.out.println("this=" + this + "setUserVisibleHint,NOT initialization");
            }
            // Consumed once per visible hint: onDataRefresh runs after onFirstShow or onVisible,
            // and the flag is cleared.
            if (needsRefresh) {
                onDataRefresh();
                needsRefresh = false;
            }
            System.out.println("this=" + this + "setUserVisibleHint,isFresh");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	resultDispatcher.onActivityResult(requestCode, resultCode, data);
        //分享回调
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	//派发动态权限请求结果
    	resultDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView while the instance lives. On a repeat call it is
        // detached from its old container, because a view that has a parent cannot be added to
        // another one.
        if (rootView == null) {
            context = getContext();
            // Inflated without a parent, so the layout root's own layout_ attributes are not
            // applied. needsInit then marks the fresh view as still awaiting onFirstShow.
            rootView =   LayoutInflater.from(context).inflate(getLayoutId(), null);
            ButterKnife.bind(this,rootView);
            initViews(rootView);
            needsInit = true;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // 设置父级可见性回调
        parentCallback = getParentCallback();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first onActivityCreated can run the first show, and here needsRefresh is
        // handled only together with that first show.
        if (!activityCreated) {
            if (visibleToUser && needsInit) {
                needsInit = false;
                onFirstShow();
                System.out.println("this=" + this + "onActivityCreated,isVisibleToUser&&initialization,isFresh");
                if (needsRefresh) {
                    onDataRefresh();
                    needsRefresh = false;
                }
            }
            activityCreated = true;
        }
    }

    /**
     * 数据刷新
     */
    public void onDataRefresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 将当前所有未完成的异步任务取消
        if (destroySubscriptions.hasSubscriptions())
            destroySubscriptions.unsubscribe();
        destroySubscriptions.clear();
        pauseSubscriptions.clear();
        resultDispatcher.reset();
    }

    @Override
    public void onPause() {
        // A child with a parent reports the pause through onVisibilityChanged(true) and leaves its
        // own pause tasks running. Otherwise every pending pause task is cancelled.
        if (!(this instanceof ParentVisibilityCallback) && parentCallback != null) {
            parentCallback.onVisibilityChanged(true);
        } else {
            // 将当前所有未完成的异步任务取消
            if (pauseSubscriptions.hasSubscriptions())
                pauseSubscriptions.unsubscribe();
            pauseSubscriptions.clear();
        }

        super.onPause();
    }

    protected abstract void initViews(View v);

    protected abstract int getLayoutId();

    protected abstract void onVisible();

    protected abstract void onFirstShow();

    /**
     * 获取父级可见性回调
     */
    protected ParentVisibilityCallback getParentCallback() {
        // No parent by default. An override must return a BaseFragment, because setUserVisibleHint
        // casts the result to call onVisible.
        return null;
    }
}
