package com.galnolix.picsartvideoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class uutils {
    private static final String TAG = "utils";
    public static String aaa;
    public static File download_directory;
    public static File root_directory;
    public static File file2;
    public static String file;

    //to copy file
    public static void copyFile(String sourcePath, String destinationPath) throws IOException {
        try (FileInputStream inStream = new FileInputStream(sourcePath);
             // FileOutputStream creates the destination, or truncates it if it already exists.
             FileOutputStream outStream = new FileOutputStream(destinationPath)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    //updating gallery after file change
    public static void broadcastForFileSave(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }

    //get date and current time in string format
    public static String getDateString() {
        // hh is the 12-hour clock, so the "a" marker is what separates morning from afternoon. Its
        // text comes from the default locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    //delete file from path
    public boolean deleteFile(String path) {
        boolean deleted = false;
        try {
            if (path.equals("")) {
                Log.e(TAG, "deleteFile: null path but valid");
            } else {
                File data = new File(path);
                if (data.exists()) {
                    deleted = data.delete();
                }
                Log.e(TAG, "deleteFile: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    //to convert dp to px to support different dpi
    public static int dpToPx(Activity activity, float dp) {
        float pxFloat = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, activity.getResources().getDisplayMetrics());
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, returned as 4.
        return (int) pxFloat;
    }

    //get File name from its path without extensions.
    public static String getFileNameFromPath(String pathWithExt) {
        String pathWithoutExt = pathWithExt;
        // A dot at index 0 is ignored. The cut happens at the last dot only when it lies after the
        // last "/", so a dot in a directory name is kept, as is the directory part.
        if (pathWithoutExt.indexOf(".") > 0 && pathWithoutExt.lastIndexOf(".") > pathWithoutExt.lastIndexOf("/")) {
            pathWithoutExt = pathWithoutExt.substring(0, pathWithoutExt.lastIndexOf("."));
        }
        return pathWithoutExt;
    }

    //create App Folder
    public static String makeAppFolder(String folderName) {
        //get the base path
        String file = String.valueOf(Environment.getExternalStorageDirectory());

        //create a new folder for our application
        File destinationDirectory = new File(file + "/" + folderName);
        // The folder is created only when missing. Both branches return the same path under the
        // external storage root.
        if (!destinationDirectory.exists()) {
            //create a folder
            destinationDirectory.mkdirs();
            return destinationDirectory.getPath();
        }
        file = String.valueOf(Environment.getExternalStorageDirectory());
        return new File(file + "/" + folderName).getPath();
    }

    //get width of video
    public static int getVideoWidth(String videoPath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // This is the width stored in the metadata; rotation is not applied here. A file without a
        // video track has none, and gives 0.
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        int videoWidth = width == null ? 0 : Integer.valueOf(width);
        try {
            // Newer SDKs declare that release() throws IOException.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoWidth;
    }

    //check file from its path is video or not
    public static boolean isVideoFile(String path) {
        // The decision rests on the file name's extension alone. An unknown extension gives null
        // and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

}
