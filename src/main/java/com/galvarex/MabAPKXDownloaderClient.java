/*
 * Handles the expansion-file download step before the game starts: the constructor asks the
 * downloader library whether a download is needed and either reports the existing files to the
 * activity at once or swaps in a progress screen. While downloading, the service calls back
 * through the stub into onServiceConnected, onDownloadStateChanged and onDownloadProgress, which
 * update the views found in initializeDownloadUI. The buttons send pause, resume and cellular
 * requests back through mRemoteService. The flow ends with onExpansionDownloadComplete or
 * onExpansionDownloadFailed on the activity.
 */
package com.galvarex;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.galvarex.MabCore.R;

public class MabAPKXDownloaderClient implements IDownloaderClient{

	private final int MAIN_EXP_INDEX = 0;
	private final int PATCH_EXP_INDEX = 1;

	/**
	 * Starts at 0; setState reports a change only when a new value differs from it.
	 */
	private int mState;
	
	private MabActivity mActivity;
	IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;

	private ProgressBar mPB;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;

	private View mDashboard;
	View mCellMessage;

	private Button mPauseButton;
	private Button mWiFiSettingsButton;

	/**
	 * Mirrors what the pause button shows; the click handler inverts it without waiting for the
	 * service to confirm.
	 */
	boolean mStatePaused;

	private boolean mCancelValidation;

	/**
	 * The stub exists only after initializeDownloadUI, so when no download was needed these hooks
	 * do nothing.
	 */
	protected void onStart() {
		if(null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(mActivity);
		}
	}

	protected void onStop() {
		if(null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(mActivity);
		}
	}
	
	/**
	 * Undoes the three hook registrations made in the constructor, using the same method names.
	 */
	protected void onDestroy() {
		mCancelValidation = true;

		MabActivity.OnStart.remove(this, "onStart");
		MabActivity.OnStop.remove(this, "onStop");
		MabActivity.OnDestroy.remove(this, "onDestroy");
	}

