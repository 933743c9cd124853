/*
 * Builds a two-item dialog for a web page without showing it. The first item shares the page as
 * plain text through the system chooser, and the second asks the caller to refresh.
 */
package com.dravevel.resource.resource.investigation.newutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public class ShareUtils {

    /** 分享/刷新 选择框；点击任一项后对话框自动关闭 */
    public static Dialog initShareDialog(final Activity activity, final String url, final String title,
                                        String id, String imageUrl, final String text,
                                        final onWebRefresh listener) {
        return new AlertDialog.Builder(activity)
                .setItems(new String[]{"分享链接", "刷新"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in the array above.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            // E.g. text "Read this" and url "u" send "Read this u".
                            intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                            activity.startActivity(Intent.createChooser(intent, title));
                        } else if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                })
                .create();
    }

    public interface onWebRefresh {
        void onRefresh();
    }
}
