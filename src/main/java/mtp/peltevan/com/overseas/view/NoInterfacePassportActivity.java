/*
 * Host Activity with no layout of its own. The intent action decides what happens: it attaches a
 * third-party login, account-bind or pay fragment, or it switches language and closes. Fragments
 * come from the IPassportViewCreater stored in MTCache, so that creator must be set before this
 * Activity starts. Results from the login and billing screens arrive in onActivityResult, are
 * forwarded to the attached fragments, and then the Activity finishes.
 */
package mtp.peltevan.com.overseas.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.LanguageUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.view.IPassportViewCreater;
import com.peltevan.view.overseas.PayView;
import com.peltevan.view.passport.ThirdLoginView;

public class NoInterfacePassportActivity extends FragmentActivity{
    private PayView mPayView;
    private ThirdLoginView mThirdLoginView;
    /**
     * Read at construction and again in onCreate if still null, which covers the creator being
     * stored in MTCache between construction and onCreate.
     */
    private IPassportViewCreater iPassportViewCreater = MTCache.getInstance().iPassportViewCreater;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (iPassportViewCreater == null) {
            iPassportViewCreater = MTCache.getInstance().iPassportViewCreater;
        }
        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragment();
    }

    private void showFragment() {
        // Login and bind actions must match exactly. Language, pay and inherit actions are matched
        // with contains, so they can carry extra text; for the language action, changeLanguage
        // strips the marker and passes the rest on.
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            String action = getIntent().getAction();
            if (action.equals("INTENT_ACTION_GOOGLE_LOGIN")) {
                jumpThridLoginFragment(action);
            } else if (action.equals("INTENT_ACTION_TWITTER_LOGIN")) {
                jumpThridLoginFragment(action);
            } else if (action.equals("INTENT_ACTION_FACEBOOK_LOGIN")) {
                jumpThridLoginFragment(action);
            }
            else if (action.equals("INTENT_ACTION_FACEBOOK_BIND")) {
                jumpBindFragment(action);
            }
            else if (action.equals("INTENT_ACTION_GOOGLE_BIND")) {
                jumpBindFragment(action);
            }
            else if (action.equals("INTENT_ACTION_TWITTER_BIND")) {
                jumpBindFragment(action);
            }
            else if (action.contains("INTENT_ACTION_CHANGE_LANGUAGE")) {
                changeLanguage(action);
            }
            else if (action.contains("INTENT_ACTION_PAY_PRODUCT")) {
                // The pay info arrives as a Serializable under "info", inside the "payInfo" bundle
                // extra.
                MtPayInfo payInfo =(MtPayInfo) getIntent().getBundleExtra("payInfo").getSerializable("info");
                jumpPayProductFragment(payInfo);
            }else if (action.contains("INTENT_ACTION_INHERI_LOGIN")) {
                jumpThridLoginFragment(action,getIntent().getStringExtra("data"));
            }
        }
    }
    /**
     * Reuses a single ThirdLoginView instance. The action is passed as the "action" argument,
     * which the fragment reads to choose the provider. The fragment is added by tag only, with no
     * container, and commitAllowingStateLoss lets the add go through even after state has been
     * saved.
     */
    public void jumpThridLoginFragment(String loginType){
        if(mThirdLoginView == null){
            mThirdLoginView = iPassportViewCreater.createThirdLoginView(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", loginType);
        ((Fragment) mThirdLoginView).setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add((Fragment) mThirdLoginView,"mThirdLoginView").commitAllowingStateLoss();
    }
    /**
     * Same as the overload above, but also passes "data" as an argument; it is used for the
     * inherit-login action.
     */
    public void jumpThridLoginFragment(String loginType,String data){
        if(mThirdLoginView == null){
            mThirdLoginView = iPassportViewCreater.createThirdLoginView(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", loginType);
        bundle.putString("data",data);
        ((Fragment) mThirdLoginView).setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add((Fragment) mThirdLoginView,"mThirdLoginView").commitAllowingStateLoss();
    }

    public void jumpPayProductFragment(MtPayInfo payInfo){
        // 每次支付都新建支付视图
       mPayView = iPassportViewCreater.createPayView(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", payInfo);
        ((Fragment) mPayView).setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add((Fragment) mPayView,"mPayView").commitAllowingStateLoss();
    }
    /**
     * The bind view is stored in the same mThirdLoginView field, so onActivityResult forwards
     * results to it as well. It is created through createBindAccView only when that field is null.
     */
    public void jumpBindFragment(String bindType){
        if(mThirdLoginView == null){
            mThirdLoginView = iPassportViewCreater.createBindAccView(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", bindType);
        ((Fragment) mThirdLoginView).setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add((Fragment) mThirdLoginView,"mThirdLoginView").commitAllowingStateLoss();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to both possible fragments without checking the request code, then
        // finishes, so every result ends this Activity.
        if(mThirdLoginView != null){
            ((Fragment) mThirdLoginView).onActivityResult(requestCode,resultCode,data);
        }
        if (mPayView!=null){
            ((Fragment) mPayView).onActivityResult(requestCode,resultCode,data);
        }
        finish();
    }
    private void changeLanguage(String action) {
        // Strips the marker so the remainder becomes the language value, then posts true on
        // EventBus so listeners can refresh before the Activity closes.
        LanguageUtil.setLanguage(action.replaceAll("INTENT_ACTION_CHANGE_LANGUAGE", ""));
        EventBus.getInstance().post(new Boolean(true));
        finish();
    }


}
