/*
 * Activity that configures and starts the game SDK, then hands off to the permission screen.
 * onCreate builds a BDGameSDKSetting with the app ID and key, the release domain and portrait
 * orientation, and passes it to BDGameSDK.init. The IResponse callback decides what happens next.
 * Result code 0 starts IxnevioPermissionActivity, and any other code shows a failure toast. Both
 * paths call finish(), so this activity never stays behind the next screen.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;

public class BDInitActivity  extends Activity{

	private int appId = 0;
	private String appKey = "YOUR_APP_KEY";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		
		mBDGameSDKSetting.setAppID(appId);//申请应用时分配的AppID
		mBDGameSDKSetting.setAppKey(appKey);//申请应用时分配的AppID对应的唯一标识
		
		
		// 发布时使用正式环境
		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		
		
		BDGameSDK.init(BDInitActivity.this, mBDGameSDKSetting,new IResponse<Void>(){

			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				switch(resultCode){
	             case 0: 
	                    System.out.println("INIT_SUCCESS");
	                    Log.e("msg","初始化成功");
	                    startActivity(new Intent(BDInitActivity.this,IxnevioPermissionActivity.class));
	                    finish();
	                    break;
	                default: 
	                    System.out.println("INIT_FAIL");
	                    Toast.makeText(BDInitActivity.this, "启动失败", Toast.LENGTH_LONG).show();
	                    finish();
				}

			}
			
		});
	}

}
