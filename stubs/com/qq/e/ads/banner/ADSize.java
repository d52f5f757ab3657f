// Stand-in for the Tencent GDT ad SDK (com.qq.e): banner sizes.
package com.qq.e.ads.banner;

public enum ADSize { BANNER }
