package com.sdk.inner.ui.login;

/**
 * Declared by the account page only; the password is changed in ZWChangePsdDialog.
 */
public class ResetPassDialog {
}