	/**
	 * Reads the boolean meta-data entry enable_apkx_downloader. A missing entry reads as false;
	 * with no meta-data at all, metaData is null, getBoolean throws NullPointerException, and that
	 * catch also ends in false.
	 */
	public static Boolean isAPKXEnabled(MabActivity context){
		try {
		    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle aBundle = ai.metaData;
		    Boolean isEnabled = aBundle.getBoolean("enable_apkx_downloader");
		    if (isEnabled){
		    	return true;
		    }
		} catch (NameNotFoundException e) {
		    // if we can't find it in the manifest, just assume it's false
		    MabLog.msg("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
		    MabLog.msg("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return false;
	}
	
	public MabAPKXDownloaderClient( MabActivity activity ){
		mActivity = activity;
		mRemoteService = null;

		// Register for Life-Cycle Callback
		MabActivity.OnStart.add(this, "onStart");
		MabActivity.OnStop.add(this, "onStop");
		MabActivity.OnDestroy.add(this, "onDestroy");

		// Define our Downloader Service
		Class<? extends MabAPKXDownloaderService> downloadService = MabAPKXDownloaderService.class;

		
		MabLog.msg("APK Expasion enabled: checking for download");
		try {		  
			// Build an intent that we will use to start the main activity of the game.
			Intent launchIntent = mActivity.getIntent();
			// Targets the same activity class and copies the launch action and categories, so
			// tapping the download notification reopens the game the way it was launched;
			// CLEAR_TOP clears activities above an existing instance.
			Intent intentToLaunchThisActivityFromNotification = new Intent(mActivity, mActivity.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			// Build PendingIntent used to open this activity from Notification
			PendingIntent pendingIntent = PendingIntent.getActivity(
					mActivity, 
					0,
					intentToLaunchThisActivityFromNotification, 
					PendingIntent.FLAG_UPDATE_CURRENT
					);

			// Request to start the download
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
					activity,
					pendingIntent,
					downloadService
					);

			// Any other result means the service is fetching files, so the progress screen is
			// shown and startGame waits for STATE_COMPLETED.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				// The DownloaderService has started downloading the files, show progress
				initializeDownloadUI();
				return;
			}
			// If the download wasn't necessary, fall through to start the app
		} catch (NameNotFoundException e) {
			// Cannot find the package name -- MayDay!
			MabLog.msg("APKX Downloader: Cannot find own package! MAYDAY!");
			e.printStackTrace();

			// After reporting failure, the code still falls through to startGame, which then reads
			// the downloads database.
			mActivity.onExpansionDownloadFailed();
		}

		startGame();
	}

	private void startGame() {
		String mainFilename = "";
		String patchFilename = "";

		DownloadsDB db = DownloadsDB.getDB(mActivity);
		// A null or empty list is reported as failure, since no file name can be produced.
		DownloadInfo[] downloads = db.getDownloads();
		if(null == downloads || downloads.length < 1)
		{
			mActivity.onExpansionDownloadFailed();
			return;
		}

		String[] filenames = new String[2];
		// Each record's mIndex picks its slot, indices 2 and above are dropped, and a later record
		// with the same index overwrites an earlier one; records with indices 1 then 0 fill the
		// patch slot, then the main slot.
		for(int i = 0; i < downloads.length; i++)
		{
			final int idx = downloads[i].mIndex;
			if(idx < 2) {
				filenames[idx] = downloads[i].mFileName;
			}
		}

		// A slot with no record keeps its initial empty name, and the activity still receives both
		// arguments.
		if(null != filenames[MAIN_EXP_INDEX]) {
			mainFilename = Helpers.generateSaveFileName(mActivity, filenames[MAIN_EXP_INDEX]);
		}

		if(null != filenames[PATCH_EXP_INDEX]) {
			patchFilename = Helpers.generateSaveFileName(mActivity, filenames[PATCH_EXP_INDEX]);
		}
	
		MabLog.msg("Found Expasion Files: main: " + mainFilename + " patch: " + patchFilename);
		mActivity.onExpansionDownloadComplete(mainFilename, patchFilename);
	}

	private void initializeDownloadUI() {
		{
			// The stub routes service callbacks to this object's IDownloaderClient methods and is
			// connected by onStart.
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MabAPKXDownloaderService.class);
			// Replaces the activity's content with the downloader layout; every findViewById
			// lookup below depends on this running first.
			mActivity.setContentView(R.layout.downloader);

			mPB = (ProgressBar) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_progressBar);
			mStatusText = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_statusText);
			mProgressFraction = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_progressAsFraction);
			mProgressPercent = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_progressAsPercentage);
			mAverageSpeed = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_progressAverageSpeed);
			mTimeRemaining = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_progressTimeRemaining);
			mDashboard = mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_downloaderDashboard);
			mCellMessage = mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_approveCellular);
			mPauseButton = (Button) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_pauseButton);
			mWiFiSettingsButton = (Button) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_wifiSettingsButton);

			// Clicks are ignored until onServiceConnected sets mRemoteService; after that each
			// click asks for continue or pause and flips the label straight away.
			mPauseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (mRemoteService != null) {
						if (mStatePaused) {
							mRemoteService.requestContinueDownload();
						} else {
							mRemoteService.requestPauseDownload();
						}
						setButtonPausedState(!mStatePaused);
					}
				}
			});

			mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			});

			Button resumeOnCell = (Button) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_resumeOverCellular);
			resumeOnCell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Allows cellular download, resumes it and hides the prompt; the state change
					// that follows decides what else shows.
					if (mRemoteService != null) {
						mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
						mRemoteService.requestContinueDownload();
						mCellMessage.setVisibility(View.GONE);
					}
				}
			});

			//set the background to the RES ID supplied by the application
			try {
				ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			    Bundle aBundle = ai.metaData;
			    // The entry holds a drawable resource ID for the background; with no meta-data the
			    // NullPointerException catch runs and the layout's own image stays.
			    int backgroundImage = aBundle.getInt("com_galvarex_apkx_background");
			    ImageView bkgnd = (ImageView) mActivity.findViewById(R.id.com_galvarex_mabcore_apkx_background);
			    bkgnd.setImageResource(backgroundImage);
			} catch (NameNotFoundException e) {
			    MabLog.msg("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
			    MabLog.msg("Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		MabLog.msg("Connected to Remove service");
		// Wraps the service's messenger in a proxy, then gives the service this client's messenger
		// so state and progress updates can come back.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		// Repeated notifications of the same state leave the screen unchanged.
		if (setState(newState)) {
			switch (newState) {
			case IDownloaderClient.STATE_IDLE:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - IDLE");
				paused = false;
				indeterminate = true;
				break;
			case IDownloaderClient.STATE_CONNECTING:
			case IDownloaderClient.STATE_FETCHING_URL:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - CONNECTING/FETCHING URL");
				indeterminate = true;
				paused = false;
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - DOWNLOADING");
				indeterminate = false;
				showDashboard = true;
				paused = false;
				break;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - PAUSED BY USER");
				indeterminate = false;
				paused = true;
				break;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - PAUSED BY SYSTEM");
				paused = true;
				indeterminate = false;
				break;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - CHECK PERMISSION");
				showDashboard = false;
				paused = true;
				indeterminate = false;
				showCellMessage = true;
				break;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED_CANCELED:
			case IDownloaderClient.STATE_FAILED:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - FAILED");
				indeterminate = false;
				paused = true;
				showDashboard = false;

    			// Failure is reported on each change into any failed state, and the code below
    			// then hides the dashboard.
    			mActivity.onExpansionDownloadFailed();
    			
				break;
			default:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - UNKNOWN");
				paused = true;
				indeterminate = true;
				showDashboard = true;
				break;
			// Completion skips the visibility updates below and hands the file names to the
			// activity through startGame.
			case IDownloaderClient.STATE_COMPLETED:
			    MabLog.msg("MabAPKXDownloaderClient: Download state - COMPLETE");
				
				startGame();

				return;
			}
			int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
			if (mDashboard.getVisibility() != newDashboardVisibility) {
				mDashboard.setVisibility(newDashboardVisibility);
			}
			int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
			if (mCellMessage.getVisibility() != cellMessageVisibility) {
				mCellMessage.setVisibility(cellMessageVisibility);
			}
			
			mPB.setIndeterminate(indeterminate);
			setButtonPausedState(paused);
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		mAverageSpeed.setText(mActivity.getString(R.string.kilobytes_per_second, 
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(mActivity.getString(R.string.time_remaining, 
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		progress.mOverallTotal = progress.mOverallTotal;
		// Byte counts are longs and the ProgressBar takes ints, so both are shifted right by 8
		// (divided by 256); a 3,000,000,000-byte total becomes 11,718,750, while the percentage
		// below uses the unshifted values.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer division truncates, so 1,499 of 10,000 bytes shows as 14%.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress
				* 100 /
				progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString
				(progress.mOverallProgress,
						progress.mOverallTotal));		
	}

	/**
	 * On a change, this also sets the status text to the library's string for the new state.
	 */
	private Boolean setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
			return true;
		}
		return false;
	}

	/**
	 * Updates both the flag the pause button reads and its label, so the next click sends the
	 * opposite request.
	 */
	final void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume :
			R.string.text_button_pause;
		mPauseButton.setText(stringResourceID);
	}
}
