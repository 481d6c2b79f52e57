/*
 * Drives the personal tab: a header area with avatar, name, certification badge and login button,
 * plus menu rows that each route to another screen through ARouter, some of them with a
 * RouteAuthCallback. The header reflects UserSession when the fragment starts and is redrawn on
 * bus events for login, logout, info completion and certification changes. Changing the avatar is
 * a chain of activity results. A picker dialog leads to the camera (request 2, after permission
 * request 1) or the album (23 or 24); every branch feeds cropImage (request 3), and a crop result
 * triggers uploadHeader. captureImagePath and cropImagePath carry the files between these steps
 * and are saved across recreation.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.UriUtils;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RequestParamsUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;
import com.dallavan.hlwyy.pub.helper.LoginChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.UUID;

/**
 * @desc 我的fragment
 */
public class MyFragment extends BaseFragment {

    /**
     * Header container; initViews resizes it to a fixed aspect ratio.
     */
    @BindView(R.id.top_layout)
    RelativeLayout mTopLayout;
    /**
     * Avatar; tapping it starts the avatar-change flow, but only when logged in.
     */
    @BindView(R.id.header_iv)
    CircleImageView mHeaderIv;
    @BindView(R.id.name_tv)
    TextView mNameTv;
    /**
     * Shown only while logged out; showLoggedInState hides it.
     */
    @BindView(R.id.login_tv)
    RoundTextView mLoginTv;
    /**
     * Certification badge; its drawable follows the user's certified flag, and it is hidden while
     * logged out.
     */
    @BindView(R.id.certificate_iv)
    ImageView mCertificateIv;
    @BindView(R.id.my_family_layout)
    LinearLayout mMyFamilyLayout;
    @BindView(R.id.record_appoint_layout)
    LinearLayout mRecordAppointLayout;
    @BindView(R.id.complete_info_layout)
    LinearLayout mCompleteInfoLayout;
    @BindView(R.id.fzpy_layout)
    LinearLayout mFzpyLayout;
    @BindView(R.id.zxwz_layout)
    LinearLayout mZxwzLayout;
    @BindView(R.id.gyjl_layout)
    LinearLayout mGyjlLayout;
    @BindView(R.id.account_query_layout)
    LinearLayout mAccountQueryLayout;
    @BindView(R.id.about_layout)
    LinearLayout mAboutLayout;
    @BindView(R.id.setting_layout)
    LinearLayout mSettingLayout;

    /**
     * Set in onCreateView and released in onDestroyView; unbinding nulls every bound view field.
     */
    Unbinder unbinder;

    /**
     * Routes navigated with this callback go through RouteAuthCallback; routes that call
     * navigation() with no arguments skip it.
     */
    private NavigationCallback navCallback;//跳转监听

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited from BaseFragment; it must be inflated before the binding below
        // can look up views in it.
        rootView = inflater.inflate(R.layout.app_fragment_my, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The paths are restored before anything else so that a camera or crop result arriving
        // after recreation still finds its file.
        if (savedInstanceState != null) {
            //相机或裁剪返回前页面可能已被回收
            captureImagePath = savedInstanceState.getString("captureImagePath");
            cropImagePath = savedInstanceState.getString("cropImagePath");
        }
        // The views are already bound here, because onCreateView runs before onActivityCreated.
        initViews();
        bindClickListeners();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onActivityCreated; both values are null until a
        // picture flow has started.
        outState.putString("captureImagePath", captureImagePath);
        outState.putString("cropImagePath", cropImagePath);
    }

    private void initViews() {
        // The click lambdas read this field when a tap happens, so it must be assigned before any
        // click can arrive.
        navCallback = new RouteAuthCallback();
        //适配顶部区域，使顶部区域在不同的分辨率下都能完整显示，并且还要保持图片本身的长宽比例不变
        //屏幕宽度减去dp_30
        int width = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_30);
        //重新设置layout的宽高
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopLayout.getLayoutParams();
        layoutParams.width = width;
        // The height keeps a 690:240 ratio to the width; e.g. a width of 990 px gives 990*240/690
        // = 344. Multiplying before dividing keeps integer precision.
        layoutParams.height = width * 240 / 690;
        mTopLayout.setLayoutParams(layoutParams);

