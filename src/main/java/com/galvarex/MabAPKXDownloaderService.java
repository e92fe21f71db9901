package com.galvarex;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion file download service that MabAPKXDownloaderClient starts. It gives the downloader
 * library the app's public key and salt, which the engine holds.
 */
public class MabAPKXDownloaderService extends DownloaderService {

	@Override
	public String getPublicKey() {
		return MabActivity.getEncodedPublicKey();
	}

	@Override
	public byte[] getSALT() {
		return MabActivity.getSALT();
	}
}
