// Stand-in for the "SY" (com.android.jy) ad SDK: one native ad (none is ever delivered).
package com.android.jy;

public class NativeAdItem {
}