        // Picks the initial header state; later changes arrive through onEventBus.
        if (UserSession.isLoggedIn()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    @SuppressLint("CheckResult")
    private void bindClickListeners() {
        //登录按钮
        RxViewUtils.throttledClicks(mLoginTv, v -> {
            ARouter.getInstance().build("/account/LoginActivity").navigation();
        });
        //已实名头图
        RxViewUtils.throttledClicks(mCertificateIv, v -> {
            // Only a logged-in user who is not certified is sent to certification; with no user or
            // a certified user the tap does nothing.
            if (UserSession.getLoginUser() != null && !UserSession.getLoginUser().isCertificated()) {
                ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", UserSession.getSelfFamilyVo()).navigation(context, navCallback);
            }
        });
        //亲友列表
        RxViewUtils.throttledClicks(mMyFamilyLayout, v -> {
            ARouter.getInstance().build("/family/MyFamilyListActivity").navigation(context, navCallback);
        });
        //预约记录
        RxViewUtils.throttledClicks(mRecordAppointLayout, v -> {
            ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation(context, navCallback);
        });
        //头像
        RxViewUtils.throttledClicks(mHeaderIv, v -> {
            //登录后才能修改头像
            if (LoginChecker.checkLogin()) {
                showSelectPicDialog();
            }
        });
        //完善个人信息
        RxViewUtils.throttledClicks(mCompleteInfoLayout, v -> {
            if (LoginChecker.checkLogin()) {
                FamilyVo familyVo = UserSession.getSelfFamilyVo();
                // isCanModify is passed as true only while the user's own family entry is not yet
                // certified.
                ARouter.getInstance().build("/family/CompleteInfoActivity").withParcelable("familyVo", familyVo).withBoolean("isCanModify", !familyVo.hasCertificated()).navigation();
            }
        });
        //复诊
        RxViewUtils.throttledClicks(mFzpyLayout, v -> {
            if (LoginChecker.checkLogin()) {
                // The URL is the app base URL, then a hash route, then the query string built by
                // RequestParamsUtils.
                String fzpyUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/medicalHistory/index?" + RequestParamsUtils.buildRequestParams();
                LogUtils.debug("TAG", "" + fzpyUrl);
                ARouter.getInstance().build("")
                        .withString("url", fzpyUrl)
                        .withBoolean("isRecord", true)
                        .navigation();
            }
        });
        //在线问诊
        RxViewUtils.throttledClicks(mZxwzLayout, v -> {
            if (LoginChecker.checkLogin()) {
                // Same URL scheme as the return-visit row; only the hash route differs.
                String fzpyUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/queryHistory/index?" + RequestParamsUtils.buildRequestParams();
                LogUtils.debug("TAG", "" + fzpyUrl);
                ARouter.getInstance().build("")
                        .withString("url", fzpyUrl)
                        .withBoolean("isRecord", true)
                        .navigation();
            }
        });
        //购药记录
        RxViewUtils.throttledClicks(mGyjlLayout, v -> {
            // Unlike the two rows above, this row has no login check and appends no request
            // params, only the base URL and hash route.
            ARouter.getInstance().build("/common/WebActivity")
                    .withString("title", "")
                    .withString("url", ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/orderHistory/index")
                    .navigation();
        });
        //账户查询
        RxViewUtils.throttledClicks(mAccountQueryLayout, v -> {
            ARouter.getInstance().build("/recharge/AccountQueryActivity").navigation(context, navCallback);
        });
        //设置
        RxViewUtils.throttledClicks(mSettingLayout, v -> {
            ARouter.getInstance().build("/app/SettingActivity").navigation();
        });
        //关于
        RxViewUtils.throttledClicks(mAboutLayout, v -> {
            ARouter.getInstance().build("/app/AboutActivity").navigation();
        });
    }

    /**
     * 弹出选择图片来源的dialog
     */
    private void showSelectPicDialog() {
        // Uses the CustomDialog style with a fixed dp_300 width; the height wraps the three
        // options.
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.app_dialog_select_pic, null);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixels(R.dimen.dp_300), ViewGroup.LayoutParams.WRAP_CONTENT));
        //拍照
        RxViewUtils.throttledClicks(dialogView.findViewById(R.id.camera_tv), v -> {
            // The dialog is dismissed first so it is gone before the camera or the permission
            // prompt takes over.
            dialog.dismiss();
            checkCameraPermission();
        });
        //相册
        RxViewUtils.throttledClicks(dialogView.findViewById(R.id.album_tv), v -> {
            dialog.dismiss();
            openAlbum();
        });
        //取消
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 检查拍照权限
     */
    private void checkCameraPermission() {
        // Before Android 6.0 the camera permission is granted at install, so the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission("android.permission.CAMERA")) {
                openCamera();
            } else {
                if (getActivity() != null) {
                    // Requested through the host activity with code 1, the code
                    // onRequestPermissionsResult checks before calling openCamera.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 1);
                }
            }
        } else {
            openCamera();
        }
    }

    //拍照得到的图片路径
    private String captureImagePath;

    /**
     * 打开相机
     */
    private void openCamera() {
        //判断是否检测到sd卡
        if (isSdCardMounted()) {
            // When external storage isn't mounted, nothing is launched and a toast is shown
            // instead.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //拍照保存的图片路径
            captureImagePath = newCaptureFilePath();
            // The new path is stored in the field before launching, because onActivityResult case
            // 2 reads it back to find the photo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0的适配
                Uri uri = getUriForFile(captureImagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                //6.0或更早版本的适配
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
            }
            // Request code 2 sends the result to the capture branch of onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            ToastUtils.showLongToast("");
        }
    }

    /**
     * 打开相册，选择照片
     */
    private void openAlbum() {
        //判断是否检测到sd卡
        if (isSdCardMounted()) {
            // GET_CONTENT with an openable image type lets any picker return an image URI.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0的适配
                Uri uri = getUriForFile(newPhotoFilePath());
                // On 7.0 and later, a FileProvider URI for a fresh photo path is offered as
                // EXTRA_OUTPUT, and the result comes back under code 24 instead of 23; case 24
                // converts the returned URI through FileProvider.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 24);
            } else {
                //6.0或更早版本的适配
                startActivityForResult(intent, 23);
            }
        } else {
            ToastUtils.showLongToast("");
        }
    }

    private Uri getUriForFile(String filePath) {
        // The authority is IAppService's getToken() plus ".provider". FileProvider throws
        // IllegalArgumentException if the authority matches no declared provider or the file lies
        // outside its configured paths; onActivityResult case 24 catches that exception.
        return FileProvider.getUriForFile(context, ARouter.getInstance().navigation(IAppService.class).getToken() + ".provider", new File(filePath));
    }

    /**
     * 拍照保存的原始照片路径
     */
    private String newCaptureFilePath() {
        // The millisecond timestamp gives each attempt its own name, headerCapture<millis>.jpg, in
        // the image cache dir.
        return UserSession.getImageCacheDir() + "headerCapture" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 相册中选取的照片的路径
     */
    private String newPhotoFilePath() {
        return UserSession.getImageCacheDir() + "headerPhoto" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 生成裁剪图片路径
     */
    private String newCropFilePath() {
        // Each crop gets a fresh file; the caller keeps the path in cropImagePath for the upload.
        return UserSession.getImageCacheDir() + "headerCrop" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 判断 sd卡 是否被挂载
     *
     * @return true:sd卡已安装；false:未安装
     */
    private boolean isSdCardMounted() {
        // Comparing with MEDIA_MOUNTED treats read-only, removed and other states as not mounted.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 检查权限
     *
     * @return true:有权限  false:没有权限
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Created lazily and reused across uploads; the loading dialog's cancel hook cancels whichever
     * request this field holds.
     */
    private ApiRequest uploadRequest;

    /**
     * 上传头像
     */
    private void uploadHeader() {
        // 显示等待框，取消时取消请求
        showLoadingDialog("", () -> RequestCanceller.cancel(uploadRequest));
        if (uploadRequest == null)
            uploadRequest = new ApiRequest();
        // Uploads the single cropped file under the logged-in user's id; the success callback's
        // second argument is the new avatar URL.
        uploadRequest.setUrl("upload/header")
                .addParam("uid", "" + UserSession.getLoginUser().id)
                .setFiles(new String[]{cropImagePath})
                .setSuccessListener((msg, header, data) -> {
                    // An empty header means no new avatar came back, so only the message is shown
                    // and the session is left unchanged.
                    if (!TextUtils.isEmpty(header)) {
                        LoginUserVo loginUserVo = UserSession.getLoginUser();
                        loginUserVo.header = header;
                        // The updated user is persisted before the reload, so the session and the
                        // view agree.
                        UserSession.saveLoginUser(loginUserVo);
                        //加载新头像
                        loadHeader(header);
                        ToastUtils.showLongToast("头像上传成功");
                    }else {
                        ToastUtils.showShortToast(msg);
                    }
                }).setFailListener((code, msg) -> {
            // A failure shows the returned message; the finish listener below closes the loading
            // dialog.
            ToastUtils.showShortToast(msg);
        }).setFinishListener(() -> {
            //关闭等待框
            dismissLoadingDialog();
        }).upload();
    }

    //裁剪图片路径
    private String cropImagePath;

    /**
     * 裁剪照片
     */
    public void cropImage(Uri uri) {
        // A null URI, e.g. from an album result without data, ends the flow silently.
        if (uri == null) {
            return;
        }
        // The crop path is stored before launching; uploadHeader reads it when code 3 returns.
        cropImagePath = newCropFilePath();
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0适配
            Uri outputUri = Uri.fromFile(new File(cropImagePath));
            //剪裁后的图片要保存到对应的uri地址中
            cropIntent.setDataAndType(uri, "image/*");
            // The crop output goes to a plain file URI in the image cache dir, while the input may
            // be a FileProvider URI; that is why read and write grants are added.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            //6.0适配
            Uri outputUri = Uri.fromFile(new File(cropImagePath));
            // On 4.4 to 6.0 a document URI from the picker is first resolved to a real path; if
            // that fails, no data is set on the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String path = UriUtils.getPath(context, uri);
                if (path != null) {
                    cropIntent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                }
            } else {
                cropIntent.setDataAndType(uri, "image/*");
            }
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        cropIntent.putExtra("crop", "true");
        // The crop is square, 1:1 at 250 by 250 px; return-data false makes the result go to
        // EXTRA_OUTPUT rather than as a bitmap in the result intent.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 250);
        cropIntent.putExtra("outputY", 250);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Code 3 makes onActivityResult start the upload.
        startActivityForResult(cropIntent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch decides on non-null data or on the capture file, not on resultCode.
        switch (requestCode) {
            case 2://拍照返回
                // The camera writes to captureImagePath, so the file existing is taken to mean a
                // photo was taken.
                File headerIconTemp = new File(captureImagePath);
                if (headerIconTemp.exists()) {
                    if (isSdCardMounted()) {
                        //7.0及以上通过FileProvider获取uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = getUriForFile(captureImagePath);
                            cropImage(uri);
                        } else {
                            cropImage(Uri.fromFile(new File(captureImagePath)));
                        }
                    } else {
                        ToastUtils.showLongToast("未找到存储卡，无法存储照片！");
                    }
                }
                break;
            case 3://裁剪返回
                // The crop writes its image to cropImagePath; a non-null data intent is taken as
                // completion.
                if (data != null) {
                    //上传头像到服务器
                    uploadHeader();
                }
                break;
            case 23://相册返回(7.0以下)
                if (data != null) {//相册返回
                    cropImage(data.getData());
                }
                break;
            case 24://相册返回(7.0)
                if (data != null) {
                    //先将相册uri转为文件路径，再通过FileProvider获取uri；取不到路径时用相册返回的uri
                    String path = UriUtils.getPath(context, data.getData());
                    Uri uri = data.getData();
                    try {
                        if (path != null) uri = getUriForFile(path);
                    } catch (IllegalArgumentException e) {
                        //路径不在FileProvider目录下，同样用相册返回的uri
                    }
                    cropImage(uri);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // Permission Denied
                ToastUtils.showLongToast("");
            }
        }
    }

    /**
     * 加载头像
     */
    private void loadHeader(String url) {
        //每次使用随机签名，避免显示缓存中的旧头像
        Glide.with(context).load(url).apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString())).placeholder(R.drawable.app_header_default).error(R.drawable.app_header_default)).into(mHeaderIv);
    }

    /**
     * 展示登录后的状态
     */
    private void showLoggedInState() {
        //隐藏登录按钮
        mLoginTv.setVisibility(View.GONE);
        //加载头像
        loadHeader(UserSession.getLoginUser().header);
        //姓名
        mNameTv.setVisibility(View.VISIBLE);
        // Reads UserSession.getLoginUser() without a null check; every caller reaches this only
        // when logged in or after a login-related event.
        mNameTv.setText(UserSession.getLoginUser().getName());
        //已实名头图
        mCertificateIv.setVisibility(View.VISIBLE);
        // The badge stays visible while logged in; only its drawable switches between certified
        // and not certified.
        if (UserSession.getLoginUser().isCertificated()) {
            mCertificateIv.setImageResource(R.drawable.app_certificated);
        } else {
            mCertificateIv.setImageResource(R.drawable.app_not_certificate);
        }
    }

    /**
     * 展示登出后的状态
     */
    private void showLoggedOutState() {
        //登录按钮
        mLoginTv.setVisibility(View.VISIBLE);
        //头像
        mHeaderIv.setImageResource(R.drawable.app_header_default);
        //姓名
        mNameTv.setVisibility(View.GONE);
        //已实名头图
        mCertificateIv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound view; calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onEventBus(Event event) {
        // Event names not listed here are ignored.
        switch (event.name) {
            case "LoginSuccessEvent"://登录成功
                showLoggedInState();
                break;
            case "LogoutEvent"://登出
                showLoggedOutState();
                break;
            case "CompleteInfoSuccessEvent"://完善个人信息成功
                //重新刷新数据
                showLoggedInState();
                break;
            case "CertificateSuccessEvent"://实名认证成功(刷新图标)
                // event.data is unboxed as a boolean; only true changes the icon, and false leaves
                // the current one.
                if ((boolean) event.data)
                    mCertificateIv.setImageResource(R.drawable.app_certificated);
                break;
            case "UpdateToUnCertificateEvent"://实名认证信息有更新(需要重新认证)
                // Certification is no longer valid, so the badge reverts without checking the
                // session.
                mCertificateIv.setImageResource(R.drawable.app_not_certificate);
                break;
        }
    }

}
