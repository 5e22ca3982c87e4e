/*
 * Runs the airdrop picker dialog in a room. On construction it binds views, wires click handlers
 * and requests the airdrop config, whose reply fills the luxury (type 1) and super (type 2) cards,
 * a horizontal gift list and a row of wait-level choices. The click handlers and network callbacks
 * share selection state in fields: selectedItem decides which gift list shows and what refresh and
 * send act on, and selectedWaitLevel is what send passes. Refresh swaps a new config of the
 * selected type into both its card and the selection, and a successful send closes the dialog.
 * Each request's Disposable is collected in a CompositeDisposable that is created on first use.
 */
package com.melnotia.maimai.airdrop.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.adapter.AirdropGiftAdapter;
import com.melnotia.maimai.airdrop.api.AirdropRepository;
import com.melnotia.maimai.airdrop.model.AirDropResponseModel;
import com.melnotia.maimai.airdrop.model.AirdropModelItem;
import com.melnotia.maimai.airdrop.model.WaitLevelItem;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.dialog.BaseDialog;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.UUID;

public class AirdropDialog extends BaseDialog {
    private Context context;
    private TextView luxuryNameView;
    private TextView luxuryGoldView;
    private TextView superNameView;
    private TextView superGoldView;
    private RecyclerView giftRecyclerView;
    private AirdropGiftAdapter giftAdapter;
    private LinearLayout superLayout;
    private LinearLayout luxuryLayout;
    private TextView refreshView;
    private TextView sendView;
    private LinearLayout waitLayout;

    /**
     * Last config reply; it is read only inside the load callback that sets it.
     */
    private AirDropResponseModel airdropResponse;
    /**
     * Null until the config reply contains a type 1 item or the user taps a loaded card; refresh
     * and send do nothing while it is null.
     */
    private AirdropModelItem selectedItem;
    private WaitLevelItem selectedWaitLevel;
    /**
     * Set when a send starts and cleared only on failure, so at most one send request is in
     * flight.
     */
    private boolean sending;
    /**
     * Cards per type; they stay null until the config reply (or a refresh of that type) provides
     * them.
     */
    private AirdropModelItem superItem;
    private AirdropModelItem luxuryItem;

    /**
     * Views of the currently checked wait row, kept so a new choice can uncheck them without
     * searching waitLayout.
     */
    private ImageView waitCheckIcon;
    private TextView selectedWaitNameView;

    private ImageView helpIcon;

    /**
     * Order matters: the content view must be set before bindViews can find views. The listeners
     * are live before loadData's reply creates giftAdapter, but card taps return early while
     * superItem and luxuryItem are still null.
     */
    public AirdropDialog(Context context){
        super(context, R.style.PopMenuNoDim);
        this.context = context;
        setContentView(R.layout.dialog_air_drop);

        bindViews();
        setListeners();
        loadData();
    }

    /** Opened from the room's game grid. */
    public void showDialog(){
        show();
    }

    private void bindViews(){
        luxuryNameView = findViewById(R.id.luxury_airdrop_tv_name);
        luxuryGoldView = findViewById(R.id.luxury_airdrop_tv_gold);
        superNameView = findViewById(R.id.super_airdrop_tv_name);
        superGoldView = findViewById(R.id.super_airdrop_tv_gold);
        giftRecyclerView = findViewById(R.id.gift_rv);
        luxuryLayout = findViewById(R.id.luxury_airdrop_layout);
        superLayout = findViewById(R.id.super_airdrop_layout);
        refreshView = findViewById(R.id.air_type_refresh);
        waitLayout = findViewById(R.id.air_drop_wait_layout);
        sendView = findViewById(R.id.air_drop_send);

        helpIcon = findViewById(R.id.air_drop_help_iv);

    }

