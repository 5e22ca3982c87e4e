/*
 * Gives the rest of the app one place to drive feature modules (login, roulette, lucky box, tarot,
 * lottery, PK, single chat and month card) over the CC component bus. Each call is built from a
 * component name and an action name, with a context and parameters added where the action takes
 * them, and is run at once with call(). Most features come as a set of init, open or toggle, close
 * and clear actions; the order in which to send them is left to callers and to the components. The
 * two boolean queries read their answer from the call's result and fall back to false.
 */
package com.melnotia.maimai.components;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * 统一调用类
 */

public class ModuleLauncher {

    /**
     * Sends the login init first and then the single-chat init through initSingleChat, so login is
     * always set up before chat here. Neither call carries a context.
     */
    public static void initLoginAndChat() {
        com.billy.cc.core.component.CC.obtainBuilder("LoginComponent")
                .setActionName("LoginInit")
                .build()
                .call();
        initSingleChat();
    }

    /**
     * Same component and action as AppRouter.goLogin, so either entry point reaches the same login
     * screen logic.
     */
    public static void goLogin(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGoLogin")
                .setContext(context)
                .build()
                .call();
    }

    /**
     * The call's result is not read, so whatever the login component does with this action stays
     * on its side, and nothing comes back to the caller.
     */
    public static void getUser(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("LoginComponent")
                .setActionName("LoginGetUser")
                .setContext(context)
                .build()
                .call();
    }

    public static void logout(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("LoginComponent")
                .setActionName("LoginLogout")
                .setContext(context)
                .build()
                .call();
    }


    /**
     * Init is the only roulette action given a context here; open, close and clear below are sent
     * without one.
     */
    public static void initRoulette(FragmentActivity fa) {
        com.billy.cc.core.component.CC.obtainBuilder("RouletteComponent")
                .setContext(fa)
                .setActionName("RouletteInit")
                .build()
                .call();
    }

    public static void closeRoulette() {
        com.billy.cc.core.component.CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteClose")
                .build()
                .call();
    }

    public static void openRoulette() {
        com.billy.cc.core.component.CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteOpen")
                .build()
                .call();
    }

    /**
     * The tab is passed as an int under the key "tab" with no range check; its meaning is left to
     * the PK component.
     */
    public static void openPkSquare(Context context, int tab) {
        com.billy.cc.core.component.CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_openPkSquare")
                .addParam("tab", tab)
                .setContext(context)
                .build()
                .call();
    }

    /**
     * This one and the next two send only the context and differ only in the action name, so the
     * PK component tells start, resume and stop apart by that string alone.
     */
    public static void onPkBoxResultStart(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onStart")
                .setContext(context)
                .build()
                .call();
    }

    public static void onPkBoxResultResume(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onResume")
                .setContext(context)
                .build()
                .call();
    }

    public static void onPkBoxResultStop(Context context) {
        com.billy.cc.core.component.CC.obtainBuilder("PKComponent")
                .setActionName("ANAME_Pk_Box_result_onStop")
                .setContext(context)
                .build()
                .call();
    }

    public static void clearRoulette() {
        com.billy.cc.core.component.CC.obtainBuilder("RouletteComponent")
                .setActionName("RouletteClear")
                .build()
                .call();
    }


    /**
     * The flag travels under "LuckyBoxInitKeyGetInfo" (RouteKeys.luckyBoxInitKeyGetInfo), a key
     * distinct from the action name.
     */
    public static void initLuckyBox(FragmentActivity fa,boolean isGetInfo){
        com.billy.cc.core.component.CC.obtainBuilder("LuckyBoxComponent")
                .setContext(fa)
                .setActionName("LuckyBoxInit")
                .addParam("LuckyBoxInitKeyGetInfo",isGetInfo)
                .build()
                .call();
    }

    public static void closeLuckyBox() {
        com.billy.cc.core.component.CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxClose")
                .build()
                .call();
    }

    public static void toggleLuckyBox() {
        com.billy.cc.core.component.CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxToggle")
                .build()
                .call();
    }

