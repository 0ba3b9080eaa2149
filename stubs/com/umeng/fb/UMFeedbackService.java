// Stand-in for the Umeng SDK class UMFeedbackService: without the feedback server, a dialog
// appends the user's text to feedback.txt in the app's files directory.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Unlike Umeng, whose method opens its own feedback screen, this shows a plain dialog, and the
 * thanks toast appears even if the write fails.
 */
public class UMFeedbackService {
    public static void openUmengFeedbackSDK(Activity activity) {
        EditText input = new EditText(activity);
        input.setHint("请输入您的意见");
        new AlertDialog.Builder(activity)
                .setTitle("意见反馈")
                .setView(input)
                .setPositiveButton("发送", (dialog, which) -> {
                    File file = new File(activity.getFilesDir(), "feedback.txt");
                    try (Writer w = new OutputStreamWriter(
                            new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                        w.write(input.getText().toString() + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
