/*
 * Collects the patient, disease name, description and up to six pictures for an appointment, then
 * forwards them with the incoming doctor, date, time flag and number to the confirmation page. On
 * create it opens the family-member picker at once, and the chosen member comes back as a
 * ChangeFamilyEvent. picPaths mirrors the FlowLayout tiles, with an addPicMarker entry standing
 * for the trailing add tile. Picking passes a camera permission check and then Matisse, whose
 * result is merged into picPaths before the tiles are rebuilt. submitDescribe requires a patient
 * and a description of at least 15 characters.
 */
package com.dallavan.appoint.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.transform.RoundedCornersTransformation;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.image.glide.GlideImageEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/appoint/DiseaseDescribeActivity")
// 填写就诊人，疾病
public class DiseaseDescribeActivity extends BaseActivity {

  @Autowired(name = "docVo")
  DocVo docVo;
  @Autowired(name = "selectDate")
  String selectDate;
  @Autowired(name = "timeFlag")
  int timeFlag;
  @Autowired(name = "numberVo")
  NumberVo numberVo;

  private TextView nameText;
  private TextView picCountText;
  private EditText diseaseEdit;
  private EditText describeEdit;
  private FlowLayout flowLayout;

  /**
   * True when six real pictures are held and no marker remains. refreshPicViews then draws the
   * last entry as a picture rather than an add tile.
   */
  private boolean picsFull;// 图片已经选满
  private FamilyVo family;
  private List<String> picPaths = new ArrayList<>();// 图片路径
  /**
   * Sentinel entry for the add tile, found with equals/contains. A real path equal to it would be
   * treated as the add tile.
   */
  private String addPicMarker = "1";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.appoint_activity_disease_describe);

    // The selection returns through onEventBus as ChangeFamilyEvent, which fills family and
    // nameText.
    openChangeFamily("");

    initViews();
    bindClicks();
  }

  @SuppressLint({"", "ClickableViewAccessibility"})
  private void initViews() {
    initToolbar("");

    nameText = (TextView) findViewById(R.id.name_tv);
    picCountText = (TextView) findViewById(R.id.pic_num_tv);
    diseaseEdit = (EditText) findViewById(R.id.disease_edt);
    describeEdit = (EditText) findViewById(R.id.describe_edt);
    flowLayout = (FlowLayout) findViewById(R.id.flow_layout);

    picCountText.setText("0/6");
    // Once the description exceeds 4 lines, the parent stops intercepting touches so the field can
    // scroll its own text. Returning false keeps normal EditText handling.
    describeEdit.setOnTouchListener((v, event) -> {
      describeEdit.getParent().requestDisallowInterceptTouchEvent(describeEdit.getLineCount() > 4);
      return false;
    });

    // picPaths starts as just the marker, matching the single add tile and the initial 0/6 count.
    picPaths.add(addPicMarker);
    addPicItem(true, addPicMarker);
  }

  private void addPicItem(boolean isAddItem, String urlItem) {
    // Tiles are square with side (screen width − dp_23) / 4. For example, 1080 px with dp_23 at 69
    // px gives 252 px.
    int picWidth = (ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_23)) / 4;
    int picHeight = (ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_23)) / 4;
    View itemView = LayoutInflater.from(mContext).inflate(R.layout.appoint_item_pic_can_delete, null);
    LinearLayout.LayoutParams picItemParams = new LinearLayout.LayoutParams(picWidth, picHeight);
    itemView.setLayoutParams(picItemParams);
    ImageView picIv = (ImageView) itemView.findViewById(R.id.pic_iv);
    ImageView deleteIv = (ImageView) itemView.findViewById(R.id.delete_iv);
    // The add tile has no delete button and goes through the camera permission check before the
    // picker opens.
    if (isAddItem) {
      deleteIv.setVisibility(View.GONE);
      picIv.setImageResource(R.drawable.appoint_add_pic);
      RxViewUtils.throttledClicks(picIv, v -> requestCameraPermission());
    } else {
      deleteIv.setVisibility(View.VISIBLE);
      // Pictures load with rounded corners and no memory or disk caching, showing the default
      // drawable while loading or on error.
      Glide.with(mContext).load(urlItem)
          .apply(new RequestOptions().transform(new RoundedCornersTransformation(mContext)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
              .placeholder(R.drawable.common_pic_default).error(R.drawable.common_pic_default)).into(picIv);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        picIv.setTransitionName("");
      }
      // Tapping a picture opens it full-screen with a shared-element transition from this tile.
      RxViewUtils.throttledClicks(picIv, v -> {
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, picIv, "");
        ARouter.getInstance().build("/common/ImgActivity").withString("url", urlItem).withOptionsCompat(compat).navigation(this);
      });
      // Delete removes the path by value and removes this tile directly. updatePicCount then
      // re-adds an add tile if none is left, for example after deleting from a full set.
      RxViewUtils.throttledClicks(deleteIv, v -> {
        picPaths.remove(urlItem);
        flowLayout.removeView(itemView);
        updatePicCount();
      });
    }
    flowLayout.addView(itemView);
  }

  /**
   * Rebuilds every tile from picPaths. Only the last entry becomes an add tile, and only while
   * picsFull is false.
   */
  private void refreshPicViews() {
    flowLayout.removeAllViews();
    for (int i = 0; i < picPaths.size(); i++) {
      addPicItem(i == picPaths.size() - 1 && !picsFull, picPaths.get(i));
    }
  }

  @SuppressLint("")
  private void updatePicCount() {
    int result;
    // Below 6 entries the marker is ensured and left out of the count. For example, 3 pictures
    // plus the marker make 4 entries and show 3/6.
    if (picPaths.size() < 6) {
      picsFull = false;
      if (!picPaths.contains(addPicMarker)) {
        picPaths.add(addPicMarker);
        addPicItem(true, addPicMarker);
      }
      result = picPaths.size() - 1;
    } else if (picPaths.size() == 6) {
      picsFull = !picPaths.contains(addPicMarker);
      if (picPaths.contains(addPicMarker)) {
        result = 5;
      } else {
        result = 6;
      }
    } else {
      // More than 6 entries, such as 6 pictures plus the marker after a pick, drops the marker and
      // marks the set full.
      picsFull = true;
      picPaths.remove(addPicMarker);
      result = 6;
    }
    picCountText.setText(result + "/6");
  }

  private void requestCameraPermission() {
    if (hasPermission(Manifest.permission.CAMERA)) {
      openPicker();
    } else {
      // Request code 1 is matched in onRequestPermissionsResult, which opens the picker when
      // permission is granted.
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
    }
  }

  private boolean hasPermission(String permission) {
    return (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED);
  }

  private void openPicker() {
    String authority = ARouter.getInstance().navigation(IAppService.class).getToken();
    // One entry is the marker, so up to 6 − size + 1 more pictures may be chosen. For example, 2
    // pictures plus the marker allow 6 − 3 + 1 = 4. Captured photos use the IAppService token plus
    // ".provider" as authority, and the result returns under request code 2.
    Matisse.from(this)
        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
        .capture(true)
        .captureStrategy(
            new CaptureStrategy(true, authority + ".provider"))
        .maxSelectable(6 - picPaths.size() + 1)
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .thumbnailScale(0.85f)
        .theme(R.style.MatisseTheme)
        .imageEngine(new GlideImageEngine())
        .forResult(2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2 && resultCode == RESULT_OK) {
      List<String> paths = Matisse.obtainPathResult(data);
      if (paths != null) {
        // Drops the trailing marker (index 0 when it is the only entry) and appends the chosen
        // paths. It then re-adds the marker so updatePicCount can keep or drop it before the tiles
        // are rebuilt.
        if (picPaths.size() == 1) {
          picPaths.remove(0);
        } else {
          picPaths.remove(picPaths.size() - 1);
        }
        picPaths.addAll(picPaths.size(), paths);
        picPaths.add(addPicMarker);
        updatePicCount();
        refreshPicViews();
      } else {
        ToastUtils.showLongToast("");
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int pageNum, @NonNull String[] permissions, @NonNull int[] grantStatus) {
    super.onRequestPermissionsResult(pageNum, permissions, grantStatus);
    if (pageNum == 1) {
      // An empty result array is treated like a denial.
      if (grantStatus.length > 0 && grantStatus[0] == PackageManager.PERMISSION_GRANTED) {
        openPicker();
      } else {
        ToastUtils.showLongToast("未获取到拍照权限，无法选择图片");
      }
    }
  }

  private void bindClicks() {
    RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), v -> openChangeFamily(null));
    RxViewUtils.throttledClicks(findViewById(R.id.next_tv), v -> submitDescribe());
  }

  private void submitDescribe() {
    // A patient must be chosen first. The trimmed description must then be non-empty and at least
    // 15 characters, otherwise the keyboard opens on it. The disease name may be empty.
    if (family == null) {
      ToastUtils.showLongToast(getString(R.string.appoint_tip_select_jzr));
      return;
    }
    final String disease = diseaseEdit.getText().toString().trim();
    final String describe = describeEdit.getText().toString().trim();
    if (TextUtils.isEmpty(describe)) {
      ToastUtils.showLongToast("");
      KeyboardUtils.showKeyboard(mContext, describeEdit);
      return;
    } else if (describe.length() < 15) {
      ToastUtils.showShortToast("请输入更多详情（最少15个字）");
      KeyboardUtils.showKeyboard(mContext, describeEdit);
      return;
    }

    // The pictures travel as a CharSequence array, alongside the extras this page itself received.
    String[] picArray = collectPicPaths();
    ARouter.getInstance().build("/appoint/AppointConfirmActivity")
        .withParcelable("familyVo", family)
        .withBoolean("isCloud", true)
        .withParcelable("docVo", docVo)
        .withString("selectDate", selectDate)
        .withInt("timeFlag", timeFlag)
        .withParcelable("numberVo", numberVo)
        .withString("diseaseStr", disease)
        .withString("describeStr", describe)
        .withCharSequenceArray("picPathArray", picArray)
        .navigation();
  }

  private String[] collectPicPaths() {
    // The array length leaves out the marker. Paths are copied by index, so the marker must be the
    // last entry for every slot to be filled.
    String[] array = new String[picPaths.contains(addPicMarker)?picPaths.size() - 1:picPaths.size()];
    for (int i = 0; i < picPaths.size(); i++) {
      String imagePath = picPaths.get(i);
      if (!addPicMarker.equals(imagePath))
      array[i] = imagePath;
    }
    return array;
  }

  private void openChangeFamily(String family) {
    ARouter.getInstance().build("/family/ChangeFamilyActivity")
        .withBoolean("isAppoint", true)
        .withString("title", family)
        .navigation();
  }

  @Override
  public void onEventBus(Event event) {
    // ChangeFamilyEvent carries the chosen FamilyVo and shows its name and card number.
    // AppointSuccessEvent closes this page.
    switch (event.name) {
      case "ChangeFamilyEvent":
        family = (FamilyVo) event.data;
        nameText.setText(family.getNameAndCardNumber());
        break;
      case "AppointSuccessEvent":
        finish();
        break;
    }
  }
}
