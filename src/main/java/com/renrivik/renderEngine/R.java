package com.renrivik.renderEngine;

public final class R {
	private R()
	{
	}

	public static final class attr {
		private attr()
		{
		}
		public static final int freezesAnimation=2130968815;
		public static final int gifSource=2130968817;
		public static final int isOpaque=2130968840;
	}
	public static final class string {
		private string()
		{
		}
		public static final int app_name=2131755043;
	}
	public static final class styleable {
		private styleable()
		{
		}
		public static final int[] GifTextureView={
				R.attr.gifSource, R.attr.isOpaque
		};
		public static final int GifTextureView_gifSource=0;
		public static final int GifTextureView_isOpaque=1;
		public static final int[] GifView={
				R.attr.freezesAnimation
		};
		public static final int GifView_freezesAnimation=0;
	}
}
