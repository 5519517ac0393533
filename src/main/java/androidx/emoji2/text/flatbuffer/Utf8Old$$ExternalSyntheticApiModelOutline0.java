/*
 * Static helpers that create Android platform objects for ad selection and accessibility, cast a
 * value to a back-invocation callback, and set the content MIME types an editor accepts. Each
 * method is independent and keeps no state, so calls may come in any order.
 */
package androidx.emoji2.text.flatbuffer;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.AdSelectionFromOutcomesConfig;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.window.OnBackInvokedCallback;

import java.util.Map;

public final class Utf8Old$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each builder method returns a new builder, so callers never share one.
     */
    public static AdSelectionConfig.Builder m() {
        return new AdSelectionConfig.Builder();
    }

    public static AdSelectionFromOutcomesConfig.Builder m_2() {
        return new AdSelectionFromOutcomesConfig.Builder();
    }

    public static AccessibilityNodeInfo.CollectionItemInfo.Builder m_3() {
        return new AccessibilityNodeInfo.CollectionItemInfo.Builder();
    }

    /**
     * Pairs two positions into one selection; the order of start and end is passed through
     * unchanged.
     */
    public static AccessibilityNodeInfo.Selection m(AccessibilityNodeInfo.SelectionPosition start, AccessibilityNodeInfo.SelectionPosition end) {
        return new AccessibilityNodeInfo.Selection(start, end);
    }

    public static AccessibilityNodeInfo.SelectionPosition m(View view, int offset) {
        return new AccessibilityNodeInfo.SelectionPosition(view, offset);
    }

    public static AccessibilityNodeInfo.SelectionPosition m(View view, int virtualDescendantId, int offset) {
        return new AccessibilityNodeInfo.SelectionPosition(view, virtualDescendantId, offset);
    }

    public static AccessibilityNodeInfo.SelectionPosition m(AccessibilityNodeInfo nodeInfo, int offset) {
        return new AccessibilityNodeInfo.SelectionPosition(nodeInfo, offset);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * A null argument casts to null; a non-null object of another type throws ClassCastException.
     */
    public static OnBackInvokedCallback m(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static void m_4() {
    }

    /**
     * Stores the array reference itself, so later changes to the array's elements show through the
     * editor info.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void m$1() {
    }
}
