/*
 * Writes the bytes to fileName in the shared Music folder, replacing any file of that name, then
 * asks the media scanner to index it. Any failure is only printed.
 */
package com.renvinex.groove.global;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

class SaveMusic
{
    static void Save(byte [] file, String fileName)
    {
        File destinationFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The result is ignored; a folder that already exists is fine.
        destinationFile.mkdir();
        File myFile = new File(destinationFile, fileName);

        try
        {
            FileOutputStream os = new FileOutputStream(myFile);
            try { os.write(file); } finally { os.close(); }

            // Sent only after the write and close succeed.
            MainActivity.GetActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myFile)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
};
