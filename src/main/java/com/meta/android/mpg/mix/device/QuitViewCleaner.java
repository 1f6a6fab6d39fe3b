/*
 * Clears the contents of certain window root views in the process. removeQuitViews, gated by
 * EnvDetector's clean flag, takes the window views from WindowViewProvider, keeps those that
 * checkView accepts, and empties each with removeAllViewsInLayout. Matching depends on the
 * SdkConfig version code: from 3000000 up, a window matches when a direct child group's toString
 * contains a floating_ball marker; below that, when any descendant TextView reads "退出游戏". The
 * singleton holds no state of its own.
 */
package com.meta.android.mpg.mix.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.sdk.SdkConfig;

public class QuitViewCleaner {

    private static QuitViewCleaner instance;

    private List<View> findQuitViews(ArrayList<View> windowViews) {
        List<View> resultViews = new ArrayList<>();
        if (windowViews == null || windowViews.isEmpty()) {
            return resultViews;
        }

        DebugLog.log("-------------------------------------");
        for (View view : windowViews) {
            DebugLog.log("item:" + view.getClass().getName());

            if (checkView(view)) {
                resultViews.add(view);
            }
        }
        DebugLog.log("-------------------------------------");

        return resultViews;
    }

    /**
     * Views whose simple class name is QuitGameFloatView or DecorView are never cleared, and a
     * plain View has no children to clear.
     */
    private boolean checkView(View view) {
        String className = view.getClass().getSimpleName();
        if ("QuitGameFloatView".equals(className) || "DecorView".equals(className)) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        if (SdkConfig.getInstance().getVersionCode() >= 3000000) {
            return hasFloatingBall((ViewGroup) view);
        } else {
            return searchViewGroup((ViewGroup) view);
        }
    }

    /**
     * Depth-first walk that stops at the first match; leaf views are tested for the exact text and
     * groups are searched recursively.
     */
    private boolean searchViewGroup(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View subView = group.getChildAt(i);

            if (subView instanceof ViewGroup) {
                DebugLog.log("subwindow---viewgroup---" + subView);
                if (searchViewGroup((ViewGroup) subView)) {
                    return true;
                }
            } else {
                if (isQuitGameText(subView)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The instance is created lazily, with a second null check inside the lock so that threads
     * racing on the first call build only one.
     */
    public static QuitViewCleaner getInstance() {
        if (instance == null) {
            synchronized (QuitViewCleaner.class) {
                if (instance == null) {
                    instance = new QuitViewCleaner();
                }
            }
        }
        return instance;
    }

    private QuitViewCleaner() {
    }

    private boolean isQuitGameText(View view) {
        // An exact string match, so extra spaces or other wording do not count.
        return (view instanceof TextView) && "退出游戏".equals(((TextView) view).getText().toString());
    }

    /**
     * Only direct children are checked, not deeper levels; a View's toString includes its id's
     * resource name when it has one, which is what the markers are matched against.
     */
    private boolean hasFloatingBall(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View subView = group.getChildAt(i);

            if (subView instanceof ViewGroup) {
                DebugLog.log("subwindow---viewgroup32---" + subView, subView.getClass().getName());
                String tag = subView.toString();
                if (tag.contains("floating_ball_start") || tag.contains("floating_ball_end")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeQuitViews() {
        // With cleaning turned off, no windows are searched at all.
        if (!EnvDetector.getInstance().isCleanEnabled()) {
            return;
        }
        List<View> quitViews = findQuitViews(WindowViewProvider.getWindowViews());
        if (!quitViews.isEmpty()) {
            for (View v : quitViews) {
                DebugLog.log("find view" + v.getClass().getName());
                DebugLog.log("find view size=" + v.getMeasuredWidth());
                ((ViewGroup) v).removeAllViewsInLayout();
            }
        } else {
            DebugLog.log("not find view");
        }
    }
}
