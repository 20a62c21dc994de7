package com.brimemex.lingxiao.sdkmodule;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.util.Map;

/**
 * This is the base channel module. Login, Logout and Pay only log here, and the IDs default to 0
 * and an empty name.
 */
public class SdkModuleChannel extends SdkModuleBase implements ISdkModuleChannel {

	protected boolean isSdkInitSuccess;

	@Override
	public void init(String moduleName, MainActivity context) {
		super.init(moduleName, context);
		// The base channel has no SDK to wait for, so its init has succeeded here.
		onSdkInitFinished(true);
	}

	/**
	 * The result is stored so UnityInitFinished can send it again, because this first message can
	 * arrive before Unity listens.
	 */
	protected void onSdkInitFinished(boolean isSuccess) {
		isSdkInitSuccess = isSuccess;
		SdkManager.getInstance().onSdkInitFinished(isSuccess);
	}

	@Override
	public void UnityInitFinished() {
		// resend a successful init result once Unity is ready
		if (isSdkInitSuccess) SdkManager.getInstance().onSdkInitFinished(isSdkInitSuccess);
	}

	@Override
	public void Login() {
		logPhone("Login");
	}

	@Override
	public void Logout() {
		logPhone("Logout");
	}

	@Override
	public void Pay(Map<String, Object> paramMap) {
		logPhone("Pay");
		String orderId = (String)paramMap.get("orderId");
		// The parser gives a decimal amount as BigDecimal and a whole one as Integer; a missing amount reads 0.
		Object amountValue = paramMap.get("amount");
		final double amount = amountValue == null ? 0 : ((Number)amountValue).doubleValue();
		String  productName = (String)paramMap.get("productName");
		String productId = (String)paramMap.get("productId");
		String productDesc = (String)paramMap.get("productDesc");
		String  jsonparam = (String)paramMap.get("jsonparam");
		String callbackUrl = (String)paramMap.get("callbackUrl");
	}

	@Override
	public int GetChannelId() {
		return 0;
	}

	@Override
	public String GetChannelName() {
		return "";
	}

	@Override
	public int GetSubChannelId() {
		return 0;
	}
}
