/*
 * Package-private interface exposing two boolean methods: callDismissAtOnce and onBeforeDismiss.
 */
package com.dortatro.common.view.popuwindow;

interface PopupController {
    boolean callDismissAtOnce();
    boolean onBeforeDismiss();
}
