package com.galvarex;

import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvarex.MabCore.R;

import java.io.File;

/**
 * Display UI related to decompressing assets.
 */
public class MabDecompressController implements MabDecompress.Progress {

  /** Activity running the decompression. */
  private MabActivity mActivity;

  /** Helper class used to decompress archives. */
  private MabDecompress mDecompress;

  /** Progress TextView. */
  private TextView mText;

  /** Percentage completion TextView. */
  private TextView mPercentageText;

  /** Progress bar used to visually display decompression progress. */
  private ProgressBar mProgressBar;

  /**
   * Initialise the decompression prerequisites.
   *
   * @param filename full path to expansion file.
   * @param activity the activity requesting the decompression.
   */
  public MabDecompressController(final String filename, final MabActivity activity) {

    mActivity = activity;

    mDecompress = new MabDecompress(filename, mActivity.getAssets());
  }

  /**
   * Check if decompression is enabled by the application's manifest metadata.
   *
   * @param activity the activity to request metadata from.
   * @return {@code true} if the application metadata contains {@code enable_pkcmn_decompression}
   *          and it is set to {@code true}; {@code false} otherwise.
   */
  public static boolean enabled(final MabActivity activity) {

    boolean enabled;
    try {
      ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
          PackageManager.GET_META_DATA);

      // A missing key reads as false; null metadata throws and is caught below, also giving false.
      enabled = ai.metaData.getBoolean("enable_pkcmn_decompression");
    }
    catch (Exception e) {
      MabLog.msg("Failed to load 'enable_pkcmn_decompression' - " + e.getMessage());

      enabled = false;
    }

    return enabled;
  }

  /**
   * Display a dialog giving the user information on an error.
   *
   * @param message
   *          the message to display.
   */
  private void showErrorDialog(final int message) {
    DialogFragment dialog = new MabDecompressErrorDialog(message, this);

    dialog.show(mActivity.getFragmentManager(), "dialog");
  }

  /**
   * Decompress the compressed assets.
   */
  public void decompress() {

    try {
      // Null here, when shared storage is unavailable, is reported by status() as
      // STATUS_STORAGE_NOT_AVAILABLE.
      final File outputDirectory = mActivity.getExternalFilesDir(null);

      switch (mDecompress.status("pkcmn.pak", outputDirectory)) {
      case STATUS_STORAGE_NOT_AVAILABLE:
        showErrorDialog(R.string.decompress_sdcard_unavailable);
        break;
      case STATUS_STORAGE_NOT_WRITABLE:
        showErrorDialog(R.string.decompress_sdcard_unwritable);
        break;
      case STATUS_DECOMPRESSED:
        // An up-to-date extraction takes the same completion path as a finished extraction.
        decompressFinished(true);
        break;
      case STATUS_MKDIRS_FAILED:
        showErrorDialog(R.string.decompress_mkdirs_failed);
        break;
      case STATUS_REMOVE_FAILED:
        showErrorDialog(R.string.decompress_remove_failed);
        break;
      case STATUS_NO_SPACE:
        showErrorDialog(R.string.decompress_sdcard_full);
        break;
      case STATUS_DECOMPRESS: {
        mActivity.setContentView(R.layout.decompress);

        // Setup the progress UI.
        mText = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_decompress_statusText);
        mPercentageText = (TextView) mActivity.findViewById(R.id.com_galvarex_mabcore_decompress_percentageText);
        mProgressBar = (ProgressBar) mActivity.findViewById(R.id.com_galvarex_mabcore_decompress_progressBar);

        mText.setText(R.string.decompressing);
        // The bar stays indeterminate until the first progress update arrives.
        mProgressBar.setIndeterminate(true);

        final ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
            PackageManager.GET_META_DATA);
        // A missing key gives 0. Null metadata throws, which the catch below turns into the
        // generic failure dialog.
        final int id = ai.metaData.getInt("com_galvarex_decompress_background");
        final ImageView i = (ImageView) mActivity.findViewById(R.id.com_galvarex_mabcore_decompress_background);
        i.setImageResource(id);

        mDecompress.decompress("pkcmn.pak", outputDirectory, this);
        break;
      }
      default:
        // STATUS_UNEXPECTED_ERROR ends up here.
        showErrorDialog(R.string.decompress_failed);
      }
    }
    catch (Exception e) {
      // Exceptions from status, the layout lookups or the metadata all give the generic failure
      // dialog, which offers a retry.
      MabLog.msg("Decompression failed - " + e.getMessage());

      showErrorDialog(R.string.decompress_failed);
    }
  }

  @Override
  public void decompressFinished(boolean success) {
    // mActivity is cleared after success, so any later callback does nothing.
    if (mActivity != null) {
      if (success) {
        mActivity.onDecompressComplete();

        mDecompress = null;
        mProgressBar = null;
        mText = null;
        mActivity = null;
      }
      else {
        // The dialog's Retry calls decompress() again, which reruns status() from the start.
        showErrorDialog(R.string.decompress_failed);
      }
    }
  }

  @Override
  public void decompressProgress(long total, long required) {
    if (mProgressBar != null) {
      // e.g. 250,000,000 of 500,000,000 bytes gives 100 * total = 25,000,000,000, which fits in a
      // long, and shows 50%.
      mPercentageText.setText(String.format("%d%%", (int)(100 * total / required)));
      mProgressBar.setIndeterminate(false);
      mProgressBar.setMax((int) required);
      mProgressBar.setProgress((int) total);
    }
  }

  /**
   * Callback to finish the activity following user cancelling the decompression.
   */
  public void onCancel() {
    mActivity.finish();
  }

  /**
   * Callback to reattempt decompression following the user retrying it.
   */
  public void onRetry() {
    decompress();
  }
}
