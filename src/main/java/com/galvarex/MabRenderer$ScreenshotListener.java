package com.galvarex;

import android.graphics.Bitmap;

public interface MabRenderer$ScreenshotListener {
	public void Done(Bitmap screenshot);
}
