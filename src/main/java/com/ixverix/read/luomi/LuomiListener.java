/*
 * Callbacks a host receives from the banner for show, click, finish and error events.
 */
package com.ixverix.read.luomi;

public interface LuomiListener {
    void onLuoShow();
    void onLuoClick();
    void onLuoFinfish();
    void onLuoError(String errCode);
}
