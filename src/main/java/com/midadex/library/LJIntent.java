/*
 * Starts share choosers for one or more files, so the user picks the app that receives them. Each
 * method builds a send intent, turns paths into URIs through a FileProvider whose authority is the
 * package name plus ".fileprovider", and starts the chooser for a result under the given request
 * code. The result then comes back to that activity's onActivityResult. Every method returns true
 * once the chooser has been started and false if any step throws.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

class LJIntent
{
    /**
     * Single-file share. It gets its URI from FileProvider on Android N and above, and from
     * Uri.fromFile on earlier versions.
     */
    public static boolean ContentShare(Activity activity, String packageName, int requestCode, String title, String filePath, String type)
    {
        try
        {

            Uri uri;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths. That lands in the catch and gives false.
                uri = FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileprovider", new File(filePath));
                // The grant flags let the chosen app open the content URI without holding storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Raw file URIs are only used below N, where passing them in an intent is still
                // allowed.
                uri = Uri.fromFile(new File(filePath));
            }
            if (uri == null)
                return false;
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
            return true;
        } catch(Exception exception)
        {
        }
        // Exceptions are dropped silently here, unlike in the multi-file variants, which log them.
        return false;
    }

    /**
     * Multi-file share. Every path goes through FileProvider whatever the SDK level, so two paths
     * give a two-element EXTRA_STREAM list. A null type throws at equals, and that case returns
     * false.
     */
    public static boolean ContentShare(Activity activity, String packageName, int requestCode, String title, String[] filePaths, String type, String[] emails, String emailSubject, String emailText)
    {
        Log.d("NCH", "type: \'" + type + "\'");

        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // The recipient, subject and body extras are attached only when type is e-mail's MIME
            // type.
            if(type.equals("message/rfc822"))
            {
                intent.putExtra(Intent.EXTRA_EMAIL, emails);
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, emailText);
            }

            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String filePath: filePaths)
            {
                File newFile = new File(filePath);
                uris.add(FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileprovider", newFile));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
            return true;
        } catch (Exception exception)
        {
            android.util.Log.i("NCH", "LJIntent::ContentShare", exception);
        }
        return false;
    }


    /**
     * The selector limits the chooser to apps that handle mailto:, while the ACTION_SEND_MULTIPLE
     * intent still carries the attachments. No MIME type is set, and the e-mail extras are always
     * attached.
     */
    public static boolean ShareContentViaEmail(Activity activity, String packageName, int requestCode, String title, String[] filePaths, String type, String[] emails, String emailSubject, String emailText)
    {
        try
        {
            Intent emailIntent =  new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailText);
            
            intent.setSelector( emailIntent );
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String filePath: filePaths)
            {
                File newFile = new File(filePath);
                uris.add(FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileprovider", newFile));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
            return true;
        } catch (Exception exception)
        {
            android.util.Log.i("NCH", "LJIntent::ShareContentViaEmail", exception);
        }
        return false;
    }
}
