/*
 * Downloads a zip payload over HTTP on a background AsyncTask and hashes it with MD5 while writing
 * it into a partial_downloads folder. It then checks the size and the checksum, unpacks the zip
 * into an install directory and deletes it. Each stage is reported to native code through static
 * native callbacks; the post* helpers queue these onto the activity's render thread, passing the
 * caller's instance_ptr. DownloadPayload stores paths and the checksum in fields and starts the
 * task on the UI thread. The task reads those fields and sets expected_file_size and md5_sum,
 * which ExtractPayload and CheckPayloadIntegrity later read.
 */
package com.galvarex.mabstore;

import android.os.AsyncTask;
import android.util.Log;

import com.galvarex.MabActivity;
import com.galvarex.MabLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MabAndroidStorePayloadDownloaderImpl {

    /*
     * declare callbacks
     */
    final boolean postDownloadCompleteCallback(final int instance_ptr) {
        // The native call is wrapped in a Runnable and handed to runOnRenderThread; the boolean
        // returned is whatever runOnRenderThread returns.
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { DownloadCompleteCallback( instance_ptr ); } } );
    }
    /**
     * Implemented natively; instance_ptr is handed back exactly as DownloadPayload received it.
     */
    public static native void DownloadCompleteCallback(int instance_ptr);

    final boolean postDownloadFailedCallback(final String error_string, final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { DownloadFailedCallback( error_string, instance_ptr ); } } );
    }
    public static native void DownloadFailedCallback(String error_string, int instance_ptr);

    /**
     * Private, because only ExtractPayload uses it, posting once per extracted chunk.
     */
    private boolean postPayloadInstallProgressCallback(final float progress, final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { PayloadInstallProgressCallback( progress, instance_ptr ); } } );
    }
    public static native void PayloadInstallProgressCallback(float progress, int instance_ptr);

    final boolean postPayloadInstallCompletedCallback(final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { PayloadInstallCompletedCallback( instance_ptr ); } } );
    }
    public static native void PayloadInstallCompletedCallback(int instance_ptr);

    final boolean postPayloadInstallFailedCallback(final String error_string, final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { PayloadInstallFailedCallback( error_string, instance_ptr ); } } );
    }
    public static native void PayloadInstallFailedCallback(String error_string, int instance_ptr);

    final boolean postPayloadInstallStartedCallback(final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { PayloadInstallStartedCallback( instance_ptr ); } } );
    }
    public static native void PayloadInstallStartedCallback(int instance_ptr);

    final boolean postUpdateDownloadProgressCallback(final float progress, final int instance_ptr) {
        return MabActivity.getInstance().runOnRenderThread( new Runnable() { public void run() { UpdateDownloadProgressCallback( progress, instance_ptr ); } } );
    }
    public static native void UpdateDownloadProgressCallback(float progress, int instance_ptr);


	/*
	 * Declare class variables.
	 */
	private static final String TAG = "MabAndroidPayloadDownloaderImpl";
	
    /**
     * Set inside DownloadPayload's UI-thread runnable, so it stays null until that runnable has
     * run; CancelDownload dereferences it.
     */
    AsyncTask<Void, Void, Void> payload_downloader;	// reference to the async task variable
    /**
     * payload_download_path ends with "/partial_downloads/" and is joined to product_id + ".zip"
     * by plain concatenation.
     */
    String  payload_download_path,
            product_id,
            install_dir,
            server_path,
            md5_checksum;
    /**
     * MD5 digest of the downloaded bytes, assigned in doInBackground just before
     * CheckPayloadIntegrity reads it.
     */
    byte[] md5_sum;

    /**
     * Content-Length of the reply, or the byte total when the reply had none; both download and
     * extraction progress divide by it.
     */
    int expected_file_size = 0;
    
    /**
     * Opaque value passed through unchanged to every native callback.
     */
    int instance_ptr;

    /*
     * Create the directory structure for the given file path.
     */
    private void CreateDir(File dir)
    {
        if (dir.exists() == false)
        {
            // mkdir creates only the last level, which is why CreateDirectoryStructure walks the
            // path one part at a time; a failure is only logged.
            if (!dir.mkdir())
                MabLog.msg("Making dir failed!");
        }
    }
    /**
     * Splits on "/" from index 1 and creates each level in turn; text after the last "/" is never
     * created, so "/a/b/c" creates /a and /b only, while "/a/b/c/" also creates c.
     */
    final void CreateDirectoryStructure(String dir)
    {
        // Starting at 1 only lets the loop run once; the search itself starts at index 1, skipping
        // a leading slash.
        int pos = 1;
        int start = 1;
        String path = "";

        while(-1 != pos)
        {
            pos = dir.indexOf("/", start);
            if (-1 != pos)
            {
                String sub_dir = dir.substring(start, pos);
                start = pos + 1;
                // With path still "", the first part is resolved the way java.io.File treats an
                // empty parent string: against its system-dependent default directory.
                File newDir = new File(path,sub_dir);

                if (newDir.exists() == false)
                    CreateDir(newDir);

                // The absolute path of this level becomes the parent of the next part.
                path = newDir.getAbsolutePath();
            }
        }
    }

    /*
     * Extract the payload.
     */
    final boolean ExtractPayload(String payload_path, String installation_path)
    {
        MabLog.msg("Is extracting ZIP");
        try (FileInputStream fis = new FileInputStream(payload_path);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {

            ZipEntry entry;
            int current_file_size = 0;
            // The trailing separator keeps a sibling such as "/x/install2" from passing the prefix
            // test for "/x/install".
            String install_root = new File(installation_path).getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null)
            {
                String file_path = entry.getName();
                MabLog.msg("Filename: " + file_path);
                MabLog.msg("Dir: " + installation_path);
                // For a flat name lastIndexOf gives -1, so directory is "" and fileName is the
                // whole name; "data/lvl1.bin" splits into "data/" and "lvl1.bin".
                int separator_index = file_path.lastIndexOf("/");
                String fileName = file_path.substring(separator_index + 1);
                String directory = file_path.substring(0, separator_index + 1);
                // Plain concatenation, so installation_path must end with a separator; "/x/inst" +
                // "data/" gives "/x/instdata/", which the canonical check below rejects.
                directory = installation_path + directory;
                File toCreate = new File(directory + fileName);
                // Every entry must land inside the install directory.
                if (!toCreate.getCanonicalPath().startsWith(install_root))
                    throw new IOException("Entry outside the install directory: " + file_path);
                // Parent folders are created before any file is opened for writing.
                new File(directory).mkdirs();
                if(entry.isDirectory()) {
                    MabLog.msg("Creating directory " + installation_path + file_path);
                    toCreate.mkdirs();
                    continue;
                }
                // Each chunk passes through outputStream and is reset straight after, so it never
                // holds more than one chunk.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int read;
                MabLog.msg("Extracting to: " + installation_path + file_path);
                try (FileOutputStream fileOutputStream = new FileOutputStream(toCreate)) {
                    while((read = zis.read(buffer)) != -1)
                    {
                        outputStream.write(buffer, 0, read);
                        fileOutputStream.write(outputStream.toByteArray());
                        outputStream.reset();
                        // Counts uncompressed bytes across all entries, so progress is cumulative
                        // over the whole archive rather than per entry.
                        current_file_size += read;
                        postPayloadInstallProgressCallback((float)current_file_size/expected_file_size, instance_ptr);
                    }
                    fileOutputStream.flush();
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a rejected entry, returns false before the delete below,
            // so the zip and any files already written stay on disk.
            e.printStackTrace();
            return false;
        }

        // Reached only after every entry was written; a failed delete still counts as a successful
        // install.
        if (new File(payload_path).delete()) {
            MabLog.msg("Payload installed, zip file deleted.");
        } else {
            MabLog.msg("Failed to delete payload zip. Oh well.");
        }
        return true;
    }

    /*
     * Compare the given md5 checksum with the one calculated with MD5.
     */
    final boolean CheckPayloadIntegrity(String expected_checksum)
    {
        // Starts as valid, so an empty checksum passes.
        boolean valid_payload = true;
        // A zero-length checksum skips the check.
        if (expected_checksum.length() != 0)
        {
            // Signum 1 keeps the value non-negative; the width is two hex digits per byte, so a
            // 16-byte digest formats with "%032x" and keeps leading zeros.
            BigInteger bigInt = new BigInteger(1, md5_sum);
            String md5 = String.format("%0" + (md5_sum.length << 1) + "x", bigInt);
            MabLog.msg("our MD5 hash: " + md5);
            MabLog.msg("Checksum: " + expected_checksum);

            // Case-insensitive, so an upper-case expected checksum matches the lower-case hex
            // produced above.
            if (md5.compareToIgnoreCase(expected_checksum) != 0)
            {
                valid_payload = false;
            }
        }
        return valid_payload;
    }

    /**
     * cancel(true) only sets the flag and may interrupt; doInBackground notices it after the
     * current chunk and then posts DownloadFailed with "Failed".
     */
    public void CancelDownload() {
        // Queued after the runnable of DownloadPayload that creates the task.
        MabActivity.getInstance().runOnUiThread( new Runnable() { public void run() { payload_downloader.cancel(true); } } );
    }

    public void DownloadPayload(String payload_download_path, String product_id, String server_path,
                                String md5_checksum, String install_dir,
                                int instance_ptr) {
        MabLog.msg("Initializing variables in MabAndroidStorePayloadDownloaderImpl");
        // The zip ends up at <payload_download_path>/partial_downloads/<product_id>.zip.
        this.payload_download_path = payload_download_path + "/partial_downloads/";
        MabLog.msg(this.payload_download_path);
        this.product_id = product_id;
        this.server_path = server_path;
        this.md5_checksum = md5_checksum;
        this.install_dir = install_dir;
        this.instance_ptr = instance_ptr;

        // Task creation is queued on the UI thread, so this method returns before the download has
        // started.
        MabActivity.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // execute() returns the task itself, kept so CancelDownload can cancel it.
                payload_downloader = new AsyncPayloadDownloadTask(MabAndroidStorePayloadDownloaderImpl.this).execute();
                MabLog.msg("Done executing async task payload_downloader = new AsyncPayloadDownloadTask().execute()");

            }
        });
        MabLog.msg("Exiting MabAndroidStorePayloadDownloaderImpl initialization.");

    }

    /**
     * Static nested class; it reaches the outer object's fields only through the downloader
     * reference.
     */
    static class AsyncPayloadDownloadTask extends AsyncTask<Void, Void, Void>
    {
        final MabAndroidStorePayloadDownloaderImpl downloader;

        AsyncPayloadDownloadTask(MabAndroidStorePayloadDownloaderImpl downloader)
        {
            super();

            this.downloader = downloader;
        }

        @Override
        protected Void doInBackground(Void... arg) {
            MabLog.msg("Hit Async Java Download code");
            MabLog.msg(this.downloader.payload_download_path);

            // The stored path ends with "/", so CreateDirectoryStructure creates every level
            // including partial_downloads.
            if( false == new File(this.downloader.payload_download_path).exists() )
            {
                MabLog.msg("Creating directory structure.");
                downloader.CreateDirectoryStructure(this.downloader.payload_download_path);
            }
            MabLog.msg(this.downloader.server_path);

            try
            {
                // The digest is updated with the same bytes that are written, so the file needs no
                // second read to hash.
                MessageDigest md = MessageDigest.getInstance("MD5");
                URL url = new URL(this.downloader.server_path);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // used for the download progress and the completeness check
                this.downloader.expected_file_size = urlConnection.getContentLength();
                MabLog.msg("Size: "+Integer.toString(this.downloader.expected_file_size));

                // download the file
                InputStream input = urlConnection.getInputStream();
                BufferedInputStream bInput = new BufferedInputStream(input);
                MabLog.msg("Save Path: " + this.downloader.payload_download_path + this.downloader.product_id + ".zip");
                FileOutputStream fos = new FileOutputStream(this.downloader.payload_download_path + this.downloader.product_id + ".zip");
                if( fos == null)
                {
                    MabLog.msg("Failed to save file.");
                    downloader.postDownloadFailedCallback("Failed to save file.", downloader.instance_ptr);
                }
                byte[] data = new byte[1024];
                int total = 0;
                int count;
                // Reads in chunks of up to 1024 bytes until end of stream.
                while ((count = bInput.read(data)) != -1) {
                    total += count;
                    fos.write(data, 0, count);
                    // Update the hash.
                    md.update(data, 0, count);

                    // Fraction of the expected size; 512 of 2048 bytes posts 0.25.
                    downloader.postUpdateDownloadProgressCallback( ((float)total/downloader.expected_file_size), downloader.instance_ptr);
                    // Checked only between chunks; the partial zip stays on disk and the loop ends
                    // with a single DownloadFailed.
                    if (isCancelled()) {
                        fos.close();
                        urlConnection.disconnect();
                        downloader.postDownloadFailedCallback("Failed", downloader.instance_ptr);
                        return null;
                    }
                }
                fos.close();
                // Without a Content-Length (a chunked reply) the size is known only now.
                if (this.downloader.expected_file_size == -1)
                    this.downloader.expected_file_size = total;
                // digest() completes the hash over every byte read.
                downloader.md5_sum = md.digest();
                // check if we got the whole file
                if( total == downloader.expected_file_size)
                {
                    // DownloadComplete is posted before the checksum is checked, so it can be
                    // followed by PayloadInstallFailed.
                    downloader.postDownloadCompleteCallback(downloader.instance_ptr);
                    MabLog.msg("Download complete!");
                    if (downloader.CheckPayloadIntegrity(downloader.md5_checksum))
                    {
                        MabLog.msg("Checksum valid!");

                        // notify native code that the install has started
                        downloader.postPayloadInstallStartedCallback(downloader.instance_ptr);
                        // Like the download path, install_dir must end with "/" for its last
                        // folder to be created here.
                        downloader.CreateDirectoryStructure(downloader.install_dir);

                        // The zip path is rebuilt exactly as it was when the file was saved.
                        if (downloader.ExtractPayload(downloader.payload_download_path + downloader.product_id + ".zip", downloader.install_dir))
                        {
                            MabLog.msg("Install succeeded");
                            downloader.postPayloadInstallCompletedCallback(downloader.instance_ptr);
                        }
                        else
                        {
                            MabLog.msg("Install failed");
                            downloader.postPayloadInstallFailedCallback("ExtractPayload() failed!", downloader.instance_ptr);
                        }
                    }
                    else
                    {
                        MabLog.msg("Checksum invalid!");
                        downloader.postPayloadInstallFailedCallback("Checksum invalid!", downloader.instance_ptr);
                    }
                }
                else
                {
                    MabLog.msg("Failed to download the whole file.");
                    downloader.postDownloadFailedCallback("Failed to download the whole file.", downloader.instance_ptr);
                }
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e);
                e.printStackTrace();
                downloader.postDownloadFailedCallback("Failed", downloader.instance_ptr);
            }
            MabLog.msg("Async task complete!");
            // The Void result is unused; every outcome reaches native code only through the posted
            // callbacks.
            return null;
        }

    }
}
