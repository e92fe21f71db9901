package com.galvarex.mabstore;

import android.os.AsyncTask;
import android.util.Log;

import com.galvarex.MabLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

class AsyncPayloadDownloadTask extends AsyncTask<Void, Void, Void>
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

        if( false == new File("payload_download_path").exists() )
        {
            MabLog.msg("Creating directory structure.");
            downloader.CreateDirectoryStructure(this.downloader.payload_download_path);
        }
        MabLog.msg(this.downloader.server_path);

        try
        {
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
            while ((count = bInput.read(data)) != -1) {
                total += count;
                fos.write(data, 0, count);
                // Update the hash.
                md.update(data, 0, count);

                downloader.postUpdateDownloadProgressCallback( ((float)total/downloader.expected_file_size), downloader.instance_ptr);
                if (isCancelled()) {
                    downloader.postDownloadFailedCallback("Failed", downloader.instance_ptr);
                    return null;
                }
            }
            fos.close();
            downloader.md5_sum = md.digest();
            // check if we got the whole file
            if( total == downloader.expected_file_size)
            {
                downloader.postDownloadCompleteCallback(downloader.instance_ptr);
                MabLog.msg("Download complete!");
                if (downloader.CheckPayloadIntegrity(downloader.md5_checksum))
                {
                    MabLog.msg("Checksum valid!");

                    // notify native code that the install has started
                    downloader.postPayloadInstallStartedCallback(downloader.instance_ptr);
                    downloader.CreateDirectoryStructure(downloader.install_dir);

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
            Log.d("MabAndroidPayloadDownloaderImpl", "Error: " + e);
            e.printStackTrace();
            downloader.postDownloadFailedCallback("Failed", downloader.instance_ptr);
        }
        MabLog.msg("Async task complete!");
        return null;
    }

}