    private void setListeners(){
        superLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card that is already selected does nothing, so the gift list is not
                // reset.
                if(selectedItem!=null&&selectedItem.getType()==2){
                    return;
                }
                // Null before the config arrives or when the reply had no type 2 item; returning
                // here also keeps the still-null giftAdapter untouched.
                if(superItem==null){
                    return;
                }
                selectedItem = superItem;
                superLayout.setBackgroundResource(R.drawable.shape_air_drop_type_select_bg);
                luxuryLayout.setBackgroundResource(R.drawable.shape_air_drop_type_bg);

                // Replaces the adapter's whole list with the super card's gifts.
                giftAdapter.setNewInstance(superItem.getAirdropGiftList());
            }
        });

        luxuryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItem!=null&&selectedItem.getType()==1){
                    return;
                }
                if(luxuryItem==null){
                    return;
                }
                selectedItem = luxuryItem;
                luxuryLayout.setBackgroundResource(R.drawable.shape_air_drop_type_select_bg);
                superLayout.setBackgroundResource(R.drawable.shape_air_drop_type_bg);
                giftAdapter.setNewInstance(luxuryItem.getAirdropGiftList());
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSelectedItem();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAirdrop();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the dialog was built with a BaseActivity context; any other Context
                // fails this cast. The allowing-state-loss variant still shows the rule dialog if
                // the activity state is already saved.
                new AirdropRuleDialog().showAllowingStateLoss(((BaseActivity)context).getSupportFragmentManager(),"airdropRuleDialog");
            }
        });
    }

    private void refreshSelectedItem(){
        if(selectedItem==null){
            return;
        }
        // Asks the server for a replacement config of the same type, passing the current type and
        // id.
        addDisposable(
                AirdropRepository.changeAirdropConfig(selectedItem.getType(),selectedItem.getId(),1)
                        .subscribeWith(new BaseObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                HttpResponse<AirdropModelItem> res = (HttpResponse<AirdropModelItem>) obj;
                                handleItemResponse(res);
                            }

                            public void handleItemResponse(HttpResponse<AirdropModelItem> res){
                                // The reply replaces the selection outright. A reply of type 1
                                // also updates luxuryItem and the luxury card, and type 2 the
                                // super card; any other type changes only selectedItem and the
                                // gift list.
                                selectedItem = res.data;
                                giftAdapter.setNewInstance(selectedItem.getAirdropGiftList());
                                if(selectedItem.getType()==1){
                                    luxuryItem = selectedItem;
                                    luxuryNameView.setText(selectedItem.getName());
                                    // Appending "" turns the amount into text, so setText shows it
                                    // rather than treating it as a resource id.
                                    luxuryGoldView.setText(selectedItem.getAmount()+"");
                                }else if(selectedItem.getType()==2){
                                    superItem = selectedItem;
                                    superNameView.setText(selectedItem.getName());
                                    superGoldView.setText(selectedItem.getAmount()+"");
                                }
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                ToastUtils.show(R.string.failed);
                            }
                        }));
    }

    private void sendAirdrop(){
        // Needs both an item and a wait level; a tap while a send is in flight is dropped.
        if(selectedItem==null||selectedWaitLevel==null||sending){
            return;
        }
        // One send at a time: a second tap before the reply sends nothing
        sending = true;
        addDisposable(
                AirdropRepository.sendAirdrop(selectedItem.getId(), RoomManager.getRoomId(), selectedWaitLevel.getWaitLevel(),
                        UUID.randomUUID().toString())
                        .subscribeWith(new BaseObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                HttpResponse<Object> res = (HttpResponse<Object>) obj;
                                handleSendResponse(res);
                            }

                            public void handleSendResponse(HttpResponse<Object> res){
                                // Success only closes the dialog; sending stays true, so this
                                // instance sends nothing more.
                                dismiss();
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                // Clearing the flag on failure lets the user tap send again.
                                sending = false;
                                ToastUtils.show(R.string.failed);
                            }
                        }));
    }

    private void loadData(){
        addDisposable(
                AirdropRepository.getAirdropConfig(1)
                        .subscribeWith(new BaseObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                HttpResponse<AirDropResponseModel> res = (HttpResponse<AirDropResponseModel>) obj;
                                handleDataResponse(res);
                            }

                            public void handleDataResponse(HttpResponse<AirDropResponseModel> res){
                                airdropResponse = res.data;
                                if(airdropResponse!=null){
                                    // type 1 is the luxury airdrop (selected by default), type 2 the super airdrop
                                    for(AirdropModelItem item: airdropResponse.getGiftAirdropList()){
                                        // If several items share type 1, the last one wins for
                                        // both luxuryItem and the default selection.
                                        if(item.getType()==1){
                                            luxuryItem = item;
                                            selectedItem=luxuryItem;
                                        }else if(item.getType()==2){
                                            superItem = item;
                                        }
                                    }
                                    if(luxuryItem!=null){
                                        luxuryNameView.setText(luxuryItem.getName());
                                        luxuryGoldView.setText(luxuryItem.getAmount()+"");
                                    }
                                    if(superItem!=null){
                                        superNameView.setText(superItem.getName());
                                        superGoldView.setText(superItem.getAmount()+"");
                                    }

                                    // The adapter is created only here. With no type 1 item it
                                    // starts on an empty list, and no card is selected until one
                                    // is tapped.
                                    giftAdapter = new AirdropGiftAdapter(context,selectedItem!=null? selectedItem.getAirdropGiftList():new ArrayList<>());
                                    // The horizontal layout manager is set before the adapter is
                                    // bound to the RecyclerView.
                                    giftRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                                    giftAdapter.bindToRecyclerView(giftRecyclerView);

                                    // Rows are rebuilt from scratch, and the selection is reset so
                                    // the first row of this reply becomes the default.
                                    waitLayout.removeAllViews();
                                    selectedWaitLevel=null;
                                    for(int i = 0;i<airdropResponse.getWaitLevelList().size();i++){
                                        WaitLevelItem item = airdropResponse.getWaitLevelList().get(i);
                                        // Only the first row is taken as the default; later rows
                                        // leave it unchanged.
                                        if(selectedWaitLevel==null){
                                            selectedWaitLevel=item;
                                        }
                                        // With a null parent, the layout_ attributes of the item's
                                        // root are not applied, so addView gives the row the
                                        // LinearLayout's default params.
                                        View child = LayoutInflater.from(context).inflate(R.layout.item_air_drop_wait_level,null);
                                        ImageView checkIcon = child.findViewById(R.id.air_drop_wait_cb_iv);
                                        TextView nameTv = child.findViewById(R.id.air_drop_wait_name_tv);

                                        // Matching is by waitLevel value, not identity. If a later
                                        // row has the same waitLevel as the first, it is also
                                        // drawn checked, and its views replace the tracked ones.
                                        boolean isSelected = selectedWaitLevel.getWaitLevel()==item.getWaitLevel();
                                        checkIcon.setImageResource(isSelected ? R.mipmap.air_drop_checked_icon : R.mipmap.air_drop_no_checked_icon);
                                        if(isSelected){
                                            waitCheckIcon=checkIcon;
                                            selectedWaitNameView = nameTv;
                                        }
                                        // Each row's lambda captures its own item and views, so
                                        // the handler needs no lookup.
                                        child.setOnClickListener(view -> selectWaitLevel(item,checkIcon,nameTv,view));

                                        nameTv.setText(item.getName());

                                        // Every row after the first gets a 22 dp left margin on
                                        // its check icon, spacing the rows apart.
                                        if(i!=0){
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)checkIcon.getLayoutParams();
                                            params.leftMargin = DensityUtil.dp2px(22.0F);
                                            checkIcon.setLayoutParams(params);
                                        }

                                        waitLayout.addView(child);
                                    }
                                }
                            }

                            private void selectWaitLevel(WaitLevelItem item,ImageView icon,TextView nameView,View v){
                                // Choosing the level that is already selected is a no-op.
                                if(selectedWaitLevel!=null&&selectedWaitLevel.getWaitLevel()==item.getWaitLevel()){
                                    return;
                                }
                                // Unchecks the previous row first; the null check covers the case
                                // where no row was ever marked checked.
                                if(waitCheckIcon!=null){
                                    waitCheckIcon.setImageResource(R.mipmap.air_drop_no_checked_icon);
                                    selectedWaitNameView.setTextColor(context.getResources().getColor(R.color.wait_no_check_text_color));
                                }
                                waitCheckIcon=icon;
                                selectedWaitNameView=nameView;
                                selectedWaitNameView.setTextColor(context.getResources().getColor(R.color.wait_check_text_color));
                                selectedWaitLevel = item;
                                waitCheckIcon.setImageResource(R.mipmap.air_drop_checked_icon);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                ToastUtils.show(R.string.failed);
                            }
                        }));
    }

    private CompositeDisposable disposables = null;

    /**
     * The composite is created on first use, so a later request after disposeRequests gets a fresh
     * one.
     */
    void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Disposing stops all tracked requests, so their callbacks no longer run. The field is nulled
     * because RxJava's disposed CompositeDisposable would immediately dispose anything added to it
     * later.
     */
    private void disposeRequests() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }
}
