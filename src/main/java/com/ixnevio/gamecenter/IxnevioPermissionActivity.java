/*
 * Runtime-permission gate started after SDK init that leads to GameCenterActivity. onCreate calls
 * checkPhonePermission, which uses hasPermission to cut allPermissions down to the ungranted ones
 * and passes that list to requestAllPermissions. An empty list goes straight on; otherwise the
 * system request is shown, behind an explanation dialog when some permission was refused before.
 * onRequestPermissionsResult proceeds when everything is granted, re-asks the refused ones, or
 * sends the user to the app's settings page when none can be asked again. onActivityResult repeats
 * the whole check on return, and one request code ties these callbacks together.
 */
package com.ixnevio.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.notification.SharePreferenceUtl;

import java.util.ArrayList;

@SuppressLint({"NewApi", "Override"})
public class IxnevioPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{


	
	// Used both for the permission request and for the settings-page launch, so
	// onRequestPermissionsResult and onActivityResult each act only on this value.
	private static final int REQUEST_ALL_PERMISSION_CODE = 10003;
	
	// Every pass of the flow rechecks this whole array, so a permission granted in settings drops
	// out on the next check.
	private String[] allPermissions= {
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	
	// Holds the permissions refused in the latest result, and is passed straight back into
	// requestAllPermissions.
	ArrayList<String> reject = new ArrayList<String>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(" 权限弹窗  7-24-10-48");
 
        checkPhonePermission();
    }
 
	
   
