/*
 * Finds a container in an activity's window that new views can be added to, by searching from the
 * decor view for a visible FrameLayout or RelativeLayout. Both public methods start from
 * getWindow().getDecorView() and return null if it isn't a ViewGroup or if no match exists. The
 * two private searches share one depth-first rule: a node that is itself the wanted type is
 * returned at once, ViewStubs and non-visible children are skipped, and non-empty ViewGroups are
 * searched recursively. The FrameLayout search scans children from last to first, while the
 * RelativeLayout search scans them from first to last.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Description:拿到对应activity的rootview
 */
public class ActivityRootViewGetter {

    public FrameLayout getCanAddFrameGroup(Activity activity) {
        FrameLayout result = null;
        // The decor view is the top of the window's hierarchy, so the search covers the whole
        // window.
        View topView = activity.getWindow().getDecorView();
        if (topView instanceof ViewGroup) {
            result = getViewGroup((ViewGroup) topView);
        }

        return result;
    }

    public RelativeLayout getCanAddRelativeGroup(Activity activity) {
        RelativeLayout result = null;
        View topView = activity.getWindow().getDecorView();
        if (topView instanceof ViewGroup) {
            result = getRelativeViewGroup((ViewGroup) topView);
        }

        return result;
    }

    private FrameLayout getViewGroup(ViewGroup view) {
        if (view == null) {
            return null;
        }
        // The node itself is tested before its children, so a decor view that is a FrameLayout is
        // returned without any scan.
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        FrameLayout resultView = null;
        int childCount = view.getChildCount();
        if (childCount <= 0) {
            return null;
        }
        // Scanning backwards prefers the child added last; with children [A, B] that are both
        // visible FrameLayouts, B is returned.
        for (int i = childCount - 1; i >= 0; i--) {
            View childsChildView = view.getChildAt(i);
            if (childsChildView instanceof ViewStub) {
                continue;
            }
            // Hidden or gone children are not searched at all, so a FrameLayout inside a hidden
            // branch is never returned.
            if (childsChildView.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (childsChildView instanceof FrameLayout) {
                resultView = (FrameLayout) childsChildView;
                break;
            } else if (childsChildView instanceof ViewGroup) {
                int childsChildViewCount = ((ViewGroup) childsChildView).getChildCount();
                // Empty groups are skipped because they can't contain a match; this group is not a
                // FrameLayout, so the recursion would return null anyway.
                if (childsChildViewCount > 0) {
                    resultView = getViewGroup((ViewGroup) childsChildView);
                    // A null result from one subtree moves the search on to the next earlier
                    // sibling instead of stopping.
                    if (resultView != null) {
                        break;
                    }
                }
            }
        }
        return resultView;
    }

    private RelativeLayout getRelativeViewGroup(ViewGroup view) {
        if (view == null) {
            return null;
        }
        if (view instanceof RelativeLayout) {
            return (RelativeLayout) view;
        }
        RelativeLayout resultView = null;
        int childCount = view.getChildCount();
        if (childCount <= 0) {
            return null;
        }
        // Forward order is the opposite preference to getViewGroup: with visible RelativeLayout
        // children [R1, R2], R1 is returned.
        for (int i = 0; i < childCount; i++) {
            View childsChildView = view.getChildAt(i);
            if (childsChildView instanceof ViewStub) {
                continue;
            }
            if (childsChildView.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (childsChildView instanceof RelativeLayout) {
                resultView = (RelativeLayout) childsChildView;
                break;
            } else if (childsChildView instanceof ViewGroup) {
                int childsChildViewCount = ((ViewGroup) childsChildView).getChildCount();
                if (childsChildViewCount > 0) {
                    resultView = getRelativeViewGroup((ViewGroup) childsChildView);
                    if (resultView != null) {
                        break;
                    }
                }
            }
        }
        // Null here means no visible RelativeLayout was found anywhere in this subtree.
        return resultView;
    }

}
