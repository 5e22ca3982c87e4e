/*
 * Shows the exchange screen: it binds the header, the page indicator and the pager, shows progress
 * and requests wallet data, and builds a single pager page holding that data only after a
 * successful response. The request callback stores the wallet data, then builds the pager before
 * the indicator, because the indicator's adapter reads the pager adapter for its count and titles.
 * The header is pushed below the status bar, and its right-hand action opens the recharge screen.
 * A failed or unsuccessful response leaves the pager and indicator unset.
 */
package com.melnotia.maimai.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.wallet.fragment.MyExchangeGoldsFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ExchangeActivity extends BaseActivity {

    private static final String TAG = "BillingManager";


    private HeadView headView;
    private MagicIndicator magicIndicator;
    private PTViewPager viewPager;

    /**
     * Filled from a successful wallet response and handed to the exchange fragment; null until
     * then.
     */
    WalletData walletData;

    private BaseFragmentAdapter fragmentAdapter;
    /**
     * Titles the pager adapter shows, one per fragment in the same order; setupPager appends to
     * this list rather than replacing it.
     */
    private List<String> pageTitles = new ArrayList<String>();

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.applyImmersion(this);
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setupHeadAction uses headView; the progress shown next is
        // dismissed in the request observer's onFinish.
        bindViews();
        setupHeadAction();
        showProgress();
        requestWalletData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onWalletLoaded() {
        // The pager adapter must exist before the indicator is set up, since the indicator's
        // getCount and titles read fragmentAdapter.
        setupPager();
        setupIndicator();
        viewPager.setCurrentItem(0);
    }

    private void requestWalletData() {
        // The response arrives untyped and is cast to HttpResponse<WalletData> in onSuccess.
        this.addObserver(MaiMaiAgent.walletRechargePropertyInfoV2("","").subscribeWith(new BaseObserver() {

            @Override
            public void onSuccess(Object obj) {
                HttpResponse<WalletData> walletDataHttpResponse = (HttpResponse<WalletData>) obj;
                handleWalletResponse(walletDataHttpResponse);
            }

            @Override
            public void onFailure(BaseException e) {
                // A failure is only logged, so the pager and indicator are never built and the
                // screen stays without pages.
                Logger.tag(TAG).log(e,"/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
            }

            public void handleWalletResponse(HttpResponse<WalletData> walletDataHttpResponse){
                Logger.tag(TAG).log("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", walletDataHttpResponse);
                // A response whose success flag is false is logged but otherwise ignored, with the
                // same result as a failure.
                if (walletDataHttpResponse.success) {
                    // walletData must be set before onWalletLoaded, because setupPager passes it
                    // to the fragment it creates.
                    walletData = walletDataHttpResponse.data;
                    onWalletLoaded();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        }));
    }

    private void setupHeadAction() {
        // Tapping the header's right-hand text opens the recharge screen from this activity.
        headView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.goRecharge(ExchangeActivity.this.getBaseActivity());
            }
        });
    }

    private void bindViews() {
        headView = findViewById(R.id.comm_title_ll);
        magicIndicator = findViewById(R.id.mi_recharge);
        viewPager = findViewById(R.id.viewpager_recharge);
        applyTopMargin();
    }

    private void applyTopMargin(){

        // Only from KitKat on is the header moved down by the status bar height, so that it sits
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//获取状态栏高度
            int height = StatusBarUtils.getStatusBarHeight(getContext());
            // The cast requires the header's parent to be a RelativeLayout; with any other parent
            // it throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            layoutParams.topMargin = height;
            headView.setLayoutParams(layoutParams);
        }

    }



    private void setupPager() {



        // One title and one fragment keep pageTitles and fragments aligned by index, so the pager
        // has a single page at index 0.
        pageTitles.add(DensityUtil.getString(R.string.exchange_gold));



        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(MyExchangeGoldsFragment.newInstance(walletData));


        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, pageTitles);

        viewPager.setAdapter(fragmentAdapter);
    }

    private void setupIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(ExchangeActivity.this);
        // Adjust mode spreads the titles across the indicator's width instead of making them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return fragmentAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#C8FCF4"));
                simplePagerTitleView.setSelectedColor(DensityUtil.getColor(R.color.white));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setText(fragmentAdapter.getPageTitle(index));
                // index is captured separately for each title, so tapping title i moves the pager
                // to page i.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(DensityUtil.dip2px(getContext(), 4.0f));
                indicator.setLineWidth(DensityUtil.dip2px(getContext(), 21f));
                indicator.setColors(DensityUtil.getColor(R.color.white));
                // MODE_EXACTLY draws the line at the fixed 21dp width set above, not at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(DensityUtil.dip2px(getContext(), 2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Binding keeps the indicator's selected title and line position in step with pager
        // scrolling.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Pages 0 and 1 both clear the header's right text and image; with the single page
                // built in setupPager, only index 0 can be selected.
                if (arg0 == 0) {
                    headView.setRightTv("");
                    headView.setRightImg(0);
                } else if (arg0 == 1) {
                    headView.setRightTv("");
                    headView.setRightImg(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

}
