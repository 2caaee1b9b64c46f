package com.tellerel.sdk2;

/**
 * Base type of the SDK's dialogs.
 */
public class BaseDialog {
}
