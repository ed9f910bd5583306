/*
 * Shows another user's profile in a full-width dialog anchored to the bottom. newInstance packs
 * the nickname, signature and large avatar URL into the fragment arguments. onCreateView inflates
 * and caches the views, and onActivityCreated reads the arguments back and fills them in, so the
 * data survives fragment re-creation through the arguments bundle. onCreateDialog only sets up the
 * window: no title, a transparent background, bottom gravity, and cancel on outside touch.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.livemodule.R;

public class RoomUserDetailsDialog extends DialogFragment {


    private TextView usernameView;
    private EaseImageView userAvatarIv;

    private String nickyName;
    private String signature;
    private String avatar;

    private TextView userSignTv;
    private View detail_layout;

    public RoomUserDetailsDialog() {
    }

    public static RoomUserDetailsDialog newInstance(UserOtherInfo userOtherInfo) {
        RoomUserDetailsDialog fragment = new RoomUserDetailsDialog();
        // A null profile leaves the fragment without arguments, so the dialog opens with its
        // layout defaults and the detail section is not made visible here. userOtherInfo.avatar
        // must be non-null, because its large field is read directly.
        if (userOtherInfo != null) {
            Bundle args = new Bundle();

            args.putString("nickyName", userOtherInfo.nickyName);
            args.putString("signature", userOtherInfo.signature);
            args.putString("avatar", userOtherInfo.avatar.large);

            fragment.setArguments(args);
        }
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_user_details, container, false);

        usernameView = (TextView) view.findViewById(R.id.tv_username);
        userAvatarIv = (EaseImageView) view.findViewById(R.id.user_detail_avatar);
        userSignTv = (TextView) view.findViewById(R.id.user_detail_sign);
        detail_layout = view.findViewById(R.id.detail_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call places the view from onCreateView into the dialog, replacing the layout
        // set in onCreateDialog, so the views filled below are the ones shown.
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            nickyName = getArguments().getString("nickyName");
            signature = getArguments().getString("signature");
            avatar = getArguments().getString("avatar");
            // Each field is set only when present; a missing value keeps the layout's default.
            if (nickyName != null)
                usernameView.setText(nickyName);
            if (avatar != null)
                Glide.with(ApplicationProxy.getInstance().getApplication()).load(avatar)
                        .into(userAvatarIv);
            if (signature != null)
                userSignTv.setText(signature);

            detail_layout.setVisibility(View.VISIBLE);
        }
    }

    public interface UserDetailsDialogListener {
        void onMentionClick(String name);
    }

    private UserDetailsDialogListener dialogListener;

    public void setUserDetailsDialogListener(UserDetailsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.room_user_details_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_room_user_details);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity with match-parent width makes the window a full-width sheet along the
        // screen's bottom edge.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
