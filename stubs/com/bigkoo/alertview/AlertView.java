/*
 * Stand-in for com.bigkoo.alertview.AlertView (the Bigkoo AlertView library, not served by any
 * registry reachable here): a titled message with up to three buttons, shown as a framework
 * AlertDialog. Only the members the app calls.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    public interface OnItemClickListener {
        void onItemClick(Object alertView, int position);
    }

    private static final int[] WHICH = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL };

    private final AlertDialog.Builder builder;

    /**
     * The cancel button answers position -1; the destructive buttons and then the others are
     * numbered from 0 in that order (at most three buttons in all).
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
            Context context, Style style, final OnItemClickListener listener) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        List<String> buttons = new ArrayList<String>();
        if (cancel != null) {
            buttons.add(cancel);
        }
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        final int first = cancel != null ? -1 : 0;
        for (int i = 0; i < buttons.size() && i < WHICH.length; i++) {
            final int position = first + i;
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemClick(AlertView.this, position);
                    }
                }
            };
            if (WHICH[i] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(buttons.get(i), click);
            } else if (WHICH[i] == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(buttons.get(i), click);
            } else {
                builder.setNeutralButton(buttons.get(i), click);
            }
        }
    }

    public void show() {
        builder.show();
    }
}
