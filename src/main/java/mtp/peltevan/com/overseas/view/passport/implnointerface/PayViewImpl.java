/*
 * Fragment with no layout that runs one purchase. initData reads the MtPayInfo argument,
 * onFragmentCreate wires the presenter to a repository built on the host Activity, and the first
 * resume calls payProduct. The presenter reads the order through getPayInfo and the Activity
 * through getRootActivity, and closes the host through finishAct. Billing results return through
 * onActivityResult into the shared GooglePayUtil.
 */
package mtp.peltevan.com.overseas.view.passport.implnointerface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevan.domian.repository.net.user.PayProductRequest;
import com.peltevan.domian.repository.user.PayProductRepository;
import com.peltevan.domian.repository.user.impl.PayProductRepositoryImpl;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.presenter.user.PayProductPresenter;
import com.peltevan.storage.user.PayProductRequestImpl;
import com.peltevan.view.BaseViewFragment;
import com.peltevan.view.overseas.PayView;

import mtp.morningtec.com.overseas.presenter.PayProductPresenterImpl;
import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;

public class PayViewImpl extends BaseViewFragment implements PayView {
    private MtPayInfo payInfo;
    private PayProductPresenter mPayProductPresenter;
    /**
     * Ensures payment starts only once, even though resume fires again when the billing screen
     * returns.
     */
    private boolean hasRequestPay = false;

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            payInfo = (MtPayInfo) bundle.getSerializable("payInfo");
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        // root, from BaseViewFragment, is the host Activity that the pay request is built on.
        PayProductRequest payProductRequest = new PayProductRequestImpl(root);
        PayProductRepository payProductRepository = new PayProductRepositoryImpl(payProductRequest);
        mPayProductPresenter = new PayProductPresenterImpl(payProductRepository, this);
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, but initData still runs here, so
        // payInfo is set before the first resume calls payProduct.
        initEvent();
        initData();
        return null;
    }

    @Override
    protected void onFragmentClick(View view) {

    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    protected void onFragmentDestory() {
        super.onFragmentDestory();
    }

    @Override
    protected void onFragmentResume() {
        if(!hasRequestPay){
            hasRequestPay = true;
            mPayProductPresenter.payProduct();
        }
    }

    @Override
    public MtPayInfo getPayInfo() {
        return payInfo;
    }

    @Override
    public Activity getRootActivity() {
        return root;
    }



    @Override
    public void finishAct() {
        if(root != null){
            root.finish();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GooglePayUtil is a single shared instance, so this result reaches the purchase flow it
        // started.
        GooglePayUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
