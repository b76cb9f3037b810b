/*
 * Shows and edits the current user's profile: avatar, nickname, account, birthday, province,
 * gender, student number and name, and organisation with departments. Row taps open picker or
 * editor dialogs, which post their choices back as EventBus events; the subscriber methods turn
 * each choice into a UserInfoUpdater.modifyUserInfo call with a numeric field code. The outcome
 * returns as an "edit_info_success" or "edit_info_fail" broadcast caught by EditInfoReceiver,
 * which refreshes only the affected row through handleEditResult. Avatars go through
 * PictureSelector camera or gallery with a square crop, then onActivityResult and
 * handleCroppedImage. Organisation data comes from LiveData on BaseApplication, observed for as
 * long as the view lives.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.syvevik.awBs2e4.R;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.image.PictureImageEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.fragment.dialog.HeadPickerDialog;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.BirthdayPickerDialog;
import com.bravano.vvportal.fragment.dialog.GenderPickedEvent;
import com.bravano.vvportal.fragment.dialog.GenderPickerDialog;
import com.bravano.vvportal.fragment.dialog.OrgPickerDialog;
import com.bravano.vvportal.fragment.dialog.ProvincePickedEvent;
import com.bravano.vvportal.fragment.dialog.ProvincePickerDialog;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.loader.UserInfoUpdater;
import com.bravano.vvportal.widget.EditInfoBtn;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.WorkerResult;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for the profile editor; it is its own click listener for every row and the
 * HeadPickerDialog listener for the camera and gallery choices.
 */
public class EditInfoFragment extends BaseFragment implements View.OnClickListener, HeadPickerDialog.HeadPickerListener {

    /**
     * Per-instance request tag built in onCreate from the class name plus the current time, so
     * onDestroy cancels only this instance's requests.
     */
    private String tag;
    /**
     * Notified after a successful head or nickname edit; handleEditResult calls it without a null
     * check, so set it before those edits can complete.
     */
    private EditInfoCallback callback;
    /**
     * Called when the title bar's return button is pressed; a null value makes the press do
     * nothing.
     */
    private FragmentListener returnCallback;

    /**
     * Set in onAttach and cleared in onDetach; the host must be a BaseActivity or the cast in
     * onAttach throws ClassCastException.
     */
    private BaseActivity hostActivity;
    private FragmentManager fragmentManager;

    private PopupFragmentTitle titleBar;
    private View nickNameRow, headRow, accountRow, birthdayRow, provinceRow, genderRow ,stuNumRow ,stuNameRow;
    private View modifyPasswordRow;

    private CircleImageView headImage;
    private TextView nickNameText, accountText, birthdayText, provinceText, genderText, stuNumText, stuNameText;
    /**
     * Province names from resources; entry i corresponds to the stored user value i + 1, and
     * values of 0 or less mean no province.
     */
    private String[] provinces;

    /**
     * Pixel size of the avatar, used both as the crop width and height and as the divisor for the
     * decode sample size.
     */
    private int headSize;

    /**
     * ButterKnife fills these in onCreateView and releases them in onDestroyView through unbinder.
     */
    @BindView(R.id.group_eib_department)
    LinearLayout groupDepartment;
    @BindView(R.id.group_org)
    View groupOrg;
    @BindView(R.id.eib_org_name)
    EditInfoBtn eibOrgName;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view between
     * onDestroyView and onDestroy.
     */
    private EditInfoReceiver receiver;
    private Unbinder unbinder;

    /**
     * Implemented by the host to react when profile data shown elsewhere has changed.
     */
    public interface EditInfoCallback {

        void onNickNameChanged();

        void onHeadChanged();

    }

    /**
     * Takes no arguments; every value shown is read from BaseApplication at view creation.
     */
    public static EditInfoFragment newInstance() {
        return new EditInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is used instead of the context argument, so the host activity itself must be
        // a BaseActivity.
        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time suffix keeps two instances of this fragment from sharing a tag and cancelling
        // each other's requests.
        tag = EditInfoFragment.class.getSimpleName() + System.currentTimeMillis();

        // The activity's fragment manager hosts all dialogs opened here, so their tags must stay
        // unique across the activity.
        fragmentManager = hostActivity.getSupportFragmentManager();

        headSize = hostActivity.getResources().getDimensionPixelSize(R.dimen.personal_iv_user_head_size);
        provinces = hostActivity.getResources().getStringArray(R.array.province);

        // Registered here rather than with the view so it pairs with the unregister in onDestroy.
        registerEditInfoReceiver();
    }

