/*
 * A FrameLayout that hides itself and its descendants from accessibility services until the shared
 * AccessibilityMonitor reports true, then lets the platform decide again. Every constructor runs
 * init, which fetches a system service and the monitor. Attaching to a window subscribes the view
 * as an observer and detaching unsubscribes it, so updates arrive only while the view is attached.
 * Each update is posted to the UI thread before it changes the view's accessibility importance.
 */
package com.zallador.talsec_security.security.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import app.accessibility.AccessibilityMonitor;

import app.text.StringDecoder;

public class TalsecView extends FrameLayout implements Observer {
    public AccessibilityMonitor accessibilityMonitor;

    public TalsecView(Context context) {
        super(context);
        init();
    }

    public TalsecView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TalsecView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public TalsecView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(StringDecoder.decrypt("8B06E9C9338D8D1CD8C6D993BF"));
        // Starts hidden: NO_HIDE_DESCENDANTS excludes this view and every child from accessibility
        // until an update says otherwise.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        this.accessibilityMonitor = AccessibilityMonitor.getInstance(accessibilityManager, getContext());
    }

    public static void markImportantForAccessibility(TalsecView talsecView, View view) {
        talsecView.setImportantRecursively(view);
    }

    /**
     * Marks the view as unimportant for accessibility, then recurses depth-first into ViewGroup
     * children; a leaf view ends the recursion.
     */
    public final void setImportantRecursively(View view) {
        view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setImportantRecursively(group.getChildAt(i));
            }
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onAttachedToWindow() {
        // Subscribing here and unsubscribing in onDetachedFromWindow keeps the monitor from
        // holding a view that is no longer attached.
        this.accessibilityMonitor.addObserver(this);
        super.onAttachedToWindow();
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onDetachedFromWindow() {
        this.accessibilityMonitor.deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override // java.util.Observer
    public void update(Observable observable, final Object obj) {
        // Posting defers the change to the view's UI thread, whatever thread sends the
        // notification; values other than a Boolean are ignored.
        post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (obj instanceof Boolean) {
                    if ((Boolean) obj) {
                        TalsecView.this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    } else {
                        TalsecView.this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }
        });
    }
}
