/*
 * Runs the screen that upgrades a visitor account by binding a phone number, with a presenter
 * handling validation, SMS sending and the upgrade request while the activity applies its
 * callbacks to the views. Sending a code may go through a picture-verification screen, and its
 * result resends the SMS with the returned cookie and code. On confirm, a stored realNameCode of
 * "2" goes straight to identity check; otherwise the presenter checks real-name status first. The
 * identity screen starts with request code 100, and its result decides whether to upgrade, warn or
 * finish. A static instance lets other code close the screen through closeActivity.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.presenter.floating.GyFloatVisitorPositivePhonePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyPictureVerificationActivity;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositivePhoneView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.TimeButton;

import java.util.List;

public class GyFloatVisitorsPositivePhoneActivity extends GyBaseActivity
    implements IFloatVisitorsPositivePhoneView {
  /**
   * Set in onCreate and cleared in onDestroy, so closeActivity reaches the live screen; it holds
   * only the most recently created one.
   */
  private static GyFloatVisitorsPositivePhoneActivity instance;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both layouts must define the same view ids, because initView looks them up by name whichever
    // branch GameParamManager.isScreenOrientation() picks.
    if (GameParamManager.isScreenOrientation()){
      setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_visitors_positive_phone"));
    } else {
      setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_protrait_visitors_positive_phone"));
    }
    instance = this;
    // The presenter has to exist before initView, which calls into it.
    presenter = new GyFloatVisitorPositivePhonePresenter(this, this);
    // initEvents attaches listeners to the views that initView binds, so this order is required.
    initView();
    initTitle();
    initEvents();
  }

  private GyFloatVisitorPositivePhonePresenter presenter;
  private TextView tvAccountPositive;
  private EditText etPositivePassword;
  private EditText etPositiveVerCode;
  private EditText etPositivePhoneNumber;
  private TimeButton btnVercode;
  private Button btnConfirm;
  /**
   * realNameCode, loginType and requestType stay null until showIdentityCheckActivity stores them,
   * so the first confirm always goes through presenter.visitorRealNameCheck.
   */
  private String realNameCode;//是否实名认证
  private String loginType;
  private String requestType;
  private GyCommonUserProtocolLayout mCommonUserProtocolLayout;
  /**
   * Starts true; setCheckBoxNeedFirstSelect, setCheckBoxUnCheck or unticking the protocol box
   * clear it, and confirm passes it to checkParameters.
   */
  private boolean mIsAgreeContentIsChecked = true;

  private void initTitle() {
    FloatCustToolbar floatCustToolbar = (FloatCustToolbar) findViewById(
        RHelper.getIdResIDByName(this, "float_visitors_positive_toolbar"));
    floatCustToolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
      @Override
      public void onImageClick(View v) {
        GyFloatVisitorsPositivePhoneActivity.this.viewFinish();
      }
    });
    floatCustToolbar.setTitleText(RHelper.getStringResNameByName(this,
        "gy_visitors_positive_title_text"));
  }

  private void initView() {
    etPositivePassword = findViewById(RHelper.getIdResIDByName(this, "et_positive_phone_password"));
    etPositivePhoneNumber =
        findViewById(RHelper.getIdResIDByName(this, "et_positive_phone_number"));
    etPositiveVerCode = findViewById(RHelper.getIdResIDByName(this, "et_visitors_positive_vercode"));
    btnVercode = findViewById(RHelper.getIdResIDByName(this, "btn_visitors_positive"));
    btnConfirm = findViewById(RHelper.getIdResIDByName(this, "btn_positive_phone_confirm"));
    tvAccountPositive = findViewById(RHelper.getIdResIDByName(this, "tv_account_positive"));
    // The presenter answers through setByAccountUpgradeVisible or setByAccountUpgradeGone, so
    // tvAccountPositive must already be bound.
    presenter.showByAccountUpgrade();
    mCommonUserProtocolLayout = findViewById(
        RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));
    // This may call back into setCheckBoxNeedFirstSelect or setCheckBoxUnCheck, which use
    // btnConfirm and mCommonUserProtocolLayout, so both are found first.
    presenter.setCheckBoxSelectState();
  }

  private void initEvents() {
    btnVercode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The countdown does not start here; it starts only when the presenter reports success
        // through sendedSmsCodeSuccess.
        presenter.personSendSmsCode(etPositivePhoneNumber.getText()
            .toString());
      }
    });
    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A false result from checkParameters, which gets the code, password, phone and agreement
        // flag, stops the confirm.
        if(!presenter.checkParameters(etPositiveVerCode.getText().toString(),etPositivePassword.getText().toString(),etPositivePhoneNumber.getText().toString(),mIsAgreeContentIsChecked)){
          return;
        }
        //判断是否实名认证
        if ("2".equals(realNameCode)) {
          // A stored code of "2" skips the presenter and reopens identity check with the values
          // saved from its earlier callback.
          turnIdentityCheck(loginType, realNameCode, requestType);
        } else {
          presenter.visitorRealNameCheck();
        }
      }
    });
    tvAccountPositive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivityForResult(new Intent(GyFloatVisitorsPositivePhoneActivity.this,
            GyFloatVisitorsPositiveAccountActivity.class), 0);

        // This screen finishes right after starting the account-based upgrade screen, so it is
        // replaced rather than kept beneath it.
        GyFloatVisitorsPositivePhoneActivity.this.finish();
      }
    });
    mCommonUserProtocolLayout.setOnCheckedChangeListener(
        new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
          @Override
          public void onAgreeContentChecked(boolean isChecked) {
            // Only the confirm button's background changes; the button stays clickable, and
            // checkParameters receives the flag.
            mIsAgreeContentIsChecked = isChecked;
            if (mIsAgreeContentIsChecked) {
              btnConfirm.setBackgroundResource(
                  RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                      "flypig_btn_area_bg"));
            } else {
              btnConfirm.setBackgroundResource(
                  RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                      "flypig_btn_area_bg_unclick"));
            }
          }
        });
  }

  @Override
  public void sendedSmsCodeSuccess(String phoneNumber,String code) {
    btnVercode.startTimer();
  }

  @Override
  public void setByAccountUpgradeVisible() {
    tvAccountPositive.setVisibility(View.VISIBLE);
  }

  @Override
  public void setByAccountUpgradeGone() {
    tvAccountPositive.setVisibility(View.GONE);
  }

  @Override
  public void showPictureVerificationView() {
    // The return is recognised in onActivityResult by the VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG
    // result code, not by this request code 1.
    startActivityForResult(new Intent(this, GyPictureVerificationActivity.class), 1);
  }

  @Override
  protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The picture check's result carries its cookie and code, which are used to resend the SMS.
    // Only the result code is matched, not the request code.
    if (GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG == resultCode){
      String cookie = data.getStringExtra("cookie");
      String code = data.getStringExtra("code");
      presenter.personSendSmsNumber(etPositivePhoneNumber.getText().toString(), cookie, code);
    }

    // This handles the result of the identity check that turnIdentityCheck starts with request
    // code 100.
    if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null){
      final boolean close_realname = data.getBooleanExtra("close_realname", false);
      final boolean success_realname = data.getBooleanExtra("success_realname", false);
      // If the user closed identity check and it is not mandatory, the phone upgrade runs anyway;
      // if it is mandatory ("2"), a toast says the upgrade needs real-name verification; after a
      // success under "2" the screen finishes. Any other combination does nothing.
      if (close_realname && !"2".equals(realNameCode)){
        presenter.personVisitorsPositivePhone(etPositiveVerCode.getText().toString(), etPositivePassword.getText().toString(), etPositivePhoneNumber.getText().toString());
      } else if (close_realname && "2".equals(realNameCode)){
        Toast.makeText(GyFloatVisitorsPositivePhoneActivity.this, "账号升级需要实名认证", Toast.LENGTH_SHORT).show();
      }else if (success_realname && "2".equals(realNameCode)){
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the static reference stops closeActivity from finishing a destroyed instance and
    // stops the field from holding it.
    instance = null;
  }

  /**
   * Other screens can call this; it does nothing when no instance is alive.
   */
  public static void closeActivity(){
    if (instance != null){
      instance.finish();
    }
  }

  @Override
  public void showIdentityCheckActivity(String loginType,String realNameCode,String requestType) {
    // The presenter's values are stored so a later confirm with code "2" can reopen identity check
    // without asking the presenter again.
    this.loginType = loginType;
    this.realNameCode = realNameCode;
    this.requestType = requestType;
    turnIdentityCheck(loginType, realNameCode, requestType);
  }

  private void turnIdentityCheck(String loginType,String realNameCode,String requestType) {
    Intent intent =
            new Intent(GyFloatVisitorsPositivePhoneActivity.this, GyIdentityCheckActivity.class);
    intent.putExtra("checkRealNameType", loginType);
    intent.putExtra("checkRealNameCode", realNameCode);
    intent.putExtra("requestType", requestType);
    // The entered phone, SMS code and password go along with a flag naming the phone-upgrade path,
    // so the identity screen holds the upgrade data.
    intent.putExtra("visitor_upgrade_phone", etPositivePhoneNumber.getText().toString());
    intent.putExtra("visitor_upgrade_smscode", etPositiveVerCode.getText().toString());
    intent.putExtra("visitor_upgrade_flag", "visitor_upgrade_phone_type");
    intent.putExtra("visitor_upgrade_password", etPositivePassword.getText().toString());
    //支付时，传递rechargeInfo数据
    if ("pay".equals(requestType)) {
      // rechargeInfo is copied from the intent that launched this activity.
      intent.putExtra("rechargeInfo", getIntent().getBundleExtra("rechargeInfo"));
    }
    startActivityForResult(intent, 100);

    // 2 表示必须要先实名认证
    if (!"2".equals(realNameCode) && !"1".equals(realNameCode)) {
      // Any code other than "1" or "2" closes this screen right after identity check starts, so no
      // request-100 result is handled here. For example, "0" closes it, while "1" stays open for
      // onActivityResult.
      viewFinish();
    }
  }

  @Override
  public void unOpenRealName() {
    // This presenter callback upgrades directly with the entered code, password and phone, without
    // identity check.
    presenter.personVisitorsPositivePhone(etPositiveVerCode.getText().toString(), etPositivePassword.getText().toString(), etPositivePhoneNumber.getText().toString());
  }

  @Override
  public void setCheckBoxNeedFirstSelect() {
    // The saved users come from the local database. If the presenter's account list from them is
    // null or empty, the agreement flag is cleared, confirm shows the unclick background, and the
    // protocol layout gets setClickOff.
    List<UserInfo> list = DbHelper.getInstance().getUserInfoList(this);
    List<String> accountList = presenter.getAccountList(list);
    if (accountList == null || accountList.size() == 0){
      mIsAgreeContentIsChecked = false;
      btnConfirm.setBackgroundResource(
              RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                      "flypig_btn_area_bg_unclick"));
      mCommonUserProtocolLayout.setClickOff();
    }
  }

  @Override
  public void setCheckBoxUnCheck() {
    // Does the same as the empty-account branch of setCheckBoxNeedFirstSelect, but without any
    // condition.
    mIsAgreeContentIsChecked = false;
    btnConfirm.setBackgroundResource(
            RHelper.getDrawableResIDByName(GyFloatVisitorsPositivePhoneActivity.this,
                    "flypig_btn_area_bg_unclick"));
    mCommonUserProtocolLayout.setClickOff();
  }

}
