/*
 * Shows a centered, fixed-width dialog listing a LotteryInfo's gifts in a three-column grid.
 * newInstance stores the LotteryInfo in the arguments, onCreate reads it back, and onCreateView
 * builds the grid from it, so the fragment depends on being created through newInstance. Each cell
 * shows a gift's name, formatted money amount and image, and the confirm button dismisses the
 * dialog.
 */
package com.melnotia.maimai.lottery.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.AmountFormatter;
import com.melnotia.maimai.ui.ScreenUtils;

public class GiftDialogFragment extends BaseDialogFragment {
    private static final String TAG = "FrenzyEggGiftDialogFragment";

    /**
     * The key written here must match the one read in onCreate; arguments survive fragment
     * re-creation, unlike constructor parameters.
     */
    public static GiftDialogFragment newInstance(LotteryInfo lotteryInfo) {
        GiftDialogFragment fragment = new GiftDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("hummerData", lotteryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    LotteryInfo lotteryInfo;

    RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This has to be set here because setupRecyclerView later calls getGifts() on it.
        lotteryInfo = (LotteryInfo) args.getSerializable("hummerData");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is fixed at 345dp converted to pixels for the screen density, while height follows
        // the content.
        lp.width = DensityUtil.dp2px(getContext(), 345.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window's default background so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_room_frenzy_egg_gift, container, false);
        View dialog_confirm = view.findViewById(R.id.help_confirm);
        setupRecyclerView(view);

        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three columns, matching the position % 3 used by the offset logic below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        GiftItemAdapter adapter = new GiftItemAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, item changes appear without animation.
        recyclerView.setItemAnimator(null);

        final int spacing = DensityUtil.dp2px(getContext(), 11.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The column comes from the adapter position: for example, position 4 gives 4 % 3
                // = 1, the middle column. A view with no adapter position yields -1, which stays
                // -1 after % 3 and falls to default with no offsets.
                int mod = parent.getChildAdapterPosition(view) % 3;
                switch (mod) {
                // The first column gets spacing only on its inner edge (the right in left-to-right
                // layouts, the left in right-to-left ones). The third column mirrors this, and the
                // middle column gets spacing on both sides.
                case 0:
                    if (ScreenUtils.isRtl()) {
                        outRect.left = spacing;
                    } else {
                        outRect.right = spacing;
                    }
                    break;
                case 1:
                    outRect.left = spacing;
                    outRect.right = spacing;

                    break;
                case 2:
                    if (ScreenUtils.isRtl()) {
                        outRect.right = spacing;
                    } else {
                        outRect.left = spacing;
                    }
                    break;
                default:
                }
            }
        });
        // The data is set only after the layout manager, adapter and decoration are attached.
        adapter.setNewData(lotteryInfo.getGifts());
    }

    public class GiftItemAdapter extends BaseQuickAdapter<GiftsItem, BaseViewHolder> {

        public GiftItemAdapter() {
            super(R.layout.dialog_room_frenzy_egg_gift_item);
        }

        protected void convert(BaseViewHolder helper, GiftsItem item) {

            helper.setText(R.id.gift_name, item.getRewardName());
            helper.setText(R.id.gift_pay, AmountFormatter.format(item.getMoney()));
            // Loads the gift's image string into the view, passing lottery_ic_gift as the default
            // drawable.
            ImageLoader.load(getContext(), (ImageView) helper.getView(R.id.gift_image), item.getImg(), R.drawable.lottery_ic_gift);
        }
    }
}
