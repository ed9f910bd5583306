/*
 * A dialog with the CustomDialog style that shows upload progress and an extra status line;
 * touching outside it does not close it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import lib.kuaizhan.sohu.com.livemodule.R;

public class UploadDialog extends Dialog {

    private TextView tvProgress;
    private TextView tvAdditonl;

    public UploadDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * The text views are looked up in onCreate, which runs when the dialog is first created or
     * shown. Both setters therefore need that to have happened, or the fields are still null.
     */
    public void setProgressText(String progressText) {
        tvProgress.setText(progressText);
    }

    public void setAdditonalText(String additonalText) {
        tvAdditonl.setText(additonalText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_file);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvAdditonl = (TextView) findViewById(R.id.tv_additional);
        setCanceledOnTouchOutside(false);
    }
}
