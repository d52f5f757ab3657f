package com.quavatra.base.util;

/**
 * Type of CommonData.action; no member is read anywhere yet.
 */
public class ActionModel {
}
