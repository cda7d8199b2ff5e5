/*
 * Collects a real name and ID card number for real-name verification and decides which screen
 * comes next. Intent extras read once in initEvent fix the request type, the real-name code and
 * type, and any visitor-upgrade credentials. These fields steer the submit handler, the close
 * handler and the showNextView callback. The submit button hands off to GyIdentityCheckPresen,
 * which can read the typed values and the routing fields back through the interface getters at the
 * bottom. Back is swallowed, so leaving without verifying goes through the close icon.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyIdentityCheckPresen;
import cn.mividor.gyyxsdk.service.AntiAddictController;
import cn.mividor.gyyxsdk.utils.CommonMethod;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IGyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;

/**
 * 身份验证
 */
public class GyIdentityCheckActivity extends GyBaseActivity implements IGyIdentityCheckActivity {

	private GyAccountEditText etName;
	private EditText etIdCardNumber;
	private Button btnIdentityCheck;
	private ImageView mIvClose;

	/**
	 * Routing values from the launching intent; any of them is null when its extra is absent.
	 * Every comparison below is written as literal.equals(field), so a null simply matches no
	 * branch.
	 */
	private String checkRealNameType;
	private String checkRealNameCode;
	private String requestType;

	private GyIdentityCheckPresen presen;

	//账号升级过来的字段
	private String visitorUpgradeAccount;
	private String visitorUpgradePassword;
	private String visitorUpgradePhone;
	private String visitorUpgradeSmsCode;
	/**
	 * Chooses the presenter call made on submit: the account upgrade, the phone upgrade, or, for
	 * any other value including null, a plain identity check.
	 */
	private String visitorUpgradeFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts need the same view IDs, because initView looks them up by name whichever
		// layout was set.
		if(GameParamManager.isScreenOrientation()){
			setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_identity_check"));
		}else{
			setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_identity_check"));
		}

