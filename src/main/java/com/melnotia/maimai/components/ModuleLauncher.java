package com.melnotia.maimai.components;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * 统一调用类
 */

public class ModuleLauncher {

    /**
     * Sets up the login component and then the single chat component through one entry point.
     * Because initSingleChat is called after the login call, reordering these lines changes which
     * component is set up first.
     */
    public static void initLoginAndChat() {
        // The component and action names are written out here rather than taken from RouteKeys
        // (loginComponent, loginInit). Editing a value in RouteKeys does not reach these calls, so
        // the two must be changed together.
        com.billy.cc.core.component.O00000o0.O000000o("LoginComponent")
                .O000000o("LoginInit")
                .O00000o()
                .O0000oOo();
        initSingleChat();
    }

    /**
     * This is the same component, action and context as AppRouter.goLogin, so the two must stay in
     * step.
     */
    public static void goLogin(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("LoginComponent")
                .O000000o("LoginGoLogin")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void getUser(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("LoginComponent")
                .O000000o("LoginGetUser")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void logout(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("LoginComponent")
                .O000000o("LoginLogout")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }


    /**
     * Takes a FragmentActivity instead of a Context, as the roulette, lucky box, tarot, lottery
     * and month card init and open calls all do.
     */
    public static void initRoulette(FragmentActivity fa) {
        com.billy.cc.core.component.O00000o0.O000000o("RouletteComponent")
                .O000000o(fa)
                .O000000o("RouletteInit")
                .O00000o()
                .O0000oOo();
    }

    public static void closeRoulette() {
        com.billy.cc.core.component.O00000o0.O000000o("RouletteComponent")
                .O000000o("RouletteClose")
                .O00000o()
                .O0000oOo();
    }

    public static void openRoulette() {
        com.billy.cc.core.component.O00000o0.O000000o("RouletteComponent")
                .O000000o("RouletteOpen")
                .O00000o()
                .O0000oOo();
    }

    /**
     * The tab number is sent under the parameter key "tab". PK action names carry the "ANAME_Pk_"
     * prefix, so this literal must match RouteKeys.pkOpenPkSquare character for character.
     */
    public static void openPkSquare(Context context, int tab) {
        com.billy.cc.core.component.O00000o0.O000000o("PKComponent")
                .O000000o("ANAME_Pk_openPkSquare")
                .O000000o("tab", tab)
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void onPkBoxResultStart(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("PKComponent")
                .O000000o("ANAME_Pk_Box_result_onStart")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void onPkBoxResultResume(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("PKComponent")
                .O000000o("ANAME_Pk_Box_result_onResume")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void onPkBoxResultStop(Context context) {
        com.billy.cc.core.component.O00000o0.O000000o("PKComponent")
                .O000000o("ANAME_Pk_Box_result_onStop")
                .O000000o(context)
                .O00000o()
                .O0000oOo();
    }

    public static void clearRoulette() {
        com.billy.cc.core.component.O00000o0.O000000o("RouletteComponent")
                .O000000o("RouletteClear")
                .O00000o()
                .O0000oOo();
    }


    /**
     * isGetInfo is sent under "LuckyBoxInitKeyGetInfo" (RouteKeys.luckyBoxInitKeyGetInfo), which
     * is a parameter key and not an action.
     */
    public static void initLuckyBox(FragmentActivity fa,boolean isGetInfo){
        com.billy.cc.core.component.O00000o0.O000000o("LuckyBoxComponent")
                .O000000o(fa)
                .O000000o("LuckyBoxInit")
                .O000000o("LuckyBoxInitKeyGetInfo",isGetInfo)
                .O00000o()
                .O0000oOo();
    }

    public static void closeLuckyBox() {
        com.billy.cc.core.component.O00000o0.O000000o("LuckyBoxComponent")
                .O000000o("LuckyBoxClose")
                .O00000o()
                .O0000oOo();
    }

    public static void toggleLuckyBox() {
        com.billy.cc.core.component.O00000o0.O000000o("LuckyBoxComponent")
                .O000000o("LuckyBoxToggle")
                .O00000o()
                .O0000oOo();
    }

    public static void clearLuckyBox() {
        com.billy.cc.core.component.O00000o0.O000000o("LuckyBoxComponent")
                .O000000o("LuckyBoxClear")
                .O00000o()
                .O0000oOo();
    }

    public static void initTarot(FragmentActivity fa) {
        com.billy.cc.core.component.O00000o0.O000000o("TarotComponent")
                .O000000o(fa)
                .O000000o("TarotInit")
                .O00000o()
                .O0000oOo();
    }

    public static void closeTarot() {
        com.billy.cc.core.component.O00000o0.O000000o("TarotComponent")
                .O000000o("TarotClose")
                .O00000o()
                .O0000oOo();
    }

    public static void toggleTarot() {
        com.billy.cc.core.component.O00000o0.O000000o("TarotComponent")
                .O000000o("TarotToggle")
                .O00000o()
                .O0000oOo();
    }

    public static void clearTarot() {
        com.billy.cc.core.component.O00000o0.O000000o("TarotComponent")
                .O000000o("TarotClear")
                .O00000o()
                .O0000oOo();
    }

    /**
     * Here the tab is sent under the key "LotteryInit", the same text as the action. toggleLottery
     * sends its tab under "tab" instead, so each action's tab is found under its own key.
     */
    public static void initLottery(FragmentActivity faActivity,int tab){
        com.billy.cc.core.component.O00000o0.
                O000000o("LotteryComponent")
                .O000000o(faActivity)
                .O000000o("LotteryInit")
                .O000000o("LotteryInit",tab)
                .O00000o()
                .O0000oOo();

    }

    public static void closeLottery(){
        com.billy.cc.core.component.O00000o0.
                O000000o("LotteryComponent")
                .O000000o("LotteryClose")
                .O00000o()
                .O0000oOo();

    }

    public static void toggleLottery(FragmentActivity faActivity,int tab){
        com.billy.cc.core.component.O00000o0.
                O000000o("LotteryComponent")
                .O000000o(faActivity)
                .O000000o("tab",tab)
                .O000000o("LotteryToggle")
                .O00000o()
                .O0000oOo();

    }

    public static void clearLottery(){
        com.billy.cc.core.component.O00000o0.
                O000000o("LotteryComponent")
                .O000000o("LotteryClear")
                .O00000o()
                .O0000oOo();
    }

    public static void initSingleChat() {
        com.billy.cc.core.component.O00000o0.
                O000000o("SingleChatComponent")
                .O000000o("SingleChatInit")
                .O00000o()
                .O0000oOo();
    }

    /**
     * uid, name and price are sent under SingleChatUid, SingleChatName and SingleChatPrice. price
     * is a long, so amounts above the int range pass through unchanged.
     */
    public static void callSingleChat(Context context, long uid, String name, long price) {
        com.billy.cc.core.component.O00000o0.
                O000000o("SingleChatComponent")
                .O000000o(context)
                .O000000o("SingleChatCall")
                .O000000o("SingleChatUid", uid)
                .O000000o("SingleChatName", name)
                .O000000o("SingleChatPrice", price)
                .O00000o()
                .O0000oOo();
    }

    /**
     * The action sent is "SingleChatChatting", but the answer is read from "SingleChatIsChatting".
     * If the result carries no such value, this returns false.
     */
    public static boolean isSingleChatting() {
        return com.billy.cc.core.component.O00000o0.
                O000000o("SingleChatComponent")
                .O000000o("SingleChatChatting")
                .O00000o()
                .O0000oOo()
                .O00000o0("SingleChatIsChatting", false);
    }

    public static void closeSingleChat() {
        com.billy.cc.core.component.O00000o0.
                O000000o("SingleChatComponent")
                .O000000o("SingleChatClose")
                .O00000o()
                .O0000oOo();
    }

    /**
     * The action and the result key are the same text, "SingleChatInPage". A missing value yields
     * false.
     */
    public static boolean isSingleChatInPage() {
        return com.billy.cc.core.component.O00000o0.
                O000000o("SingleChatComponent")
                .O000000o("SingleChatInPage")
                .O00000o()
                .O0000oOo()
                .O00000o0("SingleChatInPage", false);
    }

    public static void openMonthCard(FragmentActivity faActivity) {
        com.billy.cc.core.component.O00000o0.
                O000000o("MonthCardComponent")
                .O000000o(faActivity)
                .O000000o("MonthCardOpen")
                .O00000o()
                .O0000oOo();
    }
}