    public static void clearLuckyBox() {
        com.billy.cc.core.component.CC.obtainBuilder("LuckyBoxComponent")
                .setActionName("LuckyBoxClear")
                .build()
                .call();
    }

    public static void initTarot(FragmentActivity fa) {
        com.billy.cc.core.component.CC.obtainBuilder("TarotComponent")
                .setContext(fa)
                .setActionName("TarotInit")
                .build()
                .call();
    }

    public static void closeTarot() {
        com.billy.cc.core.component.CC.obtainBuilder("TarotComponent")
                .setActionName("TarotClose")
                .build()
                .call();
    }

    public static void toggleTarot() {
        com.billy.cc.core.component.CC.obtainBuilder("TarotComponent")
                .setActionName("TarotToggle")
                .build()
                .call();
    }

    public static void clearTarot() {
        com.billy.cc.core.component.CC.obtainBuilder("TarotComponent")
                .setActionName("TarotClear")
                .build()
                .call();
    }

    /**
     * The tab here is stored under "LotteryInit", the action name itself, while toggleLottery
     * stores its tab under "tab". The lottery component must therefore read a different key for
     * each action.
     */
    public static void initLottery(FragmentActivity faActivity,int tab){
        com.billy.cc.core.component.CC.obtainBuilder("LotteryComponent")
                .setContext(faActivity)
                .setActionName("LotteryInit")
                .addParam("LotteryInit",tab)
                .build()
                .call();

    }

    public static void closeLottery(){
        com.billy.cc.core.component.CC.obtainBuilder("LotteryComponent")
                .setActionName("LotteryClose")
                .build()
                .call();

    }

    /**
     * addParam comes before setActionName here. The order does not matter, since nothing is sent
     * until build() and call() at the end.
     */
    public static void toggleLottery(FragmentActivity faActivity,int tab){
        com.billy.cc.core.component.CC.obtainBuilder("LotteryComponent")
                .setContext(faActivity)
                .addParam("tab",tab)
                .setActionName("LotteryToggle")
                .build()
                .call();

    }

    public static void clearLottery(){
        com.billy.cc.core.component.CC.obtainBuilder("LotteryComponent")
                .setActionName("LotteryClear")
                .build()
                .call();
    }

    /**
     * Called by initLoginAndChat after the login init, and can also be called alone when only chat
     * needs setting up.
     */
    public static void initSingleChat() {
        com.billy.cc.core.component.CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatInit")
                .build()
                .call();
    }

    /**
     * Three values go under their own keys: uid and price as longs and name as a String. A null
     * name is passed on as is.
     */
    public static void callSingleChat(Context context, long uid, String name, long price) {
        com.billy.cc.core.component.CC.obtainBuilder("SingleChatComponent")
                .setContext(context)
                .setActionName("SingleChatCall")
                .addParam("SingleChatUid", uid)
                .addParam("SingleChatName", name)
                .addParam("SingleChatPrice", price)
                .build()
                .call();
    }

    /**
     * The action is "SingleChatChatting", but the answer is read under a different key,
     * "SingleChatIsChatting". Swapping the two would always yield the default false.
     */
    public static boolean isSingleChatting() {
        return com.billy.cc.core.component.CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatChatting")
                .build()
                .call()
                .getDataItem("SingleChatIsChatting", false);
    }

    public static void closeSingleChat() {
        com.billy.cc.core.component.CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatClose")
                .build()
                .call();
    }

    /**
     * Here the action name and the result key are the same string, "SingleChatInPage"; if the item
     * is missing, the result is false.
     */
    public static boolean isSingleChatInPage() {
        return com.billy.cc.core.component.CC.obtainBuilder("SingleChatComponent")
                .setActionName("SingleChatInPage")
                .build()
                .call()
                .getDataItem("SingleChatInPage", false);
    }

    /**
     * Only the open action is sent for month card here, and it is given the activity as context.
     */
    public static void openMonthCard(FragmentActivity faActivity) {
        com.billy.cc.core.component.CC.obtainBuilder("MonthCardComponent")
                .setContext(faActivity)
                .setActionName("MonthCardOpen")
                .build()
                .call();
    }
}
