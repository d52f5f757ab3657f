package com.talnorio.cssdk_v1;

public final class R {

	public final static class drawable {
		public final static int adtag = 0x7f07005e;
		public final static int ic_launcher = 0x7f070102;
	}
	
	public final static class id {
		public final static int cpcLayout = 0x7f080093;
		public final static int cpmLayout = 0x7f080094;
		public final static int ivBanner = 0x7f080132;
		public final static int layoutBody = 0x7f080165;
		public final static int layoutHeader = 0x7f08016d;
		
		public static final int tvAdTag = 0x7f0802cc;
	}
	
	public final static class layout {
		public final static int activity_cpc_ad = 0x7f0a0025;
		public final static int activity_cpm_ad = 0x7f0a0026;
	}
	
	public final static class string {
		public final static int app_name = 0x7f0e0020;
		public final static int title_activity_cpc_ad = 0x7f0e0073;
		public final static int title_activity_cpm_ad = 0x7f0e0074;

		public final static int title_activity_web_page = 0x7f0e0076;
		
		public final static int hello_world = 0x7f0e0060;
	}
	
	public final static class style{
		public final static int AppBaseTheme = 0x7f0f0006;
	}
}
