package com.galvarex;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.android.vending.expansion.zipfile.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decompress an obb containing a PKCMN file.
 * <p>
 * Call {@code status} first; if it returns {@link Status#STATUS_DECOMPRESS} call {@code decompress},
 * passing a {@link Progress} object that is notified of progress and on success or error.
 */
public class MabDecompress {

  /**
   * Callback for the progress of a decompression.
   */
  public interface Progress {

    /**
     * Called when a decompression is (part way) complete.
     *
     * @param total the total number of bytes extracted so far.
     * @param required the total number of bytes to extract.
     */
    void decompressProgress(long total, long required);

    /**
     * Called when the whole decompression process has finished or has been aborted.
     *
     * @param success should be {@code true} if all archives were successfully extracted;
     *          {@code false} otherwise.
     */
    void decompressFinished(boolean success);
  }

  /**
   * Status of decompressing a file.
   */
  public enum Status {
    /**
     * Besides STATUS_DECOMPRESS, status returns the value of the first check that fails, in the
     * order declared here.
     */
    STATUS_STORAGE_NOT_AVAILABLE,
    STATUS_STORAGE_NOT_WRITABLE,
    STATUS_DECOMPRESSED,
    STATUS_MKDIRS_FAILED,
    STATUS_REMOVE_FAILED,
    STATUS_NO_SPACE,
    STATUS_UNEXPECTED_ERROR,
    STATUS_DECOMPRESS
  }

  /** Size in bytes of hex encoded SHA1 */
  static final int SHA1_SIZE = 40;

  /**
   * The hash file is named by appending this to the archive name, e.g. "pkcmn.pak.sha1", both in
   * the source and in the output directory.
   */
  static final String SHA1_EXTENSION = ".sha1";

  private String mFilename;

  private a_2 mZipResourceFile;

  private AssetManager mAssetManager;

  public MabDecompress(String _filename, AssetManager _assetManager) {

    mFilename = _filename;

    mAssetManager = _assetManager;
  }

  /**
   * Get the number of available bytes in the filesystem.
   *
   * @param stat object returned from getting file system statistics.
   */
  @SuppressWarnings("deprecation")
  private long availableSpace(StatFs stat) {

    // The long getters and the casts on older APIs keep the product from overflowing int, e.g.
    // 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
    else {
      // These methods were deprecated in API level 18
      return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }
  }

  /**
   * Get the decompressed size of a file.
   *
   * @param name the name of the file to submit the result of.
   * @return the decompressed size of the file with the given {@code name}.
   * @throws IOException if impossible to calculate decompressed file size.
   */
  private int decompressedSize(final String name) throws IOException {
    // The size is whatever available() reports on a newly opened stream, so it depends on that
    // stream reporting its whole remaining length.
    InputStream input = open(name);

    int size = 0;
    size += input.available();
    input.close();

    return size;
  }

  /**
   * Calls File.mkdirs with logging.
   *
   * @param file the directory to create along with any missing parent directories.
   * @return whether or not the call to File.mkdirs succeeded.
   */
  private boolean mkdirs(final File file) {
    boolean success;
    try {
      // Because exists() short-circuits, an existing path succeeds without calling mkdirs().
      success = file.exists() || file.mkdirs();

      if (!success) {
        MabLog.msg("Failed to create directory '" + file + "'");
      }
    }
    catch (SecurityException e) {
      success = false;
      MabLog.msg("Failed to create directory '" + file + "' - " + e.toString());
    }

    return success;
  }

  /**
   * Opens a file from either the assets folder of the APK or the expansion file.
   *
   * @param name name of entry to open.
   * @return input stream for reading from the file.
   */
  final InputStream open(final String name) throws IOException {

    // Once status() has created the expansion file, every entry comes from it; before that,
    // entries come from the APK assets.
    if (mZipResourceFile != null) {
      return mZipResourceFile.a(name);
    }
    else {
      return mAssetManager.open(name);
    }
  }

  /**
   * Check if an archive is out of date when compared to any existing decompressed archive.
   *
   * @param name The name of the archive to extract.
   * @param outputDirectory The directory where the extracted archive would be written to.
   * @return whether or not and extracted archive is out of date with respect to the given compressed archive.
   */
  private boolean outdated(final String name, final File outputDirectory) {

    // Any missing, malformed or unreadable piece counts as outdated, so problems lead to
    // re-extraction rather than an error. The cheap file checks run before the checks that open
    // entries.
    File file = new File(outputDirectory, name);

    if (!file.isFile()) {
      MabLog.msg("Outdated because '" + file + "' does not exist");
      return true;
    }

    File sha1_file = new File(outputDirectory, name + SHA1_EXTENSION);

    if (!sha1_file.isFile()) {
      MabLog.msg("Outdated because '" + sha1_file + "' does not exist");
      return true;
    }

    if (sha1_file.length() != SHA1_SIZE) {
      MabLog.msg("Outdated because '" + sha1_file + "' is not " + SHA1_SIZE + " bytes as expected");
      return true;
    }

    byte[] compressed_sha1;

    try {
      // A match between the hash shipped beside the archive and the hash extracted with the last
      // copy shows that copy came from the same archive.
      compressed_sha1 = readSha1(open(name + SHA1_EXTENSION));
    }
    catch (IOException e) {
      MabLog.msg("Outdated check failed to read compressed SHA1 from '" + name + SHA1_EXTENSION + "'");
      return true;
    }

    byte[] extracted_sha1;

    try {
      extracted_sha1 = readSha1(new FileInputStream(sha1_file));
    }
    catch (IOException e) {
      MabLog.msg("Outdated check failed to read extracted SHA1 from '" + sha1_file + "'");
      return true;
    }

    if (!Arrays.equals(compressed_sha1, extracted_sha1)) {
      MabLog.msg("Outdated because SHA1 hashes do not match");
      return true;
    }

    try {
      // This is computed again only to build the log message.
      if (file.length() != decompressedSize(name)) {
        MabLog.msg(String.format("Outdated because size does not match (%d != %d)", file.length(),
            decompressedSize(name)));
        return true;
      }
    }
    catch (IOException e) {
      MabLog.msg("Outdated check failed to read '" + name + "' to calculate decompressed size");
      return true;
    }

    MabLog.msg("The file '" + file + "' is up to date");
    return false;
  }

  /**
   * Read the SHA1 contained in an input stream and close the stream.
   *
   * @param input input stream with SHA1 data.
   * @return the SHA1 read from the given stream.
   * @throws IOException if any operation on the stream fails.
   */
  private byte[] readSha1(final InputStream input) throws IOException {
    // The fixed SHA1_SIZE buffer means Arrays.equals always compares exactly 40 bytes.
    byte[] sha1 = new byte[SHA1_SIZE];
    input.read(sha1);
    input.close();

    return sha1;
  }

  /**
   * Remove a file.
   *
   * @param name the name of the file to remove.
   * @param directory the directory to look for the file to remove.
   * @return {@code true} if the file doesn't exist or was successfully deleted; {@code false} otherwise.
   */
  private boolean remove(final String name, final File directory) {
    File file = new File(directory, name);
    // A file that is not there counts as removed.
    boolean success = !file.exists() || file.delete();

    if (!success) {
      MabLog.msg("Failed to delete '" + name + "'");
    }

    return success;
  }

  /**
   * Check if there is enough free space to extract the archive and its SHA1 file.
   *
   * @return whether or not there is enough space for both files.
   * @throws IOException if decompressed size of {@code name} cannot be calculated.
   */
  private boolean spaceAvailable(final String name, final File directory) throws IOException {

    StatFs stat = new StatFs(directory.getPath());

    // Calculate space required for the archive and its SHA1 file.
    long required = 0;
    // Both files are counted, e.g. 500,000,000 + 40 = 500,000,040 bytes. Free space exactly equal
    // to the requirement is still rejected.
    required += decompressedSize(name);
    required += decompressedSize(name + SHA1_EXTENSION);

    if (required >= availableSpace(stat)) {
      MabLog.msg(String.format("Decompressed size of '%s' (%d) is greater than available space (%d)", name, required,
          availableSpace(stat)));
      return false;
    }

    return true;
  }

  /**
   * Check if permanent storage is available at the given directory.
   *
   * @param directory output directory to check for storage (if {@code null} storage is unavailable).
   * @return whether or not storage is available (at the given location if one is provided).
   */
  private boolean storageAvailable(final File directory) {

    if (directory == null) {
      MabLog.msg("Storage is unavailable because output directory is null");
      return false;
    }

    final String state = Environment.getExternalStorageState();

    // A read-only mount is accepted because an extraction that is already up to date can still be
    // read.
    if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
      MabLog.msg("Storage is unavailable because storage state is '" + state + "'");
      return false;
    }

    return true;
  }

  /**
   * Check if permanent storage is writable at the given directory.
   *
   * @param directory output directory to check for storage (if {@code null} storage is unwritable).
   * @return whether or not storage is writable (at the given location if one is provided).
   */
  private boolean storageWritable(final File directory) {

    if (directory == null) {
      MabLog.msg("Storage is unwritable because output directory is null");
      return false;
    }

    final String state = Environment.getExternalStorageState();

    // Writing needs a full MEDIA_MOUNTED state; status() only checks this after finding the
    // extraction outdated.
    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      MabLog.msg("Storage is not writable because storage state is '" + state + "'");
      return false;
    }

    return true;
  }

  /**
   * Decompress the file containing PKCMN.
   *
   * @param name the name of the archive to decompress.
   * @param outputDirectory the directory to decompress the archive to.
   * @param progress the decompression progress callback object.
   * @return {@code false} on immediate failure; {@code true} if decompression started.
   */
  public boolean decompress(final String name, final File outputDirectory, final Progress progress) {

    boolean success;

    try {
      // The total covers the archive and its hash, as the task counts both.
      MabDecompressTask task = new MabDecompressTask(this, decompressedSize(name) + decompressedSize(name + SHA1_EXTENSION), outputDirectory, progress);
      // The archive is extracted before its hash, and a failure stops the task, so a hash file
      // only appears after its archive was fully written.
      task.execute(name, name + SHA1_EXTENSION);
      success = true;
    }
    catch (IOException e) {
      MabLog.msg("Calculating decompressed size for '" + name + "' failed - " + e.toString());
      success = false;
    }

    return success;
  }

  /**
   * Find out what action is required to decompress the pkcmn file and do the necessary
   * preparation work.
   *
   * @param name The name of the archive to decompress.
   * @param outputDirectory The directory to write the decompressed archive to.
   * @return {@link Status#STATUS_DECOMPRESS} if decompression can go ahead; another status otherwise.
   */
  public Status status(final String name, final File outputDirectory) {
    // Order matters. The expansion file is set up first so later open() calls read from it. The
    // freshness check comes before the writability check, so a read-only mount with current data
    // still reports STATUS_DECOMPRESSED. Old files are removed before the space check so they do
    // not count against free space.
    try {

      // Check if we're using an expansion file (obb) file.
      if (mFilename != null && !mFilename.isEmpty()) {
        File file = new File(mFilename);

        // Create all parent directories of the file.
        MabLog.msg("Creating '" + file.getParentFile().getPath() + "' "
            + (file.getParentFile().mkdirs() ? "succeeds" : "fails"));

        // Check if obb exists and log this.
        for (File parent = file; parent != null; parent = parent.getParentFile()) {
          MabLog.msg("The file '" + parent.getPath() + "' " + (parent.exists() ? "exists" : "doesn't exist"));
        }

        mZipResourceFile = new a_2(mFilename);
      }

      if (!storageAvailable(outputDirectory)) {
        return Status.STATUS_STORAGE_NOT_AVAILABLE;
      }

      if (!outdated(name, outputDirectory)) {
        return Status.STATUS_DECOMPRESSED;
      }

      if (!storageWritable(outputDirectory)) {
        return Status.STATUS_STORAGE_NOT_WRITABLE;
      }

      if (!mkdirs(outputDirectory)) {
        return Status.STATUS_MKDIRS_FAILED;
      }

      // Ensure all files are removed before checking if space is available.
      if (!remove(name, outputDirectory)) {
        return Status.STATUS_REMOVE_FAILED;
      }

      if (!remove(name + SHA1_EXTENSION, outputDirectory)) {
        return Status.STATUS_REMOVE_FAILED;
      }

      if (!spaceAvailable(name, outputDirectory)) {
        return Status.STATUS_NO_SPACE;
      }
    }
    catch (IOException e) {
      // Any IOException in the steps above becomes STATUS_UNEXPECTED_ERROR instead of propagating.
      MabLog.msg("An unexpected error occured decompressing '" + name + "' - " + e.toString());
      return Status.STATUS_UNEXPECTED_ERROR;
    }

    return Status.STATUS_DECOMPRESS;
  }
}