    /**
     * Order matters: ButterKnife and bindViews must fill the fields before listeners are set and
     * before refreshAllViews writes to them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_info, container, false);
        unbinder = ButterKnife.bind(this, v);
        bindViews(v);
        setClickListeners();
        refreshAllViews();
        // After recreation a HeadPickerDialog may be restored by the fragment manager without a
        // listener; this reattaches this fragment to it.
        attachHeadPickerCallback();
        showHeadImage();
        // Consuming every touch keeps taps from falling through to views under this fragment.
        v.setOnTouchListener((v1, event) -> true);

        // Paired with the unregister in onDestroyView, so dialog events are only handled while the
        // view exists.
        EventBus.getDefault().register(this);

        /*
         * 机构
         */
        BaseApplication.instance.getOrgList().observe(getViewLifecycleOwner(), this::updateOrgGroup);
        // Both observers use the view lifecycle owner, so they stop with the view; the org list
        // drives the row's tag, clickability and visibility, the current org fills its name and
        // departments.
        BaseApplication.instance.getCurrentOrg().observe(getViewLifecycleOwner(), this::updateOrgView);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (!list.isEmpty()) {
                String filePath = list.get(0).getCutPath();
                handleCroppedImage(Uri.fromFile(new File(filePath)));
            }

        }
    }

    /**
     * Stores the head and nickname change listener; replaces any earlier one.
     */
    public void setCallback(EditInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the listener run by the title bar's return button.
     */
    public void setListener(FragmentListener returnCallback) {
        this.returnCallback = returnCallback;
    }

    /**
     * Finds the head picker by the "frag_head" tag used in showHeadPicker; nothing happens when no
     * such dialog is showing.
     */
    private void attachHeadPickerCallback() {

        Fragment f = fragmentManager.findFragmentByTag("frag_head");
        if (f != null) {
            HeadPickerDialog dialog = (HeadPickerDialog) f;
            dialog.setListener(this);
        }
    }

    /**
     * Listens for both edit outcomes; EditInfoReceiver further filters them by worker flag.
     */
    private void registerEditInfoReceiver() {
        receiver = new EditInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("edit_info_fail");
        filter.addAction("edit_info_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(receiver);
        // Cancels only requests tagged with this instance's tag, before the base class tears down.
        BaseApplication.instance.cancelRequests(tag);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Must precede unbind so that no event handler reaches views whose bindings have been
        // released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment does not keep the detached activity alive.
        hostActivity = null;
        super.onDetach();
    }

    /**
     * Looks up the rows that ButterKnife does not bind; every field set here is used by
     * setClickListeners and refreshAllViews.
     */
    private void bindViews(View v) {

        titleBar = v.findViewById(R.id.pft_edit_info);

        modifyPasswordRow = v.findViewById(R.id.rl_edit_info_modify_password);

        headRow = v.findViewById(R.id.rl_edit_info_head);
        headImage = v.findViewById(R.id.iv_edit_info_head);

        accountRow = v.findViewById(R.id.rl_edit_info_account);
        accountText = v.findViewById(R.id.tv_edit_info_account);

        birthdayRow = v.findViewById(R.id.rl_edit_info_birthday);
        birthdayText = v.findViewById(R.id.tv_edit_info_birthday);

        provinceRow = v.findViewById(R.id.rl_edit_info_province);
        provinceText = v.findViewById(R.id.tv_edit_info_province);

        genderRow = v.findViewById(R.id.rl_edit_info_gender);
        genderText = v.findViewById(R.id.tv_edit_info_gender);

        nickNameRow = v.findViewById(R.id.rl_edit_info_nick_name);
        nickNameText = v.findViewById(R.id.tv_edit_info_nick_name);

        stuNumRow = v.findViewById(R.id.rl_edit_info_stu_num);
        stuNumText = v.findViewById(R.id.tv_edit_info_stu_num);

        stuNameRow = v.findViewById(R.id.rl_edit_info_stu_name);
        stuNameText = v.findViewById(R.id.tv_edit_info_stu_name);
    }

    /**
     * All rows share onClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        nickNameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        provinceRow.setOnClickListener(this);
        modifyPasswordRow.setOnClickListener(this);
        headRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        stuNumRow.setOnClickListener(this);
        stuNameRow.setOnClickListener(this);

        titleBar.setPTFReturnCallback(() -> {
            if (returnCallback != null) {
                returnCallback.onReturn();
            }
        });
        // The title style depends on whether the host is a MicroLibActivity and on the host's own
        // title style.
        titleBar.setStyle(hostActivity instanceof MicroLibActivity, hostActivity.getTitleStyle());
    }

    /**
     * Fills every row from the current user; when there is no current user the method does
     * nothing, leaving the layout's defaults in place.
     */
    private void refreshAllViews() {
        if (BaseApplication.instance.getCurrentUser() != null) {

            // Setting a listener makes the row clickable, but updateOrgGroup runs later, when
            // LiveData delivers after the view starts, so its setClickable call decides the final
            // state.
            eibOrgName.setOnClickListener(v -> onOrgNameClicked());

            if (BaseApplication.instance.getCurrentUser().canModifyPassword()) {
                modifyPasswordRow.setVisibility(View.VISIBLE);
            } else {
                modifyPasswordRow.setVisibility(View.GONE);
            }

            // Account text precedence: path if present, else tag, else a bind prompt when binding
            // is allowed and tag2 is empty, else tag2; for example empty path, empty tag,
            // canBindAccount true and empty tag2 shows the clickable prompt.
            if (TextUtils.isEmpty(BaseApplication.instance.getCurrentUser().path)) {
                if (!TextUtils.isEmpty(BaseApplication.instance.getCurrentUser().tag)) {
                    TextViewUtils.setTextIfValid(accountText, BaseApplication.instance.getCurrentUser().tag);
                } else {
                    if (BaseApplication.instance.getCurrentUser().canBindAccount() && TextUtils.isEmpty(BaseApplication.instance.getCurrentUser().tag2)) {
                        TextViewUtils.setTextFromRes(accountText, R.string.edit_info_bind_account);
                        accountText.setTextColor(Color.parseColor("#67b214"));
                        accountRow.setClickable(true);
                    } else {
                        TextViewUtils.setTextIfValid(accountText, BaseApplication.instance.getCurrentUser().tag2);
                        accountText.setTextColor(Color.parseColor("#8a8a8a"));
                        accountRow.setClickable(false);
                    }
                }
            } else {
                TextViewUtils.setTextIfValid(accountText, BaseApplication.instance.getCurrentUser().path);
                accountRow.setClickable(false);
            }

            if (BaseApplication.instance.getCurrentUser().remark != null) {
                nickNameText.setText(BaseApplication.instance.getCurrentUser().remark);
            }

            // Zero means no birthday; any other value is treated as epoch milliseconds and
            // formatted with the shared date format.
            long birthdayTime = BaseApplication.instance.getCurrentUser().price;
            if (birthdayTime == 0) {
                birthdayText.setText("");
            } else {
                TextViewUtils.setTextIfValid(birthdayText, DateFormats.getDateFormat().format(new Date(BaseApplication.instance.getCurrentUser().price)));
            }

            // flag is a 1-based province index, so flag 3 shows provinces[2] and flag 0 shows
            // nothing.
            if (BaseApplication.instance.getCurrentUser().flag <= 0) {
                TextViewUtils.setTextIfValid(provinceText, "");
            } else {
                TextViewUtils.setTextIfValid(provinceText, provinces[BaseApplication.instance.getCurrentUser().flag - 1]);
            }

            // subType 1 shows male, 2 shows female, and any other value clears the text.
            if (BaseApplication.instance.getCurrentUser().subType == 1) {
                genderText.setText(getResources().getString(R.string.gender_male));
            } else if (BaseApplication.instance.getCurrentUser().subType == 2) {
                genderText.setText(getResources().getString(R.string.gender_female));
            } else {
                genderText.setText("");
            }

            // Student rows appear only when the app config enables them and the user is not a
            // guest.
            if (BaseApplication.instance.appConfig.isStudentInfoEnabled() && !BaseApplication.instance.getCurrentUser().isGuest()) {
                stuNumRow.setVisibility(View.VISIBLE);
                stuNameRow.setVisibility(View.VISIBLE);
                updateStuNumView();
                updateStuNameView();
            } else {
                stuNumRow.setVisibility(View.GONE);
                stuNameRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the picker only when org support is on and updateOrgGroup has stored a non-empty list
     * in the row's tag.
     */
    private void onOrgNameClicked() {
        if (BaseApplication.instance.appConfig.isOrgEnabled()) {
            if (CollectionUtils.isNotEmpty((List<OrgBean>) eibOrgName.getTag())) {
                showOrgPicker();
            }
        }
    }

    /**
     * Stores the org list in the row's tag for onOrgNameClicked, and hides the whole group when
     * orgs are disabled or the list is null or empty.
     */
    private void updateOrgGroup(List<OrgBean> list) {
        if (BaseApplication.instance.appConfig.isOrgEnabled() && CollectionUtils.isNotEmpty(list)) {
            eibOrgName.setTag(list);
            // several organizations can be switched through the picker
            if (list.size() > 1) {
                eibOrgName.setClickable(true);
                eibOrgName.showArrow();
            } else {
                eibOrgName.setClickable(false);
                eibOrgName.hideArrow();
            }
            groupOrg.setVisibility(View.VISIBLE);
        } else {
            groupOrg.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the department rows on every call; removeAllViews first prevents rows from piling
     * up, so two departments always give exactly two rows.
     */
    private void updateOrgView(OrgBean bean) {
        if (BaseApplication.instance.appConfig.isOrgEnabled() && bean != null) {
            eibOrgName.setTV1(R.string.org_name);
            eibOrgName.setTV2(bean.getDisplayName());
            List<String> departments = bean.getDepartments();
            groupDepartment.removeAllViews();
            if (CollectionUtils.isNotEmpty(departments)) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (String department : departments) {
                    // Inflating with attachToRoot false and then calling addView lets the layout
                    // parameters come from groupDepartment.
                    EditInfoBtn btn = (EditInfoBtn) inflater.inflate(R.layout.layout_eib, groupDepartment, false);
                    btn.setTV1(R.string.org_dep);
                    btn.setTV2(department);
                    groupDepartment.addView(btn);
                }
            }
            eibOrgName.setVisibility(View.VISIBLE);
        } else {
            eibOrgName.setVisibility(View.GONE);
        }
    }

    private void updateStuNumView() {
        // A null student number leaves the previous text in place rather than clearing it.
        if (BaseApplication.instance.getCurrentUser().name != null) {
            stuNumText.setText(BaseApplication.instance.getCurrentUser().name);
        }
    }

    private void updateStuNameView() {
        // Unlike the student number, an empty value here clears the text to an empty string.
        String stuName = "";

        if (!TextUtils.isEmpty(BaseApplication.instance.getCurrentUser().cover)) {
            stuName = BaseApplication.instance.getCurrentUser().cover;
        }

        stuNameText.setText(stuName);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when there is no user or the user's type is 2, and repeated fast taps
        // are dropped next.
        if (BaseApplication.instance.getCurrentUser() == null || BaseApplication.instance.getCurrentUser().type == 2)
            return;

        if (DisplayUtils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.rl_edit_info_head:
                showHeadPicker();
                break;
            case R.id.rl_edit_info_account:
                hostActivity.openBindAccount();
                break;
            case R.id.rl_edit_info_birthday:
                showBirthdayPicker();
                break;
            case R.id.rl_edit_info_gender:
                showGenderPicker();
                break;
            case R.id.rl_edit_info_nick_name:
                // The same editor dialog serves nickname, student number and student name, told
                // apart by the type 1, 3 or 4 it is given.
                showNickNameEditor(BaseApplication.instance.getCurrentUser().remark, 1);
                break;
            case R.id.rl_edit_info_stu_num:
                showNickNameEditor(BaseApplication.instance.getCurrentUser().name, 3);
                break;
            case R.id.rl_edit_info_stu_name:
                showNickNameEditor(BaseApplication.instance.getCurrentUser().cover, 4);
                break;
            case R.id.rl_edit_info_province:
                showProvincePicker();
                break;
            case R.id.rl_edit_info_modify_password:
                showModifyPasswordDialog();
                break;
        }
    }

    /**
     * The fixed tag lets removeNickNameFragment find and close the editor once the edit succeeds.
     */
    private void showNickNameEditor(String content, int type) {
        NickNameDialog.newInstance(content, type).show(fragmentManager, "frag_mod_nick_name");
    }

    /**
     * Can run from the broadcast receiver, which stays registered until onDestroy;
     * commitAllowingStateLoss avoids an IllegalStateException if the state has already been saved.
     */
    private void removeNickNameFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("frag_mod_nick_name");
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The "frag_head" tag must match the one attachHeadPickerCallback looks up.
     */
    private void showHeadPicker() {
        HeadPickerDialog dialog = HeadPickerDialog.newInstance();
        dialog.setListener(this);
        dialog.show(fragmentManager, "frag_head");
    }

    @Override
    public void openCameraWithPermission() {
        AndPermission.with(this).runtime().permission("android.permission.CAMERA").rationale((context, data, executor) -> {
            hostActivity.showPermissionRationale(R.string.cam_request, context, data, executor);
        }).onGranted(data -> openCameraForHead()).onDenied(data -> hostActivity.showToast(R.string.cam_deny)).start();
    }

    /**
     * Takes one photo and crops it to a headSize square with a circular dim layer; the result
     * returns through onActivityResult with CHOOSE_REQUEST.
     */
    private void openCameraForHead() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(new PictureImageEngine())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(headSize, headSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void openGalleryWithPermission() {
        AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .rationale((context, data, executor) -> {
                    hostActivity.showPermissionRationale(R.string.sd_request, context, data, executor);
                }).onGranted(data -> openGalleryForHead()).onDenied(data -> hostActivity.showToast(R.string.sd_deny)).start();
    }

    /**
     * Uses the same crop options as the camera so both sources give an avatar of the same size and
     * shape.
     */
    private void openGalleryForHead() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new PictureImageEngine())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(headSize, headSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 处理裁剪完图片
     *
     * @param uri 图片uri
     */
    private void handleCroppedImage(Uri uri) {
        // Decodes twice: the first pass reads only the bounds, the second decodes the pixels with
        // a sample size based on them.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = BaseApplication.instance.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Example: a 600 by 400 image with headSize 200 gives ratios 3 and 2, an integer
            // average of 2, so the bitmap is decoded at half size; BitmapFactory treats a sample
            // size below 1 as 1.
            int outHeightRatio = options.outHeight / headSize;
            int outWeightRatio = options.outWidth / headSize;
            int ratio = (outHeightRatio + outWeightRatio) / 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = ratio;
            Bitmap bitmap;
            try (InputStream in = BaseApplication.instance.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

            // The bitmap is saved to the cache before the upload request, which is sent with a
            // null value.
            CacheFiles.saveHeadBitmap(bitmap);

            // The request is sent only when decoding produced a bitmap; field code 4 matches the
            // head branch in handleEditResult.
            if (bitmap != null) {
                if (ApiRequests.isNetworkAvailable()) {
                    UserInfoUpdater.modifyUserInfo(4, null);
                } else {
                    hostActivity.showNetworkError();
                }
            }
        } catch (IOException e) {
            // A failure to open or read the image is only logged, so the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Public so the avatar can be reloaded on demand; it loads the current avatar URL with the
     * default avatar resource from BookSetUtils2.
     */
    public void showHeadImage() {
        if (BaseApplication.instance.getCurrentUser() != null) {
            String url = ImageLoader2.getAvatarUrl();
            ImageLoader2.loadAvatar(BookSetUtils2.getUserAvatarRes(), this, headImage, url);
        }
    }

    /**
     * Starts at the user's stored birthday value; the type 1 passed here is what onDatePicked
     * checks, and the gender and province pickers follow the same pattern.
     */
    private void showBirthdayPicker() {
        BirthdayPickerDialog.newInstance(BaseApplication.instance.getCurrentUser().price, 1).show(fragmentManager, "frag_date_picker");
    }

    private void showGenderPicker() {
        GenderPickerDialog.newInstance(1).show(fragmentManager, "frag_gender_picker");
    }

    private void showProvincePicker() {
        ProvincePickerDialog.newInstance(1).show(fragmentManager, "frag_province_picker");
    }

    /**
     * Shown only through onOrgNameClicked, which first checks the org list.
     */
    private void showOrgPicker() {
        OrgPickerDialog.newInstance().show(fragmentManager, "frag_org_picker");
    }

    private void showModifyPasswordDialog() {
        ModifyPasswordDialog.newInstance().show(fragmentManager, "frag_mod_pwd");
    }

    /**
     * Shared by the failure paths of EditInfoReceiver.
     */
    private void showEditFailedToast() {
        hostActivity.showToast(R.string.modify_fail);
    }

    /**
     * Refreshes only the row that the field code names: 5 or 6 student rows, 4 avatar, 3 nickname,
     * 1 province, 2 gender, 0 birthday; the success toast follows for every field while a user
     * exists.
     */
    private void handleEditResult(int field) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            if (field == 5 || field == 6) {
                updateStuNumView();
                updateStuNameView();
                removeNickNameFragment();
            } else if (field == 4) {
                showHeadImage();
                // The host is told after the avatar reloads so it can refresh its own copy.
                callback.onHeadChanged();
            } else {
                if (field == 3) {
                    if (BaseApplication.instance.getCurrentUser().remark != null) {
                        nickNameText.setText(BaseApplication.instance.getCurrentUser().remark);
                    }
                    // The editor dialog is closed only on success, so a failed edit leaves it open
                    // for another try.
                    removeNickNameFragment();
                    callback.onNickNameChanged();
                } else if (field == 1) {
                    // Same 1-based mapping as refreshAllViews: flag 5 shows provinces[4].
                    TextViewUtils.setTextIfValid(provinceText, BaseApplication.instance.getCurrentUser().flag <= 0 ? "" : provinces[BaseApplication.instance.getCurrentUser().flag - 1]);

                } else if (field == 2) {
                    if (BaseApplication.instance.getCurrentUser().subType == 1) {
                        genderText.setText(getResources().getString(R.string.gender_male));
                    } else if (BaseApplication.instance.getCurrentUser().subType == 2) {
                        genderText.setText(getResources().getString(R.string.gender_female));
                    } else {
                        genderText.setText("");
                    }

                } else if (field == 0) {
                    long birthdayTime = BaseApplication.instance.getCurrentUser().price;
                    if (birthdayTime == 0) {
                        birthdayText.setText("");
                    } else {
                        TextViewUtils.setTextIfValid(birthdayText, DateFormats.getDateFormat().format(new Date(BaseApplication.instance.getCurrentUser().price)));
                    }
                }
            }
            hostActivity.showToast(R.string.modify_success);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NickNameEvent event) {
        // Only the editor types opened from onClick are accepted; the event carries its own field
        // code and content, which are sent unchanged.
        if(event.type == 1 || event.type == 3 || event.type == 4) {
            if (ApiRequests.isNetworkAvailable()) {
                UserInfoUpdater.modifyUserInfo(event.field, event.content);
            } else {
                hostActivity.showNetworkError();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProvincePicked(ProvincePickedEvent ppe) {
        // Maps the picked name back to its 1-based index; a name not found in provinces leaves the
        // index at 0, the value meaning no province.
        if (ppe.type == 1) {
            int provinceIndex = 0;
            for (int i = 0; i < provinces.length; i++) {
                if (ppe.province.equals(provinces[i])) {
                    provinceIndex = i + 1;
                    break;
                }
            }

            if (ApiRequests.isNetworkAvailable()) {
                UserInfoUpdater.modifyUserInfo(1, provinceIndex);
            } else {
                hostActivity.showNetworkError();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(GenderPickedEvent gpe) {
        // Gender is sent with field code 2, the code handleEditResult uses to refresh the gender
        // row.
        if (gpe.type == 1) {
            if (ApiRequests.isNetworkAvailable()) {
                UserInfoUpdater.modifyUserInfo(2, gpe.gender);
            } else {
                hostActivity.showNetworkError();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent dpe) {
        // The date is sent with field code 0, matching the birthday branch of handleEditResult.
        if (dpe.type == 1) {
            if (ApiRequests.isNetworkAvailable()) {
                UserInfoUpdater.modifyUserInfo(0, dpe.date);
            } else {
                hostActivity.showNetworkError();
            }
        }
    }

    /**
     * Turns edit outcome broadcasts into UI updates; only broadcasts with worker flag 50 are acted
     * on, and a missing flag reads as -1.
     */
    class EditInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                int workerFlag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                // A success broadcast still counts as failure unless its result code is 1; with
                // code 1, a missing field extra reads as -1 and is ignored.
                if (action.equals("edit_info_success")) {
                    WorkerResult result = (WorkerResult) intent.getSerializableExtra("KEY_WORKER_DATA");
                    if (workerFlag == 50) {
                        int field = intent.getIntExtra("KEY_WORKER_DATA_2", -1);
                        if (result.code == 1) {
                            if (field != -1) {
                                handleEditResult(field);
                            }
                        } else {
                            showEditFailedToast();
                        }
                    }

                } else if (action.equals("edit_info_fail")) {
                    // A failure broadcast with the matching flag always shows the failure toast.
                    if (workerFlag == 50) {
                        showEditFailedToast();
                    }
                }
            }
        }
    }

}
