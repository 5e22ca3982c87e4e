/*
 * Base activity that fixes the setup order for subclasses: an optional layout, then views,
 * argument parsing and data, then a presenter that is created lazily and released on destroy.
 */
package com.melnotia.maimai.base;

import android.os.Bundle;

public abstract class CBaseActivity<T extends BasePresenter> extends BaseActivity {

    private T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of zero or less skips setContentView, leaving the subclass to build its own
        // content.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        initViews() ;
        parseArguments(getArguments());
        initData() ;
        // getPresenter() creates the presenter on demand, so initViews or initData may already
        // have made it; this check keeps that instance.
        if(presenter == null){
            presenter = createPresenter() ;
        }
    }



    protected abstract T createPresenter() ;

    protected abstract void initViews() ;

    protected abstract void initData() ;

    /**
     * 解析参数
     * @param args
     */
    protected abstract void parseArguments(Bundle args) ;

    public T getPresenter(){
        if(presenter == null){
            presenter = createPresenter() ;
        }
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getPresenter() != null) {
            getPresenter().onDestroy();
        }
    }
}
