/*
 * Base for Activity-bound views. It implements IView with no-op network-error, loading and dialog
 * hooks, so subclasses override only what they need. It holds the Activity for resource lookups.
 */
package mtp.peltevan.com.overseas.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.peltevan.utils.ResUtil;

public class BaseView implements IView{

    protected Activity mActivity;

    private Dialog _loadingDialog;
    private String BtnTextYes;
    private String netErrorTip;

    public BaseView(Activity activity) {
        mActivity = activity;
    }

    private void initData() {
        // Looks the strings up only once; a non-empty netErrorTip means both strings were already
        // loaded.
        if(TextUtils.isEmpty(netErrorTip)){
            // ResUtil maps a resource name to its id at runtime, and getString then resolves that
            // id into text for the current locale.
            netErrorTip = mActivity.getString(ResUtil.getString("tips_network_connection_failure"));
            BtnTextYes = mActivity.getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
        }
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public void showDialog(String dialogContent, String btnText){

    }


}
