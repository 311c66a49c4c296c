package com.garrilor.cheerapplife.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import com.garrilor.cheerapplife.utils.view.TabView;

/**
 * Small helpers shared by the list and form screens.
 */
public class ListUtils {

    /**
     * False for null or empty text as well as for malformed addresses.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void addDividers(RecyclerView recyclerView, Context context) {
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Recounts the badges of every tab bar shown by the activity.
     */
    public static void refreshTabs(Activity activity) {
        refreshTabs(activity.getWindow().getDecorView());
    }

    private static void refreshTabs(View view) {
        if (view instanceof TabView) {
            ((TabView) view).refreshAll();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshTabs(group.getChildAt(i));
            }
        }
    }
}
