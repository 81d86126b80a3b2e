package com.sdk.inner.ui.login;

/**
 * Declared by the account page only; real names are verified in ZwIDVerifyForceDialog.
 */
public class VerificationDialog {
}