		// initView must run first because initEvent attaches listeners and hints to the views it
		// finds.
		initView();
		initEvent();
	}

	private void initView() {
		etName = (GyAccountEditText) findViewById(RHelper.getIdResIDByName(this,"et_name"));
		etIdCardNumber = (EditText) findViewById(RHelper.getIdResIDByName(this, "et_id_card_number"));
		btnIdentityCheck = (Button) findViewById(RHelper.getIdResIDByName(this,"btn_identity_check"));
		mIvClose=(ImageView)findViewById(RHelper.getIdResIDByName(this, "iv_identity_close"));
	}

	private void initEvent() {
		presen=new GyIdentityCheckPresen(this,this);
		presen.sendPoint(StatisticsModel.PointType.OPEN_CERTIFICATION);
		Intent intent = getIntent();
		checkRealNameType = intent.getStringExtra("checkRealNameType");
		checkRealNameCode = intent.getStringExtra("checkRealNameCode");
		requestType = intent.getStringExtra("requestType");
		visitorUpgradeAccount=intent.getStringExtra("visitor_upgrade_account");
		visitorUpgradePassword=intent.getStringExtra("visitor_upgrade_password");
		visitorUpgradePhone=intent.getStringExtra("visitor_upgrade_phone");
		visitorUpgradeSmsCode=intent.getStringExtra("visitor_upgrade_smscode");
		visitorUpgradeFlag=intent.getStringExtra("visitor_upgrade_flag");
		LogUtil.i("------checkRealNameType------>"+checkRealNameType);
		LogUtil.i("------checkRealNameCode------>"+checkRealNameCode);
		LogUtil.i("------requestType------>"+requestType);

		setCloseViewState(checkRealNameCode);

		etName.setImgEditLeftVisibility();
		etName.setEditHint(RHelper.getStringResNameByName(this,"gy_identity_check_id_card_name_hint_txt"));
		etIdCardNumber.setHint(RHelper.getStringResNameByName(this,"gy_identity_check_id_card_number_hint_txt"));

		btnIdentityCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("visitor_upgrade_account_type".equals(visitorUpgradeFlag)){
					presen.accountUpgradeCheckIdentity(visitorUpgradeAccount, visitorUpgradePassword);
				}else if("visitor_upgrade_phone_type".equals(visitorUpgradeFlag)){
					presen.phoneUpgradeCheckIdentity(visitorUpgradePhone,visitorUpgradeSmsCode, visitorUpgradePassword);
				}else{
					presen.personCheckIdentity();
				}
			}
		});

		mIvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Under anti_addict, code "1" hands checkRealNameType back through the presenter;
				// any other code reopens the login screen with the code attached. Both paths
				// return early, so the keyboard hiding and viewFinish at the end are skipped here.
				if("anti_addict".equals(requestType)){
					if("1".equals(checkRealNameCode)){
						presen.setResultData(checkRealNameType);
					}else{
						Intent intent=new Intent(GyIdentityCheckActivity.this,GyLoginMainActivity.class);
						intent.putExtra("checkRealNameCode",checkRealNameCode);
						startActivity(intent);
					}
					finish();
					return;
				}
				// For pay, code "1" resumes the recharge screen with the original rechargeInfo
				// bundle. Code "2" only shows a toast saying verification must succeed before
				// paying, and the screen still closes below.
				if("pay".equals(requestType) && "1".equals(checkRealNameCode)){
					Bundle bundle=getIntent().getBundleExtra("rechargeInfo");
					Intent intent=new Intent(GyIdentityCheckActivity.this,GyRechargeActivity.class);
					intent.putExtra("rechargeInfo",bundle);
					startActivity(intent);
				}else if("pay".equals(requestType) && "2".equals(checkRealNameCode)) {
					Toast.makeText(GyIdentityCheckActivity.this, "实名认证成功才可继续支付", Toast.LENGTH_LONG).show();
				}else if(("login".equals(requestType)
						||"register".equals(requestType)
						||"visitorBandingPhoneUpgrade".equals(requestType))
						&& "2".equals(checkRealNameCode)){
					// Code "2" for login, register or visitorBandingPhoneUpgrade returns to the
					// login screen. This arm comes before the visitorBandingPhoneUpgrade arm
					// below, so that arm only sees other codes.
					Intent intent=new Intent(GyIdentityCheckActivity.this,GyLoginMainActivity.class);
					intent.putExtra("checkRealNameCode",checkRealNameCode);
					startActivity(intent);
					Toast.makeText(GyIdentityCheckActivity.this, "实名认证成功才可进入游戏", Toast.LENGTH_LONG).show();
				}else if("visitor_upgrade_account_type".equals(visitorUpgradeFlag)||
						"visitor_upgrade_phone_type".equals(visitorUpgradeFlag)){
					// A visitor-upgrade flow reports RESULT_OK with close_realname=true to the
					// activity that started this one for a result.
					Intent intent=new Intent();
					intent.putExtra("close_realname",true);
					setResult(RESULT_OK,intent);
				}else if("visitorBandingPhoneUpgrade".equals(requestType)){
					if(!"2".equals(checkRealNameCode)) {
						presen.setResultData(checkRealNameType);
					}
				}
				// Every path that reaches here, including those that matched no arm, hides the
				// keyboard and closes through viewFinish.
				CommonMethod.hideKeyboard(GyIdentityCheckActivity.this);
				viewFinish();
			}
		});
	}

	/**
	 * 关闭按钮始终显示
	 * @param checkRealNameCode
	 */
	private void setCloseViewState(String checkRealNameCode) {
		mIvClose.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default handling that would finish the activity
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 拦截返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getUserName() {
		return etName.getEditTextTxt();
	}

	@Override
	public String getIdCardNumber() {
		// Appending "" turns the Editable into a String.
		return etIdCardNumber.getText() + "";
	}

	@Override
	public void showNextView(String resultJson, String loginType) {
		// Every anti_addict path returns here. A visitor goes to the register-info screen with the
		// account and password parsed from resultJson. Otherwise a non-empty age-appropriate
		// message opens that screen first, and only when it is empty is loginType passed back
		// through the presenter.
		if("anti_addict".equals(requestType)){
			if ("visitor".equals(checkRealNameType)) {
				Intent intent=new Intent();
				intent.putExtra("formal_account",JsonUtil.getTrueAccount(resultJson));
				intent.putExtra("formal_password",JsonUtil.getPassword(resultJson));
				intent.putExtra("requestType", "anti_addict");
				intent.setClass(GyIdentityCheckActivity.this, GyUserRegisterInfoActivity.class);
				startActivity(intent);
				viewFinish();
				return;
			} else {
				if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
					Intent intent = new Intent(this, GyGameAgeAppropriateActivity.class);
					intent.putExtra("requestType", "anti_addict");
					startActivity(intent);
					viewFinish();
					return;
				}
				presen.setResultData(loginType);
				viewFinish();
				return;
			}
		}else if("pay".equals(requestType)){
			// Pay follows the same order of checks: visitor registration first, forwarding
			// rechargeInfo, then the age-appropriate screen, then the recharge screen with the
			// same bundle.
			Bundle bundle=getIntent().getBundleExtra("rechargeInfo");
			Intent intent=new Intent();
			if ("visitor".equals(checkRealNameType)) {
				intent.putExtra("formal_account",JsonUtil.getTrueAccount(resultJson));
				intent.putExtra("formal_password",JsonUtil.getPassword(resultJson));
				intent.putExtra("requestType", "pay");
				intent.setClass(GyIdentityCheckActivity.this, GyUserRegisterInfoActivity.class);
				intent.putExtra("rechargeInfo",bundle);
				startActivity(intent);
				viewFinish();
				return;
			}
			if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
				intent.putExtra("requestType", "pay");
				intent.setClass(this, GyGameAgeAppropriateActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			intent.setClass(GyIdentityCheckActivity.this, GyRechargeActivity.class);
			intent.putExtra("rechargeInfo",bundle);
			startActivity(intent);
			viewFinish();
		}else if("upgrade".equals(requestType)){
			// When there is no age message, the upgrade branch sets RESULT_OK with
			// success_realname=true. It then continues into the code checks below instead of
			// returning.
			Intent intent=new Intent();
			if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
				intent.putExtra("requestType", "upgrade");
				intent.setClass(this, GyGameAgeAppropriateActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			intent.putExtra("success_realname",true);
			intent.putExtra("requestType","upgrade");
			setResult(RESULT_OK,intent);
		}

		// In each arm a non-empty age-appropriate message wins and opens that screen with
		// requestType "login". For code "2", login, register and visitorBandingPhoneUpgrade pass
		// loginType back through the presenter. Any other request type closes and starts the
		// anti-addiction controller.
		if("2".equals(checkRealNameCode)){
			if("login".equals(requestType)
					||"register".equals(requestType)
					||"visitorBandingPhoneUpgrade".equals(requestType)){
				if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
					Intent intent = new Intent();
					intent.putExtra("requestType", "login");
					intent.setClass(this, GyGameAgeAppropriateActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				presen.setResultData(loginType);
			}else{
				if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
					Intent intent = new Intent();
					intent.putExtra("requestType", "login");
					intent.setClass(this, GyGameAgeAppropriateActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				viewFinish();
				AntiAddictController.getInstance().start();
			}
		}else{
			// Any code other than "2", including null, closes and starts the anti-addiction
			// controller. In this case the age screen also receives realNameType "1".
			if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
				Intent intent = new Intent(this, GyGameAgeAppropriateActivity.class);
				intent.putExtra("requestType", "login");
				intent.putExtra("realNameType","1");
				startActivity(intent);
				finish();
				return;
			}
			viewFinish();
			AntiAddictController.getInstance().start();
		}

	}

	@Override
	public String getRequestType() {
		return requestType;
	}

	/**
	 * The login type the presenter sees is the checkRealNameType extra; there is no separate field
	 * for it.
	 */
	@Override
	public String getLoginType() {
		return checkRealNameType;
	}

	@Override
	public String getRealNameCode() {
		return checkRealNameCode;
	}

}
