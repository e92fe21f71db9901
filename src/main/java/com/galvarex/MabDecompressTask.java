/*
 * Copies each named entry, opened through MabDecompress.open, into a file of the same name in the
 * output directory on a background thread. A running byte total across all files is published
 * after every buffer write and reported on the UI thread against the precomputed total. The final
 * result goes to the Progress callback.
 */
package com.galvarex;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asynchronously decompress file(s) to a given output directory.
 */
class MabDecompressTask extends AsyncTask<String, Long, Boolean> {

  final MabDecompress decompress;

  /** Callback object for decompression of each archive. */
  MabDecompress.Progress mProgress;

  /** Location to extract the archives to. */
  File mOutputDirectory;

  /** Total number of decompressed bytes to extract (will be used for progress). */
  long mTotalBytes;

  public MabDecompressTask(MabDecompress _decompress, long _totalBytes, File _outputDirectory, MabDecompress.Progress _progress) {
    super();
    decompress = _decompress;
    mTotalBytes = _totalBytes;
    mOutputDirectory = _outputDirectory;
    mProgress = _progress;

  }

  @Override
  protected Boolean doInBackground(final String ... files) {

    // Running total over all files.
    long total = 0;
    // Cancellation is checked before each file and inside each file's copy loop; a cancelled task
    // still returns true, but AsyncTask then calls onCancelled instead of onPostExecute.
    for (int i = 0; i < files.length && !isCancelled(); ++i) {
      final String name = files[i];
      File outFile = new File(mOutputDirectory, name);
      MabLog.msg("Extracting '" + name + "' to '" + outFile + "'...");
      try (InputStream input = decompress.open(name);
           OutputStream output = new FileOutputStream(outFile)) {
        byte[] buffer = new byte[64 * 1024];
        // A read returning 0 or -1 ends the copy of this file.
        for (int length = input.read(buffer); length > 0 && !isCancelled(); length = input.read(buffer)) {
          output.write(buffer, 0, length);
          total += length;
          publishProgress(total);
        }
        MabLog.msg("Finished extracting '" + name + "'");
      }
      catch (IOException e) {
        MabLog.msg("Failed to extract '" + name + "' - " + e.toString());
        // The first failure skips all later files and reports false.
        return false;
      }
    }

    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (mProgress != null)
      mProgress.decompressFinished(result);
  }

  @Override
  protected void onProgressUpdate(Long ... values) {
    if (mProgress != null)
      mProgress.decompressProgress(values[0], mTotalBytes);
  }
}