    // Returns the entries of pl not yet granted, in input order. Below API 23, or when the app
    // targets below 23, no runtime check applies, so the list stays empty and the caller goes
    // straight to the game center.
    public ArrayList<String> hasPermission(String []pl){
    	ArrayList<String> needPermission = new ArrayList<String>();
    	if(Build.VERSION.SDK_INT >= 23&&getApplicationInfo().targetSdkVersion >= 23){
    		for( String permission : pl){
    			int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
    			if(hasPermission != PackageManager.PERMISSION_GRANTED){
    				needPermission.add(permission);
    			}
    		}
    	}
    	return needPermission;
    }
    /**判断需要弹出对话框的权限
     * 
     * @param requestList 需要授权的权限list,
     * @return 如果返回0，则之前已经拒绝过的个数为0
     */
    public  ArrayList<String> isNeedNotice(ArrayList<String> requestList) {
		ArrayList<String> noticePermission = new ArrayList<String>();
		for (int i = 0; i < requestList.size(); i++) {
			// True only after an earlier refusal where the user did not choose to stop being
			// asked. An empty result for a refused list therefore means the system dialog will not
			// appear again.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,requestList.get(i))){
				//第一次请求被用户拒绝可以再弹出授权框
				noticePermission.add(requestList.get(i));
			}
		}
		return noticePermission;
	}
    /**请求所有未通过的权限
     * 
     * @param requestList需要申请的权限
     */
    public void requestAllPermissions(final ArrayList<String> requestList){
    	//判断需要请求权限的个数，为0，说明不需要请求权限
    	if(requestList.size() == 0){
    		System.out.println(" 小于23或者 具备所有权限");
    		// Nothing left to ask for, so the game center starts and this screen finishes, keeping
    		// the back button from returning here.
    		Intent intent = new Intent();
    		intent.setClass(IxnevioPermissionActivity.this, GameCenterActivity.class);
    		startActivity(intent);
    		finish();
    	}else{
    		//判断需要弹出对话框的权限
        	ArrayList<String> noticePermission =isNeedNotice(requestList);
    		// When any permission was refused before, the request waits until the user taps the
    		// dialog's single button. DialogManager makes that dialog non-cancelable, so tapping
    		// is the only way forward.
    		if(noticePermission.size()>0){
    			//需要申请的权限中有被用户拒绝的，弹出提示对话框
    			DialogManager.showDialog_yesButton(IxnevioPermissionActivity.this, "提示", "这些权限是游戏运行基础，拒绝将无法游戏,请同意后继续", "确定", new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					// The whole requestList is requested, not only the subset that needed the
    					// explanation.
    					ActivityCompat.requestPermissions(IxnevioPermissionActivity.this, requestList.toArray(new String[requestList.size()]), REQUEST_ALL_PERMISSION_CODE);
    					DialogManager.dialogDismiss();
    				}
    			});
    		}else{  
    		ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), REQUEST_ALL_PERMISSION_CODE);
    		}
    	}
    }
   
    /**Method: 检查某一权限是否已经授权
     * 
     * @param permission
     */
	public boolean checkSelfpermissions(String permission){
		try {
			if(Build.VERSION.SDK_INT >= 23&&getApplicationInfo().targetSdkVersion >=23){
			int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
			
				if(hasPermission != PackageManager.PERMISSION_GRANTED){
					return false;
				
				}else{
					return true;
				}
			}
		} catch (Exception e) {
		} 
		return true;
	
	}
	
	// Opens this app's system details page. The result comes back in onActivityResult with rqCode,
	// which the flow here sets to REQUEST_ALL_PERMISSION_CODE.
	public void detailSetting(int rqCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, rqCode);
	}
	/**方法描述： 在设置中打开应用详情界面
	 * @param requestCode 
	 */
	private void openSettings(final int requestCode) {
		// Settings open only after the user taps the button, and the shared alert is released
		// afterwards so the next dialog is built fresh.
		DialogManager.showDialog_yesButton(IxnevioPermissionActivity.this, "提示", "去设置中打开权限:获取电话权限（手机信息）和读写存储", "确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				detailSetting(requestCode);
				DialogManager.dialogDismiss();
			}
		});
	}
	
	/**
	 * 控制用户权限请求结果回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults){
		try {
			// Clearing first keeps refusals from an earlier result out of this pass.
			reject.clear();
			if(requestCode == REQUEST_ALL_PERMISSION_CODE){
				//判断所有权限是否已经请求到
			
				if(allPermissionGranted(grantResults)){
					Intent intent = new Intent();
		    		intent.setClass(IxnevioPermissionActivity.this, GameCenterActivity.class);
		    		startActivity(intent);
		    		finish();
				}else{
					
					// permissions and grantResults are parallel arrays. For example, {PHONE_STATE,
					// RECORD_AUDIO, STORAGE} with results {0, -1, 0} puts only RECORD_AUDIO into
					// reject.
					for(int i = 0;i<permissions.length;i++){
						if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
							//当grantResults的某一位不是0时代表权限被拒绝了，再把相应索引处的权限加入状态集中
							reject.add(permissions[i]);
						}
					}
					
					// If no refused permission may be asked again, the system dialog would not
					// show, so the settings page is the remaining route. Otherwise the refused
					// ones go back through requestAllPermissions, which shows the explanation
					// dialog first.
					if(isNeedNotice(reject).size() ==0){
						
						openSettings(requestCode);
							
						
					}else{
						requestAllPermissions(reject);
					}
		
				}
			}
		} catch (Exception e) {
		}
	}
	
	// Coming back from settings rechecks the full list. Permissions granted there drop out, and an
	// empty list proceeds to the game center.
	@Override
	/**
	 * 从设置界面返回后重新检查，请求仍未授权的权限
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_ALL_PERMISSION_CODE){
			requestAllPermissions(hasPermission(allPermissions));
		}
	}
	/**Method 判断是否所有权限都已授权
	 * 
	 * @param grantResults
	 * @return
	 */
	public boolean allPermissionGranted(int[] grantResults){
		// An empty array counts as not granted. For example, {0, 0, 0} returns true, and {0, -1}
		// returns false at the first denial.
		boolean state = false;
		if(grantResults.length>=1){
			for (int i : grantResults) {
				if(i != PackageManager.PERMISSION_GRANTED){
					return state;
				}
				
			}
			state =	true;
		}
		return state;
	}
	
	private void checkPhonePermission() {
		if(Build.VERSION.SDK_INT >= 23&&getApplicationInfo().targetSdkVersion >= 23){
		
			// Both branches make the same request. The branch taken when showFirstDialog returns
			// false also stores true under that key.
			if(!SharePreferenceUtl.showFirstDialog(IxnevioPermissionActivity.this, "showFirstDialog")){
			System.out.println("弹出对话框....");	
				requestAllPermissions(hasPermission(allPermissions));
				SharePreferenceUtl.putValue(this, "showFirstDialog", true);
			}else{
				
				requestAllPermissions(hasPermission(allPermissions));
			}
		}else{
			// hasPermission returns an empty list on this path, so it always goes straight to the
			// game center.
			requestAllPermissions(hasPermission(allPermissions));
		
		}
	}
	
	// Posts to the UI thread, so it can be called from any thread.
	public void showToast(final String msg){
		   runOnUiThread(new Runnable(){

					public void run() {
						Toast.makeText(IxnevioPermissionActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	

}
